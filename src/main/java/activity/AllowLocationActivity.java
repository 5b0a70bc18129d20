/*
 * Prompts the user to turn on location and returns to the camera screen once GPS is available. The
 * button opens the system location settings (request code 1) when the GPS provider is off, and
 * otherwise behaves like back. Each return with request code 1 or 2 checks the provider again. If
 * GPS is still off, the location settings reopen; if GPS is on but App.getLastKnownLocation is
 * null, a dialog opens this app's details settings (code 2). Otherwise GetNanasAssets is fetched
 * and the activity moves to DownloadActivity or CameraActivity, depending on the response length.
 * Back leaves only while the GPS provider is enabled.
 */
package activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import web.GetNanasAssets;

public class AllowLocationActivity extends BaseActivity {


    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_allow_location);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // Only the header height is set here, at 9.8% of screen height, with no margins.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * (0.098)));
        header.setLayoutParams(layoutParams);

        TextView allow_location = (TextView) findViewById(R.id.allow_location);
        allow_location.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.034));
        allow_location.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        final ImageView back_button = (ImageView) findViewById(R.id.back_button);


        // Each part is truncated on its own before the sum; on a 1080 x 1920 screen the button is
        // 31 + 35 = 66 px wide and 44 + 19 = 63 px tall, with 35 px left padding and 19 px bottom
        // padding.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.033), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.01));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.033), 0, 0, (int) (App.screenHeight * 0.01));
        back_button.setLayoutParams(layoutParams2);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Goes through the overridden onBackPressed, so with GPS off this tap does
                // nothing.
                onBackPressed();
            }
        });


        TextView we_need_to = (TextView) findViewById(R.id.we_need_to);
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins((int) (App.screenWidth * 0.0655), (int) (App.screenHeight * 0.0299), (int) (App.screenWidth * 0.0655), (int) (App.screenHeight * 0.0245));
        we_need_to.setLayoutParams(layoutParams1);
        we_need_to.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * (0.0225)));
        we_need_to.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        TextView we_show_your = (TextView) findViewById(R.id.we_show_your);
        we_show_your.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * (0.0225)));
        we_show_your.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        LinearLayout layot = (LinearLayout) findViewById(R.id.layot);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // The large top margin pushes this block down past the upper part of the screen; at 1920
        // px tall it is (int)1050.24 = 1050 px.
        layoutParams3.setMargins(0, (int) (App.screenHeight * (0.547)), 0, (int) (App.screenHeight * (0.0408)));
        layot.setLayoutParams(layoutParams3);


        ImageView v_terms_of_use = (ImageView) findViewById(R.id.v_terms_of_use);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (App.screenWidth * (0.0558)), (int) (App.screenHeight * (0.0313)));
        layoutParams4.setMargins(0, 0, (int) (App.screenWidth * (0.009)), 0);
        v_terms_of_use.setLayoutParams(layoutParams4);

        TextView we_will_never = (TextView) findViewById(R.id.we_will_never);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.747), ViewGroup.LayoutParams.WRAP_CONTENT);
        we_will_never.setLayoutParams(layoutParams5);
        we_will_never.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.0175));


        Button allow_location_btn = (Button) findViewById(R.id.allow_location_btn);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.083));
        allow_location_btn.setLayoutParams(layoutParams6);
        allow_location_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        allow_location_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Only GPS_PROVIDER is checked, so network-based location alone does not count as
                // enabled.
                LocationManager lm = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
                if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

                    // Request code 1 sends the result to onActivityResult, which checks the
                    // provider again.
                    startActivityForResult(new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);

                } else {

                    // GPS is already on, so the user is sent straight to CameraActivity through
                    // the back logic.
                    onBackPressed();
                }
            }
        });
    }

    @Override
    protected void onResume() {
        // Runs on every return to the foreground, including after settings. Only a launch extra
        // "permission" equal to "yes" shows the permission prompt, whose button opens this app's
        // details settings with request code 2.
        if (getIntent().getStringExtra("permission") != null
                && getIntent().getStringExtra("permission").equals("yes")) {
            // onResume runs again on return from the app details settings; removing the extra
            // keeps the dialog from reappearing on each later resume.
            getIntent().removeExtra("permission");
            new AlertDialog.Builder(AllowLocationActivity.this)
                    .setMessage("Please turn on Location permission")
                    .setPositiveButton(android.R.string.yes,
                            new DialogInterface.OnClickListener() {
                                public void onClick(
                                        DialogInterface dialog, int which) {

                                    Intent intent = new Intent();
                                    intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package",
                                            getPackageName(), null);
                                    intent.setData(uri);
                                    startActivityForResult(intent, 2);
                                    dialog.dismiss();
                                }
                            }).show();
        }

        super.onResume();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // resultCode and data are not read; the provider and the last location are queried again
        // instead.
        if (requestCode == 1 || requestCode == 2) {
            LocationManager lm = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
            // While GPS stays off, every return from settings opens them again, so the user cannot
            // reach the asset request without enabling GPS.
            if (!lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                startActivityForResult(new Intent(
                        android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS), 1);
            } else {
                // A null last known location is handled like a missing permission: the dialog
                // opens app details with code 2, and the return comes back into this branch.
                if (App.getLastKnownLocation() == null) {
                    new AlertDialog.Builder(AllowLocationActivity.this)
                            .setMessage("Please turn on Location permission")
                            .setPositiveButton(android.R.string.yes,
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(
                                                DialogInterface dialog, int which) {
                                            Intent intent = new Intent();
                                            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                            Uri uri = Uri.fromParts("package",
                                                    getPackageName(), null);
                                            intent.setData(uri);
                                            startActivityForResult(intent, 2);
                                            dialog.dismiss();
                                        }
                                    }).show();

                } else {
                    new WebExecutor(AllowLocationActivity.this, new GetNanasAssets(), new OnComplete<String>() {
                        @Override
                        public void complete(String json) {
                            // A response of 5 characters or fewer counts as having nothing to
                            // download; for example, a 2-character reply goes to CameraActivity,
                            // while a longer one is passed to DownloadActivity as the "json"
                            // extra.
                            if (json.length() > 5) {
                                startActivity(new Intent(AllowLocationActivity.this, DownloadActivity.class).putExtra("json", json));
                                overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
                                finish();
                            } else {
                                // These are the same steps onBackPressed takes before it opens
                                // CameraActivity.
                                App.isLoadingNanas = false;
                                App.closeCameraAcyivity();
                                startActivity(new Intent(AllowLocationActivity.this, CameraActivity.class));
                                overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
                                finish();
                            }

                        }
                    }).showProgress(false).execute();
                }
            }
        }

        // super is called for every request code, including codes other than 1 and 2, which skip
        // the location logic.
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is never called, so with GPS off the back key leaves the activity
        // open. With GPS on it always replaces this activity with CameraActivity.
        LocationManager lm = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
        if (lm.isProviderEnabled(LocationManager.GPS_PROVIDER)) {

            App.isLoadingNanas = false;
            App.closeCameraAcyivity();
            startActivity(new Intent(AllowLocationActivity.this, CameraActivity.class));
            overridePendingTransition(R.anim.enter, R.anim.exit);
            finish();
        }

    }
}
