/*
 * Shows the signed-in user's followings as a pull-to-refresh grid, loaded a page at a time by a
 * web call, with a search box, an empty-state page and a popup. onCreate sizes every view from
 * App.screenWidth and App.screenHeight. It then calls load(1, ...), whose reply is parsed from
 * JSON and passed to loadDataIsExists, which builds a LetsRobAdapter. The adapter's loadMore
 * raises page and calls load again with a callback that appends rows. When the "isGift" extra is
 * set, setGiftContent turns the popup into a confirm dialog that sends a gift to the chosen user
 * and returns the caller's "index" extra. The fields page, isLoading, lastTime and chosenUserId
 * are shared by these callbacks.
 */
package activity;

import adapter.EndlessFriendsadapter;
import adapter.LetsRobAdapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.FriendsObject;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;

import web.GetFollowingsList;
import web.SetSendNanaAsaGift;

public class LetsRobActivity extends BaseActivity {
	PullToRefreshGridView gridView;
	/**
	 * q2 holds the search text sent by load. q1 only receives text while isFollowing is true, and
	 * isFollowing is only ever set to false here.
	 */
	String q, q1, q2;
	boolean isFollowing ;
	EditText search_ed;
	/**
	 * True only while a load-more request is in flight, so loadMore does not start a second
	 * request for the next page.
	 */
	boolean isLoading;
	protected ArrayList<FriendsObject> arrayList;
	/**
	 * The page number sent by every request; load reads this field rather than its pageToShow
	 * argument, so callers must set it before calling load.
	 */
	int page = 1;
	/**
	 * Timestamp of the newest accepted reply; replies carrying an older timestamp are dropped, so
	 * a slow earlier search cannot overwrite a newer one.
	 */
	long lastTime = 0;
	protected boolean loadingMore = false;
	RelativeLayout warp_all;
	private ImageView no_result_imgg;
	private View vv;
	ProgressBar progress_lets;
	LinearLayout no_result_ll;
	boolean isGift = false;
	LinearLayout btns_ll;
	Button save_it, lets_revenge , ok_btn;
	TextView txt_1;
	/**
	 * Id of the user picked in the gift popup, set by displayGiftAlert and sent by the "sure"
	 * button; it stays "0" until a user is picked.
	 */
	private String chosenUserId = "0";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_lets_rob);

		// The bottom bar is 13.2% of the screen height, e.g. 0.132 * 1920 = 253 px on a 1920 px
		// tall screen.
		RelativeLayout.LayoutParams relativeLayout = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (App.screenHeight * 0.132));
		relativeLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		BottomBar btm_bar = (BottomBar) findViewById(R.id.btm_bar);
		findViewById(R.id.btm).setLayoutParams(relativeLayout);
		
		UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		warp_all = (RelativeLayout) findViewById(com.selrelix.library.R.id.warp_all);
		vv = findViewById(R.id.v);
		no_result_imgg = (ImageView) findViewById(R.id.no_result_img);
		progress_lets = (ProgressBar) findViewById(R.id.progress_lets);
		no_result_ll = (LinearLayout) findViewById(R.id.no_result_ll);

		
		// Header
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		// Header height and top margin scale with screen height: on a 1920 px screen that is 188
		// px tall with a 63 px top offset.
		RelativeLayout.LayoutParams lpHeader = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int)(App.screenHeight * 0.098));
		lpHeader.setMargins(0, (int)(App.screenHeight * 0.0333), 0, 0);
		header.setLayoutParams(lpHeader);
		
		TextView welcome_back = ( TextView) findViewById(R.id.welcome_back);
		welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (App.screenHeight * 0.05));
		welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		// Back
		ImageView back_button = (ImageView) findViewById(R.id.back_button);
		RelativeLayout.LayoutParams backButtonRelativeLayoutParams = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.032), (int) (App.screenHeight * 0.032));
		backButtonRelativeLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		backButtonRelativeLayoutParams.setMargins((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
		back_button.setLayoutParams(backButtonRelativeLayoutParams);
		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// Search field
		RelativeLayout.LayoutParams top_rl = new RelativeLayout.LayoutParams(
				App.screenWidth, (int) (App.screenHeight * 0.0625));
		top_rl.addRule(RelativeLayout.BELOW, R.id.header);
		findViewById(R.id.warp_top).setLayoutParams(top_rl);
		search_ed = (EditText) findViewById(R.id.search_ed);
		RelativeLayout.LayoutParams lpp = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.6657),
				(int) (App.screenHeight * 0.0343));
		lpp.setMargins(0, (int) (App.screenHeight * 0.01311), 0,
				(int) (App.screenHeight * 0.0109));
		lpp.addRule(RelativeLayout.CENTER_IN_PARENT);
		search_ed.setLayoutParams(lpp);
		search_ed.setCursorVisible(false);
		search_ed.setTypeface(Typeface.createFromAsset(getAssets(),"fonts/nickname.otf"));
		search_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (App.screenHeight * 0.025));
		search_ed.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Because isFollowing is false, the text lands in q2, which is the query load
				// sends.
				if (isFollowing) {
					q1 = search_ed.getText().toString();
				}
				else{
					q2 = search_ed.getText().toString();
				}
				// Each keystroke restarts from page 1; page must be reset before load because the
				// request reads the field.
				page = 1;
				isLoading = false;
				load(1, false, null);
			}
		});

		RelativeLayout.LayoutParams rl = new RelativeLayout.LayoutParams(
				App.screenWidth, App.screenHeight);
		rl.setMargins(0, (int) (App.screenHeight * 0.03), 0, 0);
		findViewById(R.id.no_result_img).setLayoutParams(rl);

		gridView = (PullToRefreshGridView) findViewById(R.id.gridview_rob);
		// A pull refresh reloads page 1 with the current query and rebuilds the grid, because
		// pageToShow is 1.
		gridView.setOnRefreshListener(new OnRefreshListener<GridView>() {
			@Override
			public void onRefresh(PullToRefreshBase<GridView> refreshView) {
				page = 1;
				isLoading = false;
				load(1, false, null);
			}
		});
		
		RelativeLayout.LayoutParams rlNoPopup = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.959),(int) (App.screenHeight*0.303));
		rlNoPopup.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.ll_popup).setLayoutParams(rlNoPopup);
		((TextView)findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.034));
		((Button)findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
		((Button)findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
		((TextView)findViewById(R.id.no_friendt_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.048));
		((TextView)findViewById(R.id.add_friend_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.04));

		findViewById(R.id.txt_1).setPadding(0, (int)(App.screenHeight * 0.085), 0, (int)(App.screenHeight * 0.036));
		
		// The width is 37.1% of the screen and the height 22.4% of that width: a 1080 px screen
		// gives 400 x 89 px.
		LinearLayout.LayoutParams noEnoughLp = new LinearLayout.LayoutParams((int)(App.screenWidth*0.371), (int)((App.screenWidth*0.371)*0.224));
		noEnoughLp.gravity=Gravity.CENTER;
		noEnoughLp.rightMargin = (int)(App.screenWidth * 0.015);
		findViewById(R.id.save_it).setLayoutParams(noEnoughLp);
		// Outside gift mode both popup buttons close the popup and leave the screen.
		// setGiftContent, which runs later, replaces these listeners.
		findViewById(R.id.save_it).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
				finish();
			}
		});
		LinearLayout.LayoutParams noEnoughLp1 = new LinearLayout.LayoutParams((int)(App.screenWidth*0.371), (int)((App.screenWidth*0.371)*0.224));
		noEnoughLp1.gravity=Gravity.CENTER;
		findViewById(R.id.lets_revenge).setLayoutParams(noEnoughLp1);
		findViewById(R.id.lets_revenge).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
				finish();
			}
		});
		LinearLayout.LayoutParams addFriendLp = new LinearLayout.LayoutParams((int)(App.screenWidth*0.665),(int)((App.screenWidth*0.665)*0.226));
		addFriendLp.gravity = Gravity.CENTER;
		findViewById(R.id.add_friend_btn).setLayoutParams(addFriendLp);
		findViewById(R.id.add_friend_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View view) {
				// Opens the invite screen, tagged with where it came from, and closes this one.
				startActivity(new Intent(LetsRobActivity.this, InvaiteFriendsActivity.class).putExtra("from", "LetsRobActivity"));
				overridePendingTransition(R.anim.enter, R.anim.exit);
				finish();
			}
		});
		
		isFollowing = false;
		q1=q2 = "";
		page = 1;
		// Gift mode must be set up before the first load, because the adapter receives isGift when
		// it is built.
		isGift = getIntent().getBooleanExtra("isGift", false);
		if (isGift) 
			setGiftContent();
		isLoading = false;
		load(1, false, null);
	}
	
	// Set UI - Show / Hide views and change view data according to our working scenario
	private void setGiftContent() {
		
		((TextView) findViewById(R.id.welcome_back)).setText(getResources().getString(R.string.lets_surprize));
		((TextView) findViewById(R.id.no_friendt_tv)).setText(getResources().getString(R.string.no_friends_surrprise));
		((TextView) findViewById(R.id.no_friendt_tv)).setPadding(0, (int) (App.screenHeight * 0.219), 0, 0);
		((TextView) findViewById(R.id.welcome_back)).setTextSize(TypedValue.COMPLEX_UNIT_PX,(float) (App.screenHeight * 0.04));
		
		// Reuses the existing layout params, so the view's parent must be a RelativeLayout. Height
		// is 1.029 times the width, e.g. 0.854 * 1080 = 922 px wide, 948 px tall.
		RelativeLayout.LayoutParams rlnosurprise = (RelativeLayout.LayoutParams) findViewById(R.id.no_result_image).getLayoutParams();
		rlnosurprise.width = (int) (App.screenWidth * 0.854);
		rlnosurprise.height = (int) ((App.screenWidth * 0.854) * 1.029);
		rlnosurprise.bottomMargin = (int) (App.screenHeight * 0.03);
		findViewById(R.id.no_result_image).setLayoutParams(rlnosurprise);
		findViewById(R.id.no_result_image).setVisibility(View.VISIBLE);
		
		RelativeLayout.LayoutParams rlAreYouSure = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.715), (int) ((App.screenWidth * 0.715) * 0.584));
		rlAreYouSure.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.ll_popup).setLayoutParams(rlAreYouSure);
		findViewById(R.id.ll_popup).setBackgroundResource(R.drawable.popup_success_bg);
		((TextView) findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.034));
		((Button) findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
		((Button) findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
		((Button) findViewById(R.id.ok_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
		((TextView) findViewById(R.id.txt_1)).setText(getResources().getString(R.string.are_you_sure));
		((Button) findViewById(R.id.save_it)).setText(getResources().getString(R.string.sure_send_gift));
		((Button) findViewById(R.id.lets_revenge)).setText(getResources().getString(R.string.dont_send));
		((Button) findViewById(R.id.save_it)).setTextColor(Color.WHITE);
		((Button) findViewById(R.id.lets_revenge)).setTextColor(Color.parseColor("#ffd327"));
		findViewById(R.id.save_it).setBackgroundResource(R.drawable.popup_are_you_sure_button);
		findViewById(R.id.lets_revenge).setBackgroundResource(R.drawable.popup_are_you_sure_button);
		
		findViewById(R.id.txt_1).setPadding(0, (int) (App.screenHeight * 0.085), 0, (int) (App.screenHeight * 0.036));
		// These view fields are assigned only here, so only the gift-mode handlers below may use
		// them.
		this.btns_ll = (LinearLayout) findViewById(R.id.btns_ll);
		this.save_it = (Button) findViewById(R.id.save_it);
		this.lets_revenge = (Button) findViewById(R.id.lets_revenge);
		this.txt_1 = (TextView) findViewById(R.id.txt_1);
		lets_revenge.setVisibility(View.VISIBLE);
		this.ok_btn = (Button) findViewById(R.id.ok_btn);
		LinearLayout.LayoutParams p = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.34), (int) ((App.screenWidth * 0.34) * 0.225));
		p.gravity = Gravity.CENTER;
		p.rightMargin = (int) (App.screenWidth * 0.015);
		findViewById(R.id.save_it).setLayoutParams(p);
		findViewById(R.id.save_it).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Shows a blocking progress indicator; both the complete and the error handler
				// dismiss it. The request carries the "ID" extra and chosenUserId.
				displayLoading(-1);
				new WebExecutor(LetsRobActivity.this, new SetSendNanaAsaGift(
						FirebaseAnalytics.getInstance(LetsRobActivity.this), getIntent()
								.getStringExtra("ID"), chosenUserId),
						new OnComplete<Boolean>() {
							@Override
							public void complete(Boolean result) {
								dissmissProgress();
								// On a false result only the progress is dismissed, and the
								// confirm popup stays as it was.
								if (result) {
									// The view changes are posted to the UI thread whichever
									// thread delivers complete.
									runOnUiThread(new Runnable() {
										@Override
										public void run() {
											txt_1.setText(getResources().getString(R.string.success));
											txt_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.048));
											txt_1.setPadding(0, (int)(App.screenHeight * 0.075), 0, (int)(App.screenHeight * 0.006));
											// Switches the popup to its success state: the two
											// choice buttons are hidden and the single OK button
											// is shown.
											btns_ll.setVisibility(View.GONE);
											ok_btn.setVisibility(View.VISIBLE);

										}
									});
								}
							}
						}).onError(new OnError() {
					@Override
					public void error(String e) {
						dissmissProgress();
					}
				}).showProgress(false).execute();
			}
		});
		LinearLayout.LayoutParams p1 = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.34),
				(int) ((App.screenWidth * 0.34) * 0.225));
		p1.gravity = Gravity.CENTER;
		findViewById(R.id.lets_revenge).setLayoutParams(p1);
		// In gift mode "don't send" only hides the popup and keeps the list open, so the user can
		// pick someone else.
		findViewById(R.id.lets_revenge).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
			}
		});
		LinearLayout.LayoutParams p5 = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.466),
				(int) ((App.screenWidth * 0.466) * 0.22));
		p5.gravity = Gravity.CENTER;
		ok_btn.setLayoutParams(p5);
		ok_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Returns RESULT_OK with the "index" extra copied from the launching intent, so
				// the caller can tell which entry the gift was for.
				Intent returnedIntent = new Intent();
				returnedIntent.putExtra("index", getIntent().getStringExtra("index"));
				setResult(RESULT_OK, returnedIntent);
				finish();
			}
		});
	}

	// Show the loaded friends in the grid, or the empty page when there are none
	private void loadDataIsExists(final ArrayList<FriendsObject> array) {
		// Runs on the UI thread because it is called from the web reply handler and touches views.
		runOnUiThread(new Runnable() {
			// Held in a Runnable field so the loadMore callback below can reach the adapter it
			// belongs to.
			private LetsRobAdapter adapter;

			@Override
			public void run() {
				arrayList = array;
				// Each page-1 load with results builds a fresh adapter, replacing the old grid
				// contents. An empty list shows the empty page instead.
				if(arrayList.size()>0){
				setPageFull();
				adapter = new LetsRobAdapter(LetsRobActivity.this, arrayList, isGift){
					@Override
					public void loadMore(){
						// The isLoading guard stops repeated scroll triggers from requesting pages
						// while one is pending. page is raised first because load sends the
						// field's value.
						if( !isLoading){
							page++;
							progress_lets.setVisibility(View.VISIBLE);
							// isDisplay is false, so the small progress_lets spinner replaces the
							// blocking dialog while the next page loads.
							load(page,false , new EndlessFriendsadapter.Callback() {
								@Override
								public void callback(ArrayList<FriendsObject> arrayList) {
									progress_lets.setVisibility(View.GONE);
									// Appends the next page's rows to the existing adapter rather
									// than replacing them.
									adapter.add(arrayList);
								}
							});
						}
					}

					@Override
					public void displayGiftAlert(String userID) {
						// Stores who will receive the gift before the confirm popup opens; the
						// "sure" button sends to this id.
						chosenUserId = userID;
						findViewById(R.id.rl_not_enough).setVisibility(View.VISIBLE);
					}

					@Override
					public void displayNotEnough() {
						findViewById(R.id.rl_not_enough).setVisibility(View.VISIBLE);
					}
				};
				gridView.setAdapter(adapter);
				} else {
					setPageEmpty();
				}
			}
		});
	}

	public void load(final int pageToShow, final boolean isDisplay,
			final EndlessFriendsadapter.Callback callback) {
		if ( isDisplay) 
			displayLoading(-1);
		// Only load-more calls pass a callback, so only they mark a request as in flight.
		if (callback!=null) 
			isLoading = true;
		new WebExecutor(LetsRobActivity.this, 
				
				new GetFollowingsList(q2 , App.sharedPreferences.getString("IDUser", ""), page),
				new OnComplete<String>() {
					@Override
					public void complete(String response) {
						isLoading = false;
						arrayList = new ArrayList<FriendsObject>();
						// The reply must end in a dash and a number. "[...]-42" gives time 42 and
						// data "[...]"; lastIndexOf splits at the last dash, so dashes inside the
						// JSON are kept.
						long time = Long
								.parseLong(response.substring(response
										.lastIndexOf("-") + 1));
						String data = response.substring(0,
								response.lastIndexOf("-"));
						// Equal timestamps are accepted. lastTime is updated before the activity_2
						// check, so a dropped reply still counts as the newest.
						if (lastTime <= time) {
							lastTime = time;
							// The reply is ignored unless activity_2, a static inherited from
							// BaseActivity, holds an instance of this class.
							if (!(LetsRobActivity.activity_2.getClass()
									.getName()).equals(LetsRobActivity.class
									.getName()))
								return;
							final ArrayList<FriendsObject> arrayList = new Gson()
									.fromJson(
											data,
											new TypeToken<ArrayList<FriendsObject>>() {
											}.getType());
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									gridView.onRefreshComplete();
								}
							});
							// Only a page-1 load rebuilds the grid. Load-more calls instead get
							// their own list, parsed again from the same data, through the
							// callback.
							if ( pageToShow == 1) 
								loadDataIsExists(arrayList);
							
							if (callback != null) {
								callback.callback(new Gson()
										.fromJson(
												data,
												new TypeToken<ArrayList<FriendsObject>>() {
												}.getType()));
							}
							if (isDisplay) {
								dissmissProgress();
							}
						}
					}
				}).showProgress(false).onError(new OnError() {
					@Override
					public void error(String arg0) {
						isLoading = false;
						if (callback != null) {
							// Undoes loadMore's page++ so the next scroll asks for the same page
							// again.
							page--;
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									progress_lets.setVisibility(View.GONE);
								}
							});
						}
						if (isDisplay) {
							dissmissProgress();
						}
					}
				}).execute();
	}

	/**
	 * Shows the grid and the divider view, hides the empty-state views and restores the normal
	 * background. Any exception from these calls is caught and ignored.
	 */
	public void setPageFull() {
		try {
			vv.setVisibility(View.VISIBLE);
			this.gridView.setVisibility(View.VISIBLE);
			this.no_result_imgg.setVisibility(View.GONE);
			this.no_result_ll.setVisibility(View.GONE);
			warp_all.setBackgroundResource(R.drawable.bg);
		} catch (Exception e) {
		}
	}

	@Override
	public void onBackPressed() {
		// Back is ignored while the popup is on screen; isShown is true only if the popup and all
		// of its parents are visible.
		if (!findViewById(R.id.rl_not_enough).isShown())
			super.onBackPressed();
	}
	
	public void setPageEmpty() {
		try {
			vv.setVisibility(View.GONE);
			this.gridView.setVisibility(View.GONE);
			this.no_result_ll.setVisibility(View.VISIBLE);
			// The no-friends background is used only outside gift mode; gift mode shows the
			// no_result_image set up in setGiftContent instead.
			if(!isGift)warp_all.setBackgroundResource(R.drawable.lets_rob_someone_no_friends_bg);
		} catch (Exception e) {
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A result with request code 2 and RESULT_OK closes this screen too.
		if (requestCode == 2 && resultCode == Activity.RESULT_OK) 
			finish();
		super.onActivityResult(requestCode, resultCode, data);
	}
}
