/*
 * Shows the user's notifications in a pull-to-refresh list that loads from the web service one
 * page at a time and grows as the user scrolls. onCreate sizes the header, bottom bar and list
 * from fractions of the screen size, then requests page 1. loadList sends GetNotificationsList
 * through WebExecutor. A call with no callback fills or replaces the list, while a call with a
 * callback fetches a page to append and hands it to that callback. loadList and the adapter's
 * loadMore share the page and isLoading fields, so only one appended page is in flight at a time.
 */
package activity;

import adapter.NotipicationAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.NotipicationObject;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import web.GetNotificationsList;

@SuppressWarnings("deprecation")
public class NotificationsActivity extends BaseActivity {

	PullToRefreshListView listview;
	/**
	 * Set only by loads that carry a callback, and cleared by both the complete and the error
	 * handler, which keeps loadMore from sending duplicate requests.
	 */
	private boolean isLoading = false;
	/**
	 * Last page requested: it starts at 1, returns to 1 on refresh, and loadMore increments it
	 * before each further request.
	 */
	private int page = 1;
	private ProgressBar progress_notif;
	/**
	 * Created on the first successful response and reused afterwards, so a refresh clears and
	 * refills it rather than replacing it.
	 */
	NotipicationAdapter adapter;
	private BottomBar bottomBar;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		App.iCurrentActivity = 4;
		setContentView(R.layout.activity_notifications);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

		// Bottom bar height is 13.2% of screen height, e.g. 1920 px gives 253 px.
		RelativeLayout.LayoutParams s_btm_cont = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
		s_btm_cont.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		bottomBar = (BottomBar) findViewById(R.id.btm_bar);
		findViewById(R.id.btm).setLayoutParams(s_btm_cont);

		RelativeLayout header = (RelativeLayout)findViewById(R.id.header);
		// Header is 9.8% of screen height with a 3.33% top margin: on a 1920 px screen, 188 px
		// tall with a 63 px margin.
		RelativeLayout.LayoutParams headerLayoutParams = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT,
				(int) (App.screenHeight * 0.098));
		headerLayoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
		header.setLayoutParams(headerLayoutParams);
		
		TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
		welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (App.screenHeight * 0.05));
		welcome_back.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/nickname.otf"));

		ImageView back_button = (ImageView) findViewById(R.id.back_button);
		// Each dimension adds two separately truncated fractions, e.g. a 1080 px width gives 31 +
		// 43 = 74 px.
		RelativeLayout.LayoutParams back_button_layout_params = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04),
				(int) (App.screenHeight * 0.0231)
						+ (int) (App.screenHeight * 0.02));
		back_button_layout_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
		back_button.setLayoutParams(back_button_layout_params);
		back_button
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						finish();
					}
				});
		back_button.setVisibility(View.GONE);
		
		listview = (PullToRefreshListView) findViewById(R.id.list_pull_noti);
		RelativeLayout.LayoutParams lllp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		lllp.addRule(RelativeLayout.BELOW, R.id.header);
		listview.setLayoutParams(lllp);
		listview.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A refresh resets paging and reloads page 1 with no callback, so the complete
				// handler clears the existing adapter and refills it.
				page = 1;
				isLoading = false;
				loadList(1, null);
			}
		});

		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				NotipicationObject notipicationObject = (NotipicationObject) parent.getItemAtPosition(position);
				// FriendsActivity opens only when this screen was started with an actionOnParamID
				// extra and the tapped item's type is "followinguser". The extra is passed on, and
				// other taps do nothing.
				if (getIntent().getStringExtra("actionOnParamID") != null && notipicationObject.getNotificationType().equals("followinguser")) {
					startActivity(new Intent(NotificationsActivity.this, FriendsActivity.class).putExtra("actionOnParamID", getIntent().getStringExtra("actionOnParamID")));
				}
			}
		});
		
		progress_notif = (ProgressBar) findViewById(R.id.progress_notif);
		TextView txt = (TextView) findViewById(R.id.txt);
		RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams(
				LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		rp.addRule(RelativeLayout.CENTER_IN_PARENT);
		txt.setLayoutParams(rp);
		txt.setText("");
		txt.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (App.screenHeight * 0.075));
		txt.setTypeface(Typeface.createFromAsset(NotificationsActivity.this
				.getAssets(), "fonts/nickname.otf"));
		txt.setBackgroundColor(Color.TRANSPARENT);

		page = 1;
		isLoading = false;
		loadList(1, null);
	}

	public interface Callback {
		void callback(ArrayList<NotipicationObject> al);
	}

	/**
	 * A null callback means a first load or a refresh, shown with displayLoading(-1) and ended
	 * with dissmissProgress. A non-null callback means an appended page, whose progress_notif
	 * spinner is shown by loadMore and hidden by the callback or the error handler.
	 */
	public void loadList(final int pageNumber, final Callback callback) {
		if (callback == null)
			displayLoading(-1);
		page = pageNumber;
		if (callback != null)
			isLoading = true;
		new WebExecutor(NotificationsActivity.this, new GetNotificationsList(pageNumber),
				new OnComplete<String>() {

					@Override
					public void complete(final String arg) {
						// The handler acts only while activity_2's class is NotificationsActivity.
						// Otherwise nothing below runs.
						if (activity_2.getClass().getName()
								.equals(NotificationsActivity.class.getName())) {
							// A successful load resets the stored unread count to "0" and lets the
							// bottom bar update.
							App.sharedPreferences.edit().putString("userCountNotifications", "0").commit();
							bottomBar.setNotificationsVisability();
							if (callback == null)
								dissmissProgress();
							isLoading = false;
							final ArrayList<NotipicationObject> al = new Gson()
									.fromJson(
											arg,
											new TypeToken<ArrayList<NotipicationObject>>() {
											}.getType());
							runOnUiThread(new Runnable() {

								@Override
								public void run() {
									listview.onRefreshComplete();
									if (adapter == null) {
										adapter = new NotipicationAdapter(
												NotificationsActivity.this, 0,
												al) {
											@Override
											public void loadMore() {
												if (!isLoading) {
													page++;
													progress_notif
															.setVisibility(View.VISIBLE);
													loadList(
															page,
															new Callback() {

																@Override
																public void callback(
																		final ArrayList<NotipicationObject> al) {
																	progress_notif
																			.setVisibility(View.GONE);
																	adapter.add(al);
																}
															});

												}
											}
										};
										listview.setAdapter(adapter);

									} else {
										// On an existing adapter, page 1 means a refresh: old rows
										// are cleared and setFinish(false) is reset before the new
										// rows are added.
										if (pageNumber == 1) {
											adapter.clear();
											adapter.setFinish(false);
											adapter.add(al);
										}
										// Appended pages are handed to the callback, which adds
										// them itself. When the adapter is first created, no
										// callback is called, because first loads pass none.
										if (callback != null) {
											ArrayList<NotipicationObject> al = new Gson()
													.fromJson(
															arg,
															new TypeToken<ArrayList<NotipicationObject>>() {
															}.getType());
											callback.callback(al);
										}
									}
								}
							});
						}
					}
				}).showProgress(false).onError(new OnError() {

			@Override
			public void error(String arg) {
				// The progress views are dismissed and isLoading is cleared so later pages can load.
				if (callback == null)
					dissmissProgress();
				isLoading = false;
				runOnUiThread(new Runnable() {

					@Override
					public void run() {
						listview.onRefreshComplete();
						if (callback != null)
							progress_notif.setVisibility(View.GONE);
					}
				});
			}
		}).execute();
	}

	@Override
	public void onBackPressed() {
		// CameraActivity is started without animation, and finishAffinity closes this task's
		// activities, so this screen is not returned to.
		App.iCurrentActivity = 1;
		App.closeCameraAcyivity();
		startActivity(new Intent(this, CameraActivity.class).addFlags(
				Intent.FLAG_ACTIVITY_NO_ANIMATION));
		finishAffinity();
	}
}
