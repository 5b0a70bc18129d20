/*
 * Shows a popup that lets the user spend one battery. onCreate sizes the views, caches them in
 * fields, then calls setContent, which picks the buttons, message and battery image from the
 * "ElectricalCatcher" and "userBatteries" counts in App.sharedPreferences. Tapping save_it sends
 * setBatteryNanaUsing through WebExecutor. On a "true" reply it plays a sound, updates the stored
 * counts, and calls setContent again to refresh the popup. The MediaPlayer in mp is shared by that
 * callback and onDestroy, which releases it.
 */
package popup;

import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import web.setBatteryNanaUsing;

public class UseBatteryPopupActivity extends BaseActivity {

	/**
	 * These fields are assigned in onCreate before the first setContent call, and setContent
	 * dereferences all of them.
	 */
	ImageView num_battery_iv;
	TextView ok_btn, lets_revenge, txt_1, save_it;
	/**
	 * Holds at most one player. Any previous one is stopped and released before a new one is
	 * created, and again in onDestroy.
	 */
	private MediaPlayer mp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_use_battery_popup);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/nickname.otf");

		UIUtils.applyCustomFont(findViewById(R.id.popup_rl), typeFace);

		// The popup is 73.7% of the screen width and 1.33 times as tall; for 1080 px that is 795 x
		// 1058 px.
		RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.737),
				(int) (App.screenWidth * 0.737 * 1.33));
		params_close.addRule(RelativeLayout.CENTER_IN_PARENT);
		findViewById(R.id.popup_rl).setLayoutParams(params_close);

		LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.334),
				(int) (App.screenWidth * 0.334 * 0.227));
		param.gravity = Gravity.CENTER;
		param.rightMargin = (int) (App.screenWidth * 0.015);
		findViewById(R.id.save_it).setLayoutParams(param);

		findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				// The progress shown here is dismissed in the error callback, and in the success
				// callback only when the class-name check below passes.
				displayLoading(-1);

				new WebExecutor(UseBatteryPopupActivity.this,
						new setBatteryNanaUsing(), new OnComplete<String>() {

							@Override
							public void complete(String result) {
								// The reply is handled only when activity_2's class name matches
								// this class; otherwise it is ignored and neither the progress nor
								// the stored counts change.
								if (UseBatteryPopupActivity.this.getClass()
										.getName()
										.equals(activity_2.getClass().getName())) {
									dissmissProgress();
									// Only the exact string "true" counts as success. Any other
									// reply leaves the counts and the popup unchanged.
									if (result.equals("true")) {
										// Sound failures are swallowed, including a null returned
										// by MediaPlayer.create, so the counts below are still
										// updated.
										try {
											if (mp != null) {
												mp.stop();
												mp.release();
												mp = null;
											}

											mp = MediaPlayer
													.create(UseBatteryPopupActivity.this,
															R.raw.battery_fill_sound);
											mp.start();
										} catch (Exception e) {
										}

										// Counts are stored as strings and read with a default of
										// "0"; for example, "3" becomes "2".
										int dist = Integer.parseInt(App.sharedPreferences
												.getString("userBatteries", "0"));
										App.sharedPreferences
												.edit()
												.putString("userBatteries",
														(dist - 1) + "")
												.commit();

										// numCatchers is read here, and its value plus one is
										// written to both ElectricalCatcher and numCatchers. With
										// numCatchers at "2", both keys become "3".
										dist = Integer.parseInt(App.sharedPreferences
												.getString("numCatchers", "0"));
										App.sharedPreferences
												.edit()
												.putString("ElectricalCatcher",
														(dist + 1) + "")
												.commit();

										App.sharedPreferences
												.edit()
												.putString("numCatchers",
														(dist + 1) + "")
												.commit();
										// The popup is re-evaluated so it can switch to the full
										// or no-batteries state.
										setContent();
									}
								}
							}
						}).showProgress(false)
						.onError(new OnError() {

							@Override
							public void error(String e) {
								// On an error only the progress is dismissed; no stored count
								// changes.
								dissmissProgress();
							}
						}).execute();
			}
		});
		param = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.334),
				(int) (App.screenWidth * 0.334 * 0.227));

		param.gravity = Gravity.CENTER;
		findViewById(R.id.lets_revenge).setLayoutParams(param);
		findViewById(R.id.lets_revenge).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View arg0) {
						finish();
					}
				});
		((TextView) findViewById(R.id.txt_1)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.03));

		((TextView) findViewById(R.id.ok_btn)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
		((Button) findViewById(R.id.save_it)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
		((Button) findViewById(R.id.lets_revenge)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));

		// ok_btn is wider (46.6% of the screen width) than the two-button pair and is pushed down
		// by 2.5% of the screen height.
		param = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.466),
				(int) (App.screenWidth * 0.466 * 0.224));
		param.topMargin = (int) (App.screenHeight * 0.025);
		param.gravity = Gravity.CENTER;
		findViewById(R.id.ok_btn).setLayoutParams(param);
		findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});

		findViewById(R.id.txt_1).setPadding((int) (App.screenWidth * 0.03),
				(int) (App.screenHeight * 0.15),
				(int) (App.screenWidth * 0.03),
				(int) (App.screenHeight * 0.02));

		num_battery_iv = (ImageView) findViewById(R.id.num_battery_iv);
		ok_btn = (TextView) findViewById(R.id.ok_btn);
		lets_revenge = (TextView) findViewById(R.id.lets_revenge);
		txt_1 = (TextView) findViewById(R.id.txt_1);
		save_it = (TextView) findViewById(R.id.save_it);

		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.34259),
				(int) (App.screenWidth * 0.34259));
		lp.gravity = Gravity.CENTER;
		lp.bottomMargin = (int) (App.screenHeight * 0.03);
		num_battery_iv.setLayoutParams(lp);

		setContent();

	}

	private void setContent() {

		// runOnUiThread runs the Runnable at once when called on the UI thread, as it is from
		// onCreate, and posts it otherwise.
		runOnUiThread(new Runnable() {

			@Override
			public void run() {
				int dist = Integer.parseInt(App.sharedPreferences.getString(
						"ElectricalCatcher", "0"));
				// With more than 4 ElectricalCatcher, only OK is shown, with the full-electricity
				// message.
				if (dist > 4) {
					save_it.setVisibility(View.GONE);
					lets_revenge.setVisibility(View.GONE);
					ok_btn.setVisibility(View.VISIBLE);

					txt_1.setText(getResources().getString(
							R.string.electricity_full));
				} else {
					save_it.setVisibility(View.VISIBLE);
					lets_revenge.setVisibility(View.VISIBLE);
					ok_btn.setVisibility(View.GONE);
					txt_1.setText(getResources().getString(
							R.string.you_are_about_to_use_battery));
				}

				// The drawable name is "battery_" followed by min(dist + 1, 6). A count of 0 gives
				// battery_1, and any count of 5 or more gives battery_6. getIdentifier returns 0
				// if no such drawable exists.
				int imageResource = getResources().getIdentifier(
						"battery_" + (Math.min((dist + 1), 6)), "drawable",
						getPackageName());
				
				num_battery_iv.setBackgroundResource(imageResource);
				// This check runs last, so zero batteries overrides both states above. Only an
				// exact 0 triggers it, not a negative count.
				dist = Integer.parseInt(App.sharedPreferences.getString(
						"userBatteries", "0"));
				if (dist == 0) {
					save_it.setVisibility(View.GONE);
					lets_revenge.setVisibility(View.GONE);
					ok_btn.setVisibility(View.VISIBLE);
					txt_1.setText(getResources().getString(R.string.no_batteries));
				}
			}
		});

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the player if the activity closes while a sound exists.
		if (mp != null) {
			mp.stop();
			mp.release();
			mp = null;
		}
	}
}
