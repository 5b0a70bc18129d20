/*
 * Shows a no-connection screen that steps through seven drawables every 100 ms and then closes
 * itself. While it is visible, Config.isErrorOpen is true; it is cleared on pause, and
 * Config.isErrorWasOpen is set just before finishing. Back presses do nothing.
 */
package com.selrelix.library.controller.activity;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;

public class NoInternetActivity extends Activity{

	ImageView no_connection_iv;
	
	private final int[] IMAGE_RESOURCES_FAILURE = {
			 R.drawable.low_internet_01,
			 R.drawable.low_internet_02,
			 R.drawable.low_internet_03,
			 R.drawable.low_internet_04,
			 R.drawable.low_internet_05,
			 R.drawable.low_internet_06,
			 R.drawable.low_internet_07
		};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_no_internet);
		double imageVerticalSizeRatio = 0.20555;

		int screenWidth  = getResources().getDisplayMetrics().widthPixels;

		// The view is sized from the screen width, with the height 1.07 times the width; a 1080 px
		// wide screen gives 221 by 237 px.
		RelativeLayout.LayoutParams layoutParams2= new RelativeLayout.LayoutParams((int)(screenWidth*imageVerticalSizeRatio), (int)(screenWidth*imageVerticalSizeRatio*1.07));
		layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.no_connection_iv).setLayoutParams(layoutParams2);

		no_connection_iv = (ImageView) findViewById(R.id.no_connection_iv);
	}
	
	@Override
	protected void onPause() {
		
		Config.isErrorOpen = false;
		
		super.onPause();
	}
	
	@Override
	protected void onResume() {
		
		Config.isErrorOpen = true;
		// The posted callbacks keep running through a pause, so a mid-animation resume must not
		// start a second chain.
		if (index==0) {		
			displayImageError();
		}		
		super.onResume();
	}
	
	public void onBackPressed() { 
		
	}
	
	int index = 0;
	protected void displayImageError() {

		no_connection_iv.setBackgroundResource(IMAGE_RESOURCES_FAILURE[index%7]);
		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() {
			@Override
			public void run() {
				
				// Index runs from 0 to 21, which shows 22 frames (about 2.2 s) before the screen
				// finishes.
				if (index < IMAGE_RESOURCES_FAILURE.length*3) {
					
					index++;
					displayImageError();
				} else {
					
					Config.isErrorWasOpen = true;
					finish();
				}
			}
		}, 100);
	}
}
