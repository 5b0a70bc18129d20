/*
 * Builds the thief screen and decides where its button leads. onCreate sizes every view as a
 * fraction of App.screenWidth and App.screenHeight, sets fonts and wires the clicks. The use
 * button goes to SpoofActivity when App.isSpoof is set, to LetsRobActivity when the stored
 * "userThiefs" count is above zero, and otherwise shows the rl_not_enough overlay. onBackPressed
 * closes the help or not-enough overlay first. Otherwise it either goes back normally or restarts
 * the map or camera screen in a cleared task. onResume refreshes the counter from shared
 * preferences.
 */
package activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;

public class ThiefActivity extends BaseActivity {
	/**
	 * Assigned in onCreate, but the rest of the class still looks the counter up by id each time.
	 */
	TextView counter_tv;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Content can be drawn under a translucent status bar, and the header below gets a top
		// margin of 3.33% of the screen height.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_thief);
		
		UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

		// Every size is a fraction of the screen, truncated by the int cast: on a 1920 px tall
		// screen the bottom bar is 0.132 * 1920 = 253.44, so 253 px high.
		RelativeLayout.LayoutParams RL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (App.screenHeight*0.132));
		RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		BottomBar bottomBar=(BottomBar)findViewById(R.id.btm_bar);
		findViewById(R.id.btm).setLayoutParams(RL);

		RL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (App.screenHeight*0.1113));
		RL.addRule(RelativeLayout.BELOW, R.id.header);
		findViewById(R.id.rl_sub_header).setLayoutParams(RL);

		// Width and height keep a fixed ratio: at 1080 px wide, 0.316 * 1080 = 341.28 gives 341,
		// and 341.28 * 0.497 = 169.6 gives 169.
		RL = new RelativeLayout.LayoutParams((int) (App.screenWidth*0.316), (int) ((App.screenWidth*0.316)*0.497));
		findViewById(R.id.btn_rubies).setLayoutParams(RL);

		// The height uses the same expression as ruby_rl's height below (0.324 * 1080 * 0.4485 =
		// 156.9, so 156 px), so the counter fills the box vertically.
		RL = new RelativeLayout.LayoutParams((int) (App.screenWidth*0.2),(int) ((App.screenWidth*0.324)*0.4485));
		RL.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RL.rightMargin = (int)(App.screenWidth*0.008);
		findViewById(R.id.counter_tv).setLayoutParams(RL);
		counter_tv = (TextView)findViewById(R.id.counter_tv);

		LinearLayout.LayoutParams LL = new LinearLayout.LayoutParams((int) (App.screenWidth*0.324),(int) ((App.screenWidth*0.324)*0.4485));
		LL.gravity = Gravity.CENTER_VERTICAL;
		LL.leftMargin = (int) (App.screenWidth*0.07);
		findViewById(R.id.ruby_rl).setLayoutParams(LL);

		((TextView)findViewById(R.id.counter_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.025));
		((TextView)findViewById(R.id.counter_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		((TextView) findViewById(R.id.counter_tv)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userRubies", "0")));
		
		((TextView)findViewById(R.id.msg_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.02));
		((TextView)findViewById(R.id.msg_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
		findViewById(R.id.msg_tv).setPadding((int)(App.screenWidth*0.038), 0, (int)(App.screenWidth*0.048), 0);

		RelativeLayout RLheader = (RelativeLayout)findViewById(R.id.header);
		RL = new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (App.screenHeight*0.098));
		RL.setMargins(0, (int)(App.screenHeight * 0.0333), 0, 0);
		RLheader.setLayoutParams(RL);

		TextView tvName = (TextView) findViewById(R.id.welcome_back);
		tvName.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.05));
		tvName.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

		ImageView imgBack = (ImageView) findViewById(R.id.back_button);
		// Each term is truncated on its own: at 1080 px wide, 31.4 becomes 31 and 43.2 becomes 43,
		// so the width is 74 px.
		RelativeLayout.LayoutParams RLimgBack = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.0291) + (int)(App.screenWidth*0.04), (int)(App.screenHeight*0.0231) + (int)(App.screenHeight*0.02));
		RLimgBack.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		imgBack.setPadding((int)(App.screenWidth*0.025), 0, 0, (int)(App.screenHeight * 0.019));
		imgBack.setLayoutParams(RLimgBack);
		imgBack.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// Hidden, so the hardware back key handled in onBackPressed is the way out of this screen.
		imgBack.setVisibility(View.GONE);

		ImageView imgHelp = (ImageView) findViewById(R.id.help_button);
		RelativeLayout.LayoutParams RLimgHelp = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.078), (int)(App.screenWidth * 0.078));
		RLimgHelp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		RLimgHelp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		RLimgHelp.setMargins(0, 0, (int)(App.screenWidth * 0.035), (int)(App.screenHeight * 0.01));
		imgHelp.setLayoutParams(RLimgHelp);
		imgHelp.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Opens the help overlay; the close button and onBackPressed are the two ways to
				// hide it.
				findViewById(R.id.rl_help).setVisibility(View.VISIBLE);

			}
		});

		findViewById(R.id.close_popup_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_help).setVisibility(View.GONE);
			}
		});

		RelativeLayout.LayoutParams RLPopClose = new RelativeLayout.LayoutParams( (int) (App.screenWidth*0.0703), (int) (App.screenWidth*0.0703));
		RLPopClose.setMargins( (int) (App.screenWidth*0.035), (int) (App.screenHeight * 0.04), 0, 0);
		findViewById(R.id.close_popup_btn).setLayoutParams(RLPopClose);

		RL = new RelativeLayout.LayoutParams( (int) (App.screenWidth * 0.665), (int) (App.screenWidth * 0.665 * 0.226));
		RL.setMargins(0, (int)(App.screenHeight*0.35), 0, 0);
		RL.addRule(RelativeLayout.CENTER_HORIZONTAL);
		findViewById(R.id.use_thief_btn).setLayoutParams(RL);

		findViewById(R.id.use_thief_btn).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// The count is stored as a string. A missing key gives "0", while a non-numeric
				// value makes parseLong throw NumberFormatException inside the click.
				long myThiefs = Long.parseLong(App.sharedPreferences.getString("userThiefs", "0"));
				// Checked before the count, so spoof mode always opens SpoofActivity whatever the
				// user holds.
				if (App.isSpoof) {
					startActivity(new Intent(ThiefActivity.this, SpoofActivity.class));
					ThiefActivity.this.overridePendingTransition(com.selrelix.library.R.anim.push_up, com.selrelix.library.R.anim.push_down);
				} else if (myThiefs > 0) {
					startActivity(new Intent(getApplicationContext(), LetsRobActivity.class));
				} else {
					// Both popup buttons and the back key hide this overlay again.
					findViewById(R.id.rl_not_enough).setVisibility(View.VISIBLE);
				}
			}
		});

		((TextView)findViewById(R.id.message_thief_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.03));
		
		RL = new RelativeLayout.LayoutParams((int) (App.screenWidth*0.428), (int)((App.screenWidth*0.428)*0.583));
		RL.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		// Anchored to the bottom, with a bottom margin of 31% of the screen height lifting it
		// above the button area.
		RL.setMargins((int) (App.screenWidth*0.1), 0, 0, (int)(App.screenHeight * 0.31));
		findViewById(R.id.message_thief_tv).setLayoutParams(RL);
		findViewById(R.id.message_thief_tv).setPadding(0, (int)(App.screenHeight*0.0201), 0, 0);

		RL = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.959), (int)(App.screenHeight * 0.303));
		RL.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.ll_popup).setLayoutParams(RL);

		((TextView)findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.034));

		((Button)findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.022));
		((Button)findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight*0.022));

		findViewById(R.id.txt_1).setPadding(0, (int) (App.screenHeight*0.085), 0, (int) (App.screenHeight*0.036));

		LinearLayout.LayoutParams LL2 = new LinearLayout.LayoutParams((int) (App.screenWidth*0.371), (int) ((App.screenWidth*0.371)*0.224));
		LL2.gravity = Gravity.CENTER;
		LL2.rightMargin = (int) (App.screenWidth*0.015);
		findViewById(R.id.save_it).setLayoutParams(LL2);
		// Both save_it and lets_revenge only dismiss the not-enough overlay on this screen.
		findViewById(R.id.save_it).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
			}
		});

		LinearLayout.LayoutParams LL3 = new LinearLayout.LayoutParams((int) (App.screenWidth*0.371), (int) ((App.screenWidth*0.371)*0.224));
		LL3.gravity = Gravity.CENTER;
		findViewById(R.id.lets_revenge).setLayoutParams(LL3);
		findViewById(R.id.lets_revenge).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
				
			}
		});
	}

	@Override
	public void onBackPressed() {
		// Order matters: an open overlay is closed first, so one back press never leaves the
		// screen while a popup is visible.
		if(findViewById(R.id.rl_help).isShown()){
			findViewById(R.id.rl_help).setVisibility(View.GONE);
		}else if(findViewById(R.id.rl_not_enough).isShown()){
			findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
		}else if (getIntent().getStringExtra("from")!=null && getIntent().getStringExtra("from").equals("profile")) {
			super.onBackPressed();
		}else{
			Intent inCam = null;
			// Matches the simple class name, so the caller must pass exactly "MapActivity" as
			// "comeFrom". Any other value, or none, leads to the camera; App.iCurrentActivity is
			// set to 6 or 1 to match.
			if (MapActivity.class.getSimpleName().equals(getIntent().getStringExtra("comeFrom"))) {
				inCam = new Intent(ThiefActivity.this, MapActivity.class);
				App.iCurrentActivity = 6;
			} else {
				inCam = new Intent(ThiefActivity.this, CameraActivity.class);
				App.iCurrentActivity = 1;
			}
			// finishAffinity ends this activity and those below it in the task with the same
			// affinity, so the started screen is left without the old ones behind it. NO_ANIMATION
			// and overridePendingTransition(0,0) suppress the transition.
			App.closeCameraAcyivity();
			inCam.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
			startActivity(inCam);
			overridePendingTransition(0,0);
			finishAffinity();
			finish();
		}

	}

	/**
	 * Runs after onCreate and on every return, writing the "userThiefs" count into the counter.
	 * This replaces the "userRubies" text set in onCreate before the screen is shown, and it
	 * updates after coming back from LetsRobActivity.
	 */
	@Override
	protected void onResume() {
		((TextView) findViewById(R.id.counter_tv)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userThiefs", "0")));
		super.onResume();

	}
}
