/*
 * Shows a confirmation popup whose layout and result depend on two boolean intent extras. With
 * "isMagnet", only an OK button is shown and it just finishes. Otherwise two buttons appear:
 * save_it returns RESULT_OK and lets_revenge returns RESULT_CANCELED to the caller's
 * onActivityResult. "fromMap" is applied after either branch and overrides the labels, message,
 * size and background, reusing the LayoutParams already set on ll_popup.
 */
package popup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

public class SurePopupActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getWindow().setFlags(
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		setContentView(R.layout.activity_sure_popup);
		Typeface typeFace = Typeface.createFromAsset(getAssets(),
				"fonts/nickname.otf");

		UIUtils.applyCustomFont(findViewById(R.id.rl_not_enough), typeFace);

		RelativeLayout.LayoutParams params_close = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.737),
				(int) (App.screenWidth * 0.737 * 0.696));

		// In magnet mode, a single OK button replaces the save/revenge pair.
		if (getIntent().getBooleanExtra("isMagnet", false)) {
			findViewById(R.id.ok_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.save_it).setVisibility(View.GONE);
			findViewById(R.id.lets_revenge).setVisibility(View.GONE);
			// The box here is taller than in the other branch (ratio 0.757 against 0.696); on a
			// 1080 px wide screen it is 795 x 602 px, against 795 x 553.
			params_close = new RelativeLayout.LayoutParams(
					(int) (App.screenWidth * 0.737),
					(int) (App.screenWidth * 0.737 * 0.757));
			params_close.addRule(RelativeLayout.CENTER_IN_PARENT);
			findViewById(R.id.ll_popup).setLayoutParams(params_close);
			((TextView) findViewById(R.id.txt_1)).setText(getResources()
					.getString(R.string.electricity_full));
			findViewById(R.id.ll_popup).setBackgroundResource(
					R.drawable.battery_popup_3);

			((TextView) findViewById(R.id.txt_1)).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(float) (App.screenHeight * 0.04));
			// The large top padding of 17% of the screen height pushes the message well down
			// inside the background image.
			findViewById(R.id.txt_1).setPadding(
					(int) (App.screenWidth * 0.03),
					(int) (App.screenHeight * 0.17),
					(int) (App.screenWidth * 0.03),
					(int) (App.screenHeight * 0.02));
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (App.screenWidth * 0.466),
					(int) (App.screenWidth * 0.466 * 0.224));

			lp.gravity = Gravity.CENTER;
			findViewById(R.id.ok_btn).setLayoutParams(lp);
			findViewById(R.id.ok_btn).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					finish();
				}
			});
			((TextView) findViewById(R.id.txt_1)).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(float) (App.screenHeight * 0.03));

		} else {
			// In the two-button case the message starts higher, at 13.5% of the screen height.
			findViewById(R.id.txt_1).setPadding(
					(int) (App.screenWidth * 0.03),
					(int) (App.screenHeight * 0.135),
					(int) (App.screenWidth * 0.03),
					(int) (App.screenHeight * 0.02));
			params_close = new RelativeLayout.LayoutParams(
					(int) (App.screenWidth * 0.737),
					(int) (App.screenWidth * 0.737 * 0.696));
			params_close.addRule(RelativeLayout.CENTER_IN_PARENT);
			findViewById(R.id.ll_popup).setLayoutParams(params_close);
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
					(int) (App.screenWidth * 0.334),
					(int) (App.screenWidth * 0.334 * 0.227));

			lp.gravity = Gravity.CENTER;
			// A small right margin keeps save_it apart from lets_revenge, which is laid out next
			// to it.
			lp.rightMargin = (int) (App.screenWidth * 0.015);
			findViewById(R.id.save_it).setLayoutParams(lp);
			findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					// The root is hidden before finish, and the result code is what tells the
					// caller which button was pressed.
					findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
					setResult(RESULT_OK);
					finish();
				}
			});

			lp = new LinearLayout.LayoutParams(
					(int) (App.screenWidth * 0.334),
					(int) (App.screenWidth * 0.334 * 0.227));

			lp.gravity = Gravity.CENTER;
			findViewById(R.id.lets_revenge).setLayoutParams(lp);
			findViewById(R.id.lets_revenge).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View arg0) {
							findViewById(R.id.rl_not_enough).setVisibility(
									View.GONE);
							setResult(RESULT_CANCELED);
							finish();
						}
					});
			((TextView) findViewById(R.id.txt_1)).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(float) (App.screenHeight * 0.028));

		}

		((TextView) findViewById(R.id.ok_btn)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
		((Button) findViewById(R.id.save_it)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
		((Button) findViewById(R.id.lets_revenge)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));

		// This runs after both branches, so it wins over them. If isMagnet is also set, the
		// relabelled buttons stay GONE, but the box is still resized and given a new background.
		if (getIntent().getBooleanExtra("fromMap", false)) {
			((Button) findViewById(R.id.save_it)).setText(getResources()
					.getString(R.string.sure));
			((Button) findViewById(R.id.lets_revenge)).setText(getResources()
					.getString(R.string.cancel));
			((TextView) findViewById(R.id.txt_1)).setText(getResources()
					.getString(R.string.are_you_sure));
			// The cast holds because both branches above set RelativeLayout.LayoutParams on
			// ll_popup; the object is changed in place and then re-applied.
			params_close = (RelativeLayout.LayoutParams) findViewById(R.id.ll_popup)
					.getLayoutParams();
			params_close.width = (int) (App.screenWidth * 0.904);
			// The width is 90.4% of the screen width with a height ratio of about 0.605; a 1080 px
			// screen gives 976 x 590 px.
			params_close.height = (int) (App.screenWidth * 0.904 * 0.6049129989);
			findViewById(R.id.ll_popup).setLayoutParams(params_close);
			findViewById(R.id.ll_popup).setBackgroundResource(
					R.drawable.rubies_popup_2);
			((TextView) findViewById(R.id.txt_1)).setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					(float) (App.screenHeight * 0.04));
			findViewById(R.id.txt_1).setPadding(
					(int) (App.screenWidth * 0.03),
					(int) (App.screenHeight * 0.07),
					(int) (App.screenWidth * 0.03),
					(int) (App.screenHeight * 0.02));
		}

	}
}
