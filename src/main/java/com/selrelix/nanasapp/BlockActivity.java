/*
 * Full-screen notice with two modes chosen by the "isBlocked" intent extra: a block message or a
 * warning. Text sizes and button sizes are computed from App's screen dimensions. The contact
 * button opens a chooser for sending an email, and the other button returns RESULT_OK and closes.
 * Back closes the screen only in warning mode.
 */
package com.selrelix.nanasapp;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.selrelix.library.utils.UIUtils;

public class BlockActivity extends Activity {

    boolean isBlocked = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status bar lets the layout draw behind it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_block);
        UIUtils.applyCustomFont(findViewById(R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        // A missing extra reads as false, so the warning panel is shown by default; the same flag
        // also controls back handling.
        isBlocked = getIntent().getBooleanExtra("isBlocked", false);
        findViewById(R.id.block_ll).setVisibility(isBlocked ? View.VISIBLE : View.GONE);
        findViewById(R.id.block_warning_ll).setVisibility(isBlocked ? View.GONE : View.VISIBLE);
        ((TextView) findViewById(R.id.block_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.032));
        ((TextView) findViewById(R.id.block_warning_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.032));
        ((TextView) findViewById(R.id.btn_contact)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.035));

        // Width is 82.1% of the screen width and height is 15.3% of that width, so on a 1080 px
        // wide screen the button is 886 by 135 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.821), (int) (App.screenWidth * 0.821 * 0.153));
        layoutParams.topMargin = (int) (App.screenHeight * 0.077);
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        findViewById(R.id.btn_contact).setLayoutParams(layoutParams);

        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.554), (int) (App.screenWidth * 0.554 * 0.22));
        layoutParams1.topMargin = (int) (App.screenHeight * 0.406);
        layoutParams1.gravity = Gravity.CENTER_HORIZONTAL;
        findViewById(R.id.btn_got).setLayoutParams(layoutParams1);

        findViewById(R.id.btn_contact).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(Intent.ACTION_SEND);
                emailIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                emailIntent.setType("vnd.android.cursor.item/email");
                emailIntent	.putExtra(Intent.EXTRA_EMAIL, new String[] {"support@mail.example"});
                startActivity(Intent.createChooser(emailIntent, "Send mail using..."));
            }
        });
        findViewById(R.id.btn_got).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Gives the caller the same RESULT_OK that a back press gives in warning mode.
                setResult(RESULT_OK);
                finish();
            }
        });
    }

    @Override
    public void onBackPressed() {
        // In block mode the press is consumed without calling super, so the activity stays open.
        if (!isBlocked) {
            setResult(Activity.RESULT_OK);
            finish();
        }
    }
}
