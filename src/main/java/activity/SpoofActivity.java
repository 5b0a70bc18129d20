/*
 * Shows a full-screen notice with one button and ignores the back key, so the button is the only
 * way out. The button either closes the notice or, when the launching intent carries a "from"
 * extra, replaces it with CameraActivity without transition animations.
 */
package activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

public class SpoofActivity extends BaseActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_spoof);

        ((TextView) findViewById(R.id.spoof_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        ((TextView) findViewById(R.id.spoof_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        // Button is 55.4% of screen width, with a height of 22.9% of that width, centered at the
        // bottom above a margin of 3% of screen height.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.554), (int) (App.screenWidth * 0.554 * 0.229));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.bottomMargin = (int) (App.screenHeight * 0.03);
        findViewById(R.id.got_btn).setLayoutParams(params);

        ((TextView) findViewById(R.id.got_btn)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        findViewById(R.id.got_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only whether "from" is present matters; its value is never read.
                if (getIntent().getStringExtra("from") == null)
                    finish();
                else {
                    startActivity(new Intent(SpoofActivity.this, CameraActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    // Zero animations here, together with FLAG_ACTIVITY_NO_ANIMATION above, make
                    // the switch to the camera screen instant.
                    overridePendingTransition(0, 0);
                    finish();
                }
            }
        });
    }

    @Override
    public void onBackPressed() {
        return;
    }
}
