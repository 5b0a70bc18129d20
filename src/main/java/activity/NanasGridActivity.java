/*
 * Shows a grid of GridNanas items fetched with getCompaniesList, sizing the header, buttons, icon
 * and grid as fractions of App.screenWidth and App.screenHeight. onCreate lays out the views,
 * schedules a slide-up of icon_rl and calls load. The load callback parses the JSON response with
 * Gson and, on the UI thread, attaches a TheNanasGridAdapter built from the list and the optional
 * UserID extra. That same extra hides crazy_button, which otherwise opens NanasActivity with a
 * fixed ID. Back press restarts CameraActivity in a cleared task rather than returning to the
 * previous screen.
 */
package activity;

import adapter.TheNanasGridAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.GridNanas;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import web.getCompaniesList;

public class NanasGridActivity extends BaseActivity {

    GridView gridView;
    /**
     * Reassigned by every handled load response; the adapter is built from the list present on the
     * first one.
     */
    ArrayList<GridNanas> arr;
    private RelativeLayout icon_rl;
    TheNanasGridAdapter adapter;
    /**
     * Read from the "UserID" extra; null when absent, and passed to the adapter as is.
     */
    String UserID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set to 2 here and in onResume, and changed to 99 or 1 just before this screen starts
        // another activity.
        App.iCurrentActivity = 2;
        setContentView(R.layout.activity_nanas_grid);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Bottom bar height is 13.2% of screen height; a 1920 px tall screen gives (int) 253.44 =
        // 253 px.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (App.screenHeight * 0.132));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomBar bar = findViewById(R.id.btm_bar);
        findViewById(R.id.btm).setLayoutParams(layoutParams2);

        RelativeLayout header = findViewById(R.id.header);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                (int) (App.screenHeight * 0.119));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        header.setLayoutParams(layoutParams);

        TextView welcome_back = findViewById(R.id.welcome_back);

        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        welcome_back.setPadding(0, 0, 0, (int) (App.screenHeight * 0.025));


        ImageView back_button = findViewById(R.id.back_button);
        // Each dimension adds two separately truncated terms; a 1080 px wide screen gives a width
        // of 31 + 43 = 74 px.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04),
                (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams1);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();

            }
        });


        back_button.setVisibility(View.GONE);

        ImageView crazy_button = findViewById(R.id.crazy_button);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.215), (int) (App.screenWidth * 0.215 * 0.98));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        crazy_button.setLayoutParams(layoutParams3);
        crazy_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                startNanasActivity("25");


            }
        });


        gridView = findViewById(R.id.gridview_nanas);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        layoutParams5.setMargins(0, (int) (App.screenHeight * 0.0208), 0, (int) (App.screenHeight * 0.0961));
        layoutParams5.addRule(RelativeLayout.BELOW, R.id.warp_top);
        gridView.setLayoutParams(layoutParams5);


        RelativeLayout.LayoutParams layoutParams4 =
                (RelativeLayout.LayoutParams) findViewById(R.id.icon_rl).getLayoutParams();
        // Height is 0.7 of the width; a 1080 px wide screen gives 968 by 678 px (968.76 and
        // 678.132 truncated).
        layoutParams4.width = (int) (App.screenWidth * 0.897);
        layoutParams4.height = (int) (App.screenWidth * 0.897 * 0.7);

        findViewById(R.id.icon_rl).setLayoutParams(layoutParams4);

        // Start the icon below the screen and slide it up into view
        icon_rl = findViewById(R.id.icon_rl);
        icon_rl.setY((float) (App.screenHeight * 0.99));
        // The slide starts 300 ms after onCreate and lasts 1000 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                // Target translationY is screen height minus the icon height from the same 0.897 *
                // 0.7 formula; for 1080 by 1920 px that is 1920 - 678.132 = 1241.868.
                icon_rl.animate()
                        .translationY((float) (App.screenHeight - App.screenWidth * 0.897 * 0.7))
                        .setDuration(1000)
                        .start();
            }
        }, 300);


        TextView txt = findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        txt.setPadding((int) (App.screenWidth * 0.02),
                (int) (App.screenWidth * 0.0291), 0, 0);


        UserID = getIntent().getStringExtra("UserID");
        // A passed-in user ID hides the fixed-ID crazy_button.
        if (UserID != null) {
            crazy_button.setVisibility(View.GONE);
        }


        load();
    }


    /**
     * Opens NanasActivity with the given ID and the name "CRAZY NANAS";
     * overridePendingTransition(0, 0) suppresses the transition animation.
     */
    private void startNanasActivity(String id) {

        App.iCurrentActivity = 99;

        startActivity(new Intent(NanasGridActivity.this, NanasActivity.class)
                .putExtra("ID", id).putExtra("name", "CRAZY NANAS"));

        overridePendingTransition(0, 0);
    }


    @Override
    protected void onResume() {
        App.iCurrentActivity = 2;
        super.onResume();

    }


    /**
     * displayLoading(-1) is shown before the request, and dissmissProgress closes it on both
     * success and error.
     */
    public void load() {
        displayLoading(-1);
        new WebExecutor(NanasGridActivity.this, new getCompaniesList(), new OnComplete<String>() {
            @Override
            public void complete(String response) {
                // The response is handled only when activity_2's class name equals this class's
                // name; otherwise it is dropped and the loading display stays open.
                if (activity_2.getClass().getName().equals(NanasGridActivity.class.getName())) {

                    dissmissProgress();
                    // The TypeToken subclass carries the generic ArrayList<GridNanas> type, which
                    // Gson needs in order to build GridNanas elements.
                    arr = new Gson().fromJson(
                            response, new TypeToken<ArrayList<GridNanas>>() {
                            }.getType());

                    // Adapter creation and setAdapter are posted to the UI thread, whichever
                    // thread complete runs on.
                    NanasGridActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // Only the first response creates and attaches the adapter; later
                            // loads reassign arr but keep the existing adapter.
                            if (adapter == null) {
                                adapter = new TheNanasGridAdapter(NanasGridActivity.this, arr, UserID);
                                gridView.setAdapter(adapter);
                            }


                        }
                    });


                }

            }
        }).showProgress(false).onError(new OnError() {
            @Override
            public void error(String message) {
                dissmissProgress();
            }
        }).execute();
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // If the activity started with App.SURPRPRISE_INTENT returns RESULT_OK, this screen passes
        // RESULT_OK to its own caller and closes.
        if (requestCode == App.SURPRPRISE_INTENT) {
            if (resultCode == RESULT_OK) {
                setResult(RESULT_OK);
                finish();
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {

        // super.onBackPressed is not called. Instead, CameraActivity starts with NEW_TASK and
        // CLEAR_TASK, which removes the current task's activities, and finishAffinity closes this
        // one.
        App.iCurrentActivity = 1;
        App.closeCameraAcyivity();
        startActivity(new Intent(NanasGridActivity.this, CameraActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
        overridePendingTransition(R.anim.enter, R.anim.exit);

        this.finishAffinity();
    }

}
