/*
 * Runs an invite-friends screen with three tabs, tracked in whoChoose: suggested users searched by
 * text (1), an email form (2) and Facebook friends (3). Tab clicks and edits in the search field
 * feed SetContentPage, which loads the right list into one shared ListView. On the Facebook tab
 * the path is login callback, then getFriends (Graph "/me/friends") filling f_friend with joined
 * ids, then loadFaceBookFriends. Sending an email first searches suggested users for that address
 * and sends an invitation only when the result is empty. A second dialog, progressFriend, plays
 * frame animations through displayLoadingFriend and stops through the shared stopFriends flag.
 */
package activity;

import adapter.InviteFriendsAdapter;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.InviteFriendsObject;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.GraphRequest;
import com.facebook.GraphResponse;
import com.facebook.HttpMethod;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

import web.GetFaceBookUsersList;
import web.GetSuggestedUsersList;
import web.SetNewInvitation;

public class InvaiteFriendsActivity extends BaseActivity {
	ListView list;
	EditText search_ed, email_ed;
	LinearLayout.LayoutParams layoutParams;
	RelativeLayout.LayoutParams layoutParams2;
	ImageView line1, line2, line3;
	/**
	 * Selected tab: 1 suggested, 2 email, 3 Facebook. It starts at 1, and a cancelled or failed
	 * Facebook login sets it back to 1.
	 */
	int whoChoose = 1;
	/**
	 * q is the query sent with every list request. q1 and q2 keep the search text of tabs 1 and 3,
	 * so switching back to a tab restores its text. The email tab has no slot of its own.
	 */
	String q = "", q1 = "", q2 = "";
	ArrayList<InviteFriendsObject> arr;
	InviteFriendsAdapter adapter;
	/**
	 * Label the current adapter was built with, "suggested" or "facebook". A load from the other
	 * source compares against it to decide whether to replace the adapter.
	 */
	String adapterSource;
	/**
	 * The show flag from the last tab-3 SetContentPage call. loadFaceBookFriends runs later from
	 * an async Graph callback and reads the flag from here.
	 */
	boolean showFriendsLoader = true;
	TextView send_btn;
	LoginManager loginManager;
	AccessToken accessToken;
	/**
	 * Comma-joined Facebook friend ids. It stays null until getFriends succeeds once; tab 3 logs
	 * in while it is null and reuses the ids afterwards.
	 */
	String f_friend;
	CallbackManager callbackManager;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_invitefriends);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// The login callback below only fires if onActivityResult forwards results to this
		// manager.
		callbackManager = CallbackManager.Factory.create();
		loginManager = LoginManager.getInstance();
		loginManager.registerCallback(callbackManager, new FacebookCallback<LoginResult>() {
			@Override
			public void onSuccess(final LoginResult loginResult) {
				accessToken = loginResult.getAccessToken();
				getFriends();
			}

			@Override
			public void onCancel() {
				// Only the tab value is reset; the underline views keep showing tab 3.
				whoChoose = 1;
			}

			@Override
			public void onError(FacebookException e) {
				showToast(e.getMessage());
				whoChoose = 1;
			}
		});

		// top bar
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		// Sizes throughout are fractions of the screen size. For example, a 1920 px tall screen
		// gives a header of (int)(1920 * 0.098) = 188 px with a 63 px top margin.
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
		layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
		layoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
		header.setLayoutParams(layoutParams);

		TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
		welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
		welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

		// close icon
		ImageView close_button = (ImageView) findViewById(R.id.close_button);
		layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0333), (int) (App.screenWidth * 0.03333));
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		layoutParams2.setMargins((int) (App.screenWidth * 0.0427), 0, 0, (int) (App.screenHeight * 0.024));
		close_button.setLayoutParams(layoutParams2);
		findViewById(R.id.warp_close).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// search
		search_ed = (EditText) findViewById(R.id.search_ed);
		layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.6657), (int) (App.screenHeight * 0.0343));
		layoutParams2.setMargins(0, (int) (App.screenHeight * 0.01311), 0, (int) (App.screenHeight * 0.0109));
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		search_ed.setLayoutParams(layoutParams2);
		search_ed.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		search_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));

		search_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// On tab 1 or 3 the text is stored in that tab's slot and in q. On tab 2 q is left
				// unchanged, so the reload below only toggles visibility there.
				if (whoChoose == 1) {
					q1 = search_ed.getText().toString();
					q = q1;
				} else if (whoChoose == 3) {
					q2 = search_ed.getText().toString();
					q = q2;
				}
				// Skipping tab 3 until friend ids exist keeps typing, or the tab click's own
				// setText, from starting a Facebook login. Reloads from here pass false, so no
				// full-screen loader appears per keystroke.
				if (whoChoose != 3 || f_friend != null)
					SetContentPage(false);
			}
		});

		// tab buttons
		layoutParams = new LinearLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.0863));
		findViewById(R.id.warp_btn).setLayoutParams(layoutParams);
		// One params object is given to all three tab containers. They share it, so any later
		// change to it affects all three.
		layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.3055), LinearLayout.LayoutParams.MATCH_PARENT);
		findViewById(R.id.warp_btn1).setLayoutParams(layoutParams);
		findViewById(R.id.warp_btn2).setLayoutParams(layoutParams);
		findViewById(R.id.warp_btn3).setLayoutParams(layoutParams);
		layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.1101), (int) (App.screenWidth * 0.1101));
		layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		findViewById(R.id.icon1).setLayoutParams(layoutParams2);
		findViewById(R.id.icon2).setLayoutParams(layoutParams2);
		findViewById(R.id.icon3).setLayoutParams(layoutParams2);

		line1 = (ImageView) findViewById(R.id.line1);
		line2 = (ImageView) findViewById(R.id.line2);
		line3 = (ImageView) findViewById(R.id.line3);
		layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.005));
		layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		findViewById(R.id.line1).setLayoutParams(layoutParams2);
		findViewById(R.id.line2).setLayoutParams(layoutParams2);
		findViewById(R.id.line3).setLayoutParams(layoutParams2);

		TextView txt1 = (TextView) findViewById(R.id.txt1);
		txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
		txt1.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		txt1.setPadding((int) (App.screenWidth * 0.124), 0, 0, 0);

		TextView txt11 = (TextView) findViewById(R.id.txt2);
		txt11.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
		txt11.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		txt11.setPadding((int) (App.screenWidth * 0.124), 0, 0, 0);

		TextView txt12 = (TextView) findViewById(R.id.txt3);
		txt12.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
		txt12.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		txt12.setPadding((int) (App.screenWidth * 0.124), 0, 0, 0);

		list = (ListView) findViewById(R.id.list);
		findViewById(R.id.warp_btn1).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				line1.setVisibility(View.VISIBLE);
				line2.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				// whoChoose is set before setText so the watcher files the restored text under tab
				// 1. setText fires the watcher, which causes a quiet reload before the visible one
				// below.
				whoChoose = 1;
				search_ed.setText(q1);
				SetContentPage(true);
			}
		});
		findViewById(R.id.warp_btn2).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// With whoChoose already 2, clearing the field leaves q and both saved queries
				// untouched.
				whoChoose = 2;
				search_ed.setText("");
				line2.setVisibility(View.VISIBLE);
				line1.setVisibility(View.GONE);
				line3.setVisibility(View.GONE);
				SetContentPage(true);

			}
		});
		findViewById(R.id.warp_btn3).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				line3.setVisibility(View.VISIBLE);
				line1.setVisibility(View.GONE);
				line2.setVisibility(View.GONE);
				// Set before setText(q2) so the watcher stores the text as the Facebook query and
				// skips reloading while no ids are known.
				whoChoose = 3;
				search_ed.setText(q2);
				SetContentPage(true);
			}
		});

		// email invitation
		findViewById(R.id.warp_email).setPadding((int) (App.screenWidth * 0.07), 0, (int) (App.screenWidth * 0.07), 0);

		TextView txt13 = (TextView) findViewById(R.id.email_txt);
		txt13.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
		txt13.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		txt13.setPadding((int) (App.screenWidth * 0.03), (int) (App.screenHeight * 0.0262), 0, (int) (App.screenHeight * 0.009));
		email_ed = (EditText) findViewById(R.id.email_ed);
		email_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
		email_ed.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		email_ed.setPadding((int) (App.screenWidth * 0.03), 0, 0, 0);
		layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.0343));
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		email_ed.setLayoutParams(layoutParams);

		send_btn = (TextView) findViewById(R.id.send_btn);
		send_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.026));
		send_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.456), (int) (App.screenHeight * 0.0578));
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.setMargins(0, (int) (App.screenHeight * 0.0273), 0, 0);
		send_btn.setLayoutParams(layoutParams);

		send_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// The address must pass isEmailValid before any request is made.
				if (!isEmailValid(email_ed.getText().toString())) {
					showAlert(getString(R.string.email_address_not_valid));
				} else {
					InputMethodManager imm = (InputMethodManager) InvaiteFriendsActivity.this.getSystemService(Context.INPUT_METHOD_SERVICE);
					imm.hideSoftInputFromWindow(email_ed.getWindowToken(), 0);
					// The email becomes the search query, so the server is asked whether a user
					// with that address already exists.
					q = email_ed.getText().toString();
					displayLoading(-1);
					new WebExecutor(InvaiteFriendsActivity.this, new GetSuggestedUsersList(q, App.sharedPreferences.getString("IDUser", "")), new OnComplete<String>() {

						@Override
						public void complete(String s) {
							arr = new ArrayList<InviteFriendsObject>();
							Type listType = new TypeToken<ArrayList<InviteFriendsObject>>() {
							}.getType();
							Gson gson = new Gson();
							arr = gson.fromJson(s, listType);
							// A non-empty result shows the matching users on tab 1 instead of
							// inviting. An empty result sends SetNewInvitation: true shows the
							// confirmation overlay, false shows the invalid-address alert.
							if (arr.size() > 0) {
								dissmissProgress();
								runOnUiThread(new Runnable() {
									@Override
									public void run() {
										findViewById(R.id.list).setVisibility(View.VISIBLE);
										findViewById(R.id.warp_email).setVisibility(View.GONE);
										line1.setVisibility(View.VISIBLE);
										line2.setVisibility(View.GONE);
										line3.setVisibility(View.GONE);
										// The tab is switched without touching search_ed, so q
										// keeps the email until the field is next edited.
										whoChoose = 1;
										// The adapter's source label ("suggested" or "facebook")
										// is fixed when it is created, so a load from the other
										// source creates a new one. Otherwise only its items are
										// swapped.
										if (adapter == null || !"suggested".equals(adapterSource)) {
											adapterSource = "suggested";
											adapter = new InviteFriendsAdapter(InvaiteFriendsActivity.this, 0, arr, "suggested") {
												@Override
												public void loadMore() {
												}

												public void addProgress() {
													displayLoadingFriend(-1);
												}

												public void dissmissProgress() {
													dissmissProgressFriend();
												}

											};
											list.setAdapter(adapter);
										} else {
											adapter.clear();
											adapter.addAll(arr);
											adapter.notifyDataSetChanged();
										}
									}
								});
							} else {
								// Progress was left open by the search; both outcomes of this
								// second request close it.
								new WebExecutor(InvaiteFriendsActivity.this, new SetNewInvitation(q), new OnComplete<Boolean>() {

									@Override
									public void complete(Boolean s) {
										dissmissProgress();
										if (s) {
											runOnUiThread(new Runnable() {

												@Override
												public void run() {
													findViewById(R.id.warp_message).setVisibility(View.VISIBLE);
												}
											});
										} else {
											showAlert(getString(R.string.email_address_not_valid));
										}
									}
								}).showProgress(false).onError(new OnError() {

									@Override
									public void error(String s) {
										dissmissProgress();
									}

								}).execute();

							}
						}
					}).showProgress(false).onError(new OnError() {

						@Override
						public void error(String s) {
							dissmissProgress();
						}

					}).execute();
				}

			}
		});

		// INVITATION SENT

		TextView txt14 = (TextView) findViewById(R.id.tittle_tv);
		txt14.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.043));
		txt14.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		txt14.setPadding(0, (int) (App.screenHeight * 0.05), 0, (int) (App.screenHeight * 0.014));

		TextView txt15 = (TextView) findViewById(R.id.message_tv);
		txt15.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));
		txt15.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

		layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams2.topMargin = (int) (App.screenHeight * 0.29);
		findViewById(R.id.ok_icon).setLayoutParams(layoutParams2);

		int width = (int) (App.screenWidth * 0.92);
		int height = (int) (App.screenWidth * 0.92 * 0.648);
		layoutParams2 = new RelativeLayout.LayoutParams(width, height);
		layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		layoutParams2.topMargin = (int) (App.screenHeight * 0.319);
		findViewById(R.id.ll_invite).setLayoutParams(layoutParams2);

		width = (int) (App.screenWidth * 0.554);
		height = (int) (App.screenWidth * 0.554 * 0.225);
		layoutParams = new LinearLayout.LayoutParams(width, height);
		layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
		layoutParams.topMargin = (int) (App.screenHeight * 0.0316);
		findViewById(R.id.send_another_tv).setLayoutParams(layoutParams);

		TextView txt16 = (TextView) findViewById(R.id.send_another_tv);
		txt16.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.03));
		txt16.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		txt16.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Hides the confirmation and clears the field so another address can be entered.
				findViewById(R.id.warp_message).setVisibility(View.GONE);
				email_ed.setText("");
			}
		});

		// Separate loader used by the adapter's addProgress and dissmissProgress hooks, apart from
		// the inherited displayLoading loader. The pre_loader layout is sized here once and reused
		// for each show.
		progressFriend = new Dialog(this);
		progressFriend.requestWindowFeature(Window.FEATURE_NO_TITLE);
		progressFriend.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
		progressFriend.setContentView(R.layout.pre_loader);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.203), (int) (App.screenWidth * 0.203));
		params.addRule(RelativeLayout.CENTER_IN_PARENT);
		progressFriend.findViewById(R.id.pre_loader_iv).setLayoutParams(params);

		RelativeLayout.LayoutParams params1 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.309), (int) (App.screenWidth * 0.309 * 0.132));
		params1.addRule(RelativeLayout.CENTER_HORIZONTAL);
		params1.addRule(RelativeLayout.BELOW, progressFriend.findViewById(R.id.pre_loader_iv).getId());
		params1.topMargin = (int) (App.screenHeight * 0.03);
		progressFriend.findViewById(R.id.text_tv).setLayoutParams(params1);

		// Selecting tab 1 at start runs its handler, which loads suggested users with the full
		// loader.
		findViewById(R.id.warp_btn1).performClick();

	}

	Dialog progressFriend;

	/**
	 * stopFriends is raised before dismissing, so a pending animation step sees it on its next
	 * tick and stops rescheduling.
	 */
	public void dissmissProgressFriend() {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				stopFriends = true;
				progressFriend.dismiss();
			}
		});
	}

	/**
	 * i == -1 shows the dialog, clears stopFriends and starts at frame 0. Each i >= 0 shows frame
	 * i mod 9 and schedules i + 1 after 90 ms while stopFriends is false; for example, i = 10
	 * shows the second drawable. Nothing runs once the inherited onDestroy flag is set.
	 */
	public void displayLoadingFriend(final int i) {
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				if (!onDestroy)
					if (i == -1) {
						stopFriends = false;
						progressFriend.setCancelable(false);
						progressFriend.show();
						displayLoadingFriend(0);
					} else if (!stopFriends) {
						progressFriend.findViewById(R.id.pre_loader_iv).setBackgroundResource(IMAGE_RESOURCES_pre_loader[i % IMAGE_RESOURCES_pre_loader.length]);

						// Created inside runOnUiThread, so the Handler binds to the main looper
						// and the next frame also runs there.
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								displayLoadingFriend(i + 1);
							}
						}, 90);

					}

			}
		});

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Feeds the Facebook login result to callbackManager so the registered FacebookCallback
		// runs.
		callbackManager.onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * show controls the full-screen loader. Tab 1 requests suggested users for q, tab 2 only swaps
	 * the list for the email form, and tab 3 logs in or reloads friends.
	 */
	public void SetContentPage(final boolean show) {
		switch (whoChoose) {
		case 1:
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			findViewById(R.id.warp_email).setVisibility(View.GONE);
			if (show)
				displayLoading(-1);
			new WebExecutor(InvaiteFriendsActivity.this, new GetSuggestedUsersList(q, App.sharedPreferences.getString("IDUser", "")), new OnComplete<String>() {

				@Override
				public void complete(String s) {
					// The loader is closed only if this call opened it, so quiet reloads from the
					// text watcher never close a loader they did not show.
					if (show)
						dissmissProgress();
					arr = new ArrayList<InviteFriendsObject>();
					Type listType = new TypeToken<ArrayList<InviteFriendsObject>>() {
					}.getType();
					Gson gson = new Gson();
					arr = gson.fromJson(s, listType);

					runOnUiThread(new Runnable() {
						@Override
						public void run() {
							// Reused only when the current adapter came from the same source;
							// otherwise a new one replaces it.
							if (adapter == null || !"suggested".equals(adapterSource)) {
								adapterSource = "suggested";
								adapter = new InviteFriendsAdapter(InvaiteFriendsActivity.this, 0, arr, "suggested") {
									@Override
									public void loadMore() {
									}

									public void addProgress() {
										displayLoadingFriend(-1);
									}

									public void dissmissProgress() {
										dissmissProgressFriend();
									}

								};
								list.setAdapter(adapter);
							} else {
								try {
									adapter.clear();
									adapter.addAll(arr);
									adapter.notifyDataSetChanged();
								} catch (Exception e) {
									e.printStackTrace();
								}
							}
						}
					});
				}
			}).showProgress(false).onError(new OnError() {

				@Override
				public void error(String s) {
					if (show)
						dissmissProgress();
				}

			}).execute();

			break;
		case 2:
			findViewById(R.id.list).setVisibility(View.GONE);
			findViewById(R.id.warp_email).setVisibility(View.VISIBLE);
			break;
		case 3:
			findViewById(R.id.list).setVisibility(View.VISIBLE);
			findViewById(R.id.warp_email).setVisibility(View.GONE);
			// Stored because the Facebook load continues asynchronously and cannot receive the
			// argument directly.
			showFriendsLoader = show;
			if (f_friend == null) {
				// App.isFB is set true before login and set back to false when loadFaceBookFriends
				// starts.
				App.isFB = true;
				loginManager.logInWithReadPermissions(this, new ArrayList<String>(Arrays.asList("user_friends")));
			} else
				getFriends();
			break;

		default:
			break;
		}
	}
	

	public boolean isEmailValid(String email) {
		boolean isValid = false;

		String expression = "^[\\w\\.-]+@([\\w\\-]+\\.)+[A-Z]{2,}$";

		Pattern pattern = Pattern.compile(expression, Pattern.CASE_INSENSITIVE);
		Matcher matcher = pattern.matcher(email);
		if (matcher.matches()) {
			isValid = true;
		}
		return isValid;
	}

	/**
	 * Queries the Graph API with the SDK's current token and joins the returned ids. A null JSON
	 * body or any parse exception leaves f_friend unchanged and loads nothing.
	 */
	public void getFriends() {
		App.isFB = true;
		GraphRequest request = new GraphRequest(AccessToken.getCurrentAccessToken(), "/me/friends", null, HttpMethod.GET, new GraphRequest.Callback() {
			public void onCompleted(GraphResponse response) {
				JSONObject j = response.getJSONObject();
				if (j != null) {
					try {
						JSONArray f = j.getJSONArray("data");
						String ids = "";
						for (int i = 0; i < f.length(); i++) {
							ids += f.getJSONObject(i).getString("id") + ",";
						}
						// drop the trailing comma
						ids = ids.substring(0, Math.max(0, ids.length() - 1));
						f_friend = ids;
						loadFaceBookFriends();

					} catch (Exception e) {
					}
				}
			}

		});
		request.executeAsync();
	}

	/**
	 * Called from the Graph callback, so the work is moved onto the UI thread before the loader
	 * and request start. The request uses the current q and f_friend.
	 */
	public void loadFaceBookFriends() {
		App.isFB = false;
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				// Copied into a final local so the complete and error handlers close exactly the
				// loader this call opened, even if a later tab click changes the field.
				final boolean show = showFriendsLoader;
				if (show)
					displayLoading(-1);
				new WebExecutor(InvaiteFriendsActivity.this, new GetFaceBookUsersList(q, f_friend), new OnComplete<String>() {

					@Override
					public void complete(String s) {
						if (show)
							dissmissProgress();
						arr = new ArrayList<InviteFriendsObject>();
						Type listType = new TypeToken<ArrayList<InviteFriendsObject>>() {
						}.getType();
						Gson gson = new Gson();
						arr = gson.fromJson(s, listType);

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Same reuse rule as the suggested list, with the "facebook"
								// label.
								if (adapter == null || !"facebook".equals(adapterSource)) {
									adapterSource = "facebook";
									adapter = new InviteFriendsAdapter(InvaiteFriendsActivity.this, 0, arr, "facebook") {
										@Override
										public void loadMore() {
										}

										public void dissmissProgress() {
											dissmissProgressFriend();
										}

										public void addProgress() {
											displayLoadingFriend(-1);
										}

									};
									list.setAdapter(adapter);
								} else {
									adapter.clear();
									adapter.addAll(arr);
									adapter.notifyDataSetChanged();
								}
							}
						});

					}
				}).showProgress(false).onError(new OnError() {

					@Override
					public void error(String s) {
						if (show)
							dissmissProgress();
					}

				}).execute();
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Returns to LetsRobActivity when the "from" extra names it, otherwise to FriendsActivity.
		// The friend loader is dismissed before finishing.
		if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("LetsRobActivity"))
			startActivity(new Intent(InvaiteFriendsActivity.this, LetsRobActivity.class));
		else
			startActivity(new Intent(InvaiteFriendsActivity.this, FriendsActivity.class));
		overridePendingTransition(R.anim.enter, R.anim.exit);
		progressFriend.dismiss();
		finish();
	}

	/**
	 * Starts true so no frame loop runs until displayLoadingFriend(-1) clears it.
	 */
	private boolean stopFriends = true;
	/**
	 * Nine animation frames, cycled by index modulo the array length.
	 */
	private final int[] IMAGE_RESOURCES_pre_loader = new int[] { R.drawable.preloader0001, R.drawable.preloader0002, R.drawable.preloader0003, R.drawable.preloader0004,
			R.drawable.preloader0005, R.drawable.preloader0006, R.drawable.preloader0007, R.drawable.preloader0008, R.drawable.preloader0009 };
}
