package activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

/**
 * The bottom bar's settings page: the terms in their "ABOUT AND HELP" form and the tutorial, both
 * outside sign-up, so each only shows and comes back here.
 */
public class SettingsActivity extends BaseActivity {

	private static final String ABOUT_URL = "https://app.example/TextFile/tos_en.htm";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Read by the bottom bar while it is inflated.
		App.iCurrentActivity = 5;
		setContentView(R.layout.activity_settings);

		findViewById(R.id.about_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, TosActivity.class).putExtra("url", ABOUT_URL)
						.putExtra("header", "ABOUT AND HELP"));
				overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		});
		findViewById(R.id.tutorial_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(SettingsActivity.this, TutorialActivity.class));
				overridePendingTransition(R.anim.enter, R.anim.exit);
			}
		});
	}

	@Override
	public void onBackPressed() {
		App.iCurrentActivity = 1;
		App.closeCameraAcyivity();
		startActivity(new Intent(this, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
		finishAffinity();
	}
}
