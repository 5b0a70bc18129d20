/*
 * Lists ruby offers fetched from a web request and, when an offer hands back rubies, plays a
 * reward animation and sound over its row, updates the stored ruby count and reloads the list.
 * onCreate sizes every view as fractions of App.screenWidth and App.screenHeight, wires the help
 * popup, then calls loadData. loadData either builds the adapter or refills it. The adapter's
 * reloadData callback drives loadAnimation, which plays the overlay and sound and calls loadData
 * again a second later. The adapter, mpPresent and isLoad fields carry state between these calls.
 * Back navigation leaves for the map or camera screen according to the comeFrom extra.
 */
package activity;

import adapter.GetRubiesAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.AnimationBuilder;
import classes.GetRubiesObject;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import utils.AnimatedImageView;

import web.GetRubiesOptionsList;
import web.GetUserDetails;

public class GetRubiesActivity extends BaseActivity {
    TextView counter_tv;
    /**
     * Simple class name of the screen to return to on back. It falls back to CameraActivity when
     * the intent carries no "comeFrom" extra.
     */
    String comeFrom;
    private AnimatedImageView present_iv;
    /**
     * Reward sound currently playing, if any. It is stopped and released before a new one is
     * created, and released again in onDestroy.
     */
    private MediaPlayer mpPresent;
    /**
     * Created on the first successful load only; later loads refill this same instance so the list
     * view keeps one adapter.
     */
    GetRubiesAdapter adapter;
    ListView listView;
    /**
     * Becomes true after the first reward animation is built, so later rewards restart the loaded
     * animation instead of building it again.
     */
    boolean isLoad = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw under the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        comeFrom = getIntent().getStringExtra("comeFrom");
        comeFrom = comeFrom == null ? CameraActivity.class.getSimpleName() : comeFrom;
        setContentView(R.layout.activity_get_rubies);
        // Bottom area height is 13.2% of screen height, truncated to int; on a 1920 px tall screen
        // that is 253.44, so 253 px.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomBar bottomBar = (BottomBar) findViewById(R.id.btm_bar);
        findViewById(R.id.btm).setLayoutParams(layoutParams2);
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1113));
        layoutParams3.addRule(RelativeLayout.BELOW, R.id.header);
        findViewById(R.id.rl_sub_header).setLayoutParams(layoutParams3);
        // Width is 32.4% of screen width and height keeps a 0.4485 ratio of that width; on a 1080
        // px wide screen this gives 349 by 156 px after truncation.
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.324), (int) (App.screenWidth * 0.324 * 0.4485));
        findViewById(R.id.btn_rubies).setLayoutParams(layoutParams4);
        // The counter is narrower than the button but uses the same height so the two line up on
        // the same row.
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.200), (int) (App.screenWidth * 0.324 * 0.4485));
        layoutParams5.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams5.rightMargin = (int) (App.screenWidth * 0.008);
        findViewById(R.id.counter_tv).setLayoutParams(layoutParams5);
        counter_tv = (TextView) findViewById(R.id.counter_tv);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.324), (int) (App.screenWidth * 0.324 * 0.4485));
        layoutParams6.gravity = Gravity.CENTER_VERTICAL;
        layoutParams6.leftMargin = (int) (App.screenWidth * 0.070);
        findViewById(R.id.ruby_rl).setLayoutParams(layoutParams6);
        ((TextView) findViewById(R.id.counter_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        ((TextView) findViewById(R.id.counter_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.msg_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.msg_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        findViewById(R.id.msg_tv).setPadding((int) (App.screenWidth * 0.038), 0, (int) (App.screenWidth * 0.048), 0);

        RelativeLayout relativeLayout = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        relativeLayout.setLayoutParams(layoutParams);

        TextView textViewTitle = (TextView) findViewById(R.id.welcome_back);
        textViewTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        textViewTitle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        textViewTitle.setPadding((int) (App.screenWidth * 0.03), 0, 0, 0);

        ImageView backButton = (ImageView) findViewById(R.id.back_button);
        // Each side is the icon size plus room for the padding set below; on a 1080 px wide screen
        // the width is 31 + 43 = 74 px, since each part is truncated separately.
        RelativeLayout.LayoutParams rp = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.040),
                (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.020));
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        backButton.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        backButton.setLayoutParams(rp);
        backButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
        // Hidden, so back navigation on this screen comes only from the system back key reaching
        // onBackPressed.
        backButton.setVisibility(View.GONE);
        present_iv = (AnimatedImageView) findViewById(R.id.present_iv);
        // Overlay is 59.2% of screen width with a 0.91 height ratio; loadAnimation uses the same
        // product to place it above the rewarded row.
        RelativeLayout.LayoutParams layoutParams0 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.592), (int) (App.screenWidth * 0.592 * 0.91));
        layoutParams0.leftMargin = (int)(App.screenWidth * 0.17);
        present_iv.setLayoutParams(layoutParams0);
        ImageView helpButton = (ImageView) findViewById(R.id.help_button);
        RelativeLayout.LayoutParams rp1 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.078), (int) (App.screenWidth * 0.078));
        rp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        rp1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        rp1.setMargins(0, 0, (int) (App.screenWidth * 0.025), (int) (App.screenHeight * 0.01));
        helpButton.setLayoutParams(rp1);
        helpButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Shows the help popup; the close button and the first back press both hide it
                // again.
                findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.close_popup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_help).setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0703), (int) (App.screenWidth * 0.0703));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams1.setMargins(0, (int) (App.screenHeight * 0.05), (int) (App.screenWidth * 0.02), 0);
        findViewById(R.id.close_popup_btn).setLayoutParams(layoutParams1);
        listView = (ListView) findViewById(R.id.lst);
        // Bottom padding is over three times the top padding, so the last rows scroll further up.
        listView.setPadding((int) (App.screenWidth * 0.0282), (int) (App.screenHeight * 0.0290), (int) (App.screenWidth * 0.0282), (int) (App.screenHeight * 0.0961));
        loadData();
    }

    @Override
    public void onBackPressed() {
        // While the help popup is visible, back only hides it and the screen stays open.
        if (findViewById(R.id.rl_help).isShown()) {
            findViewById(R.id.rl_help).setVisibility(View.GONE);
        } else {
            Intent i = null;
            // Chooses the return screen from comeFrom and stores the matching value in
            // App.iCurrentActivity before leaving.
            if (MapActivity.class.getSimpleName().equals(comeFrom)) {
                i = new Intent(this, MapActivity.class);
                App.iCurrentActivity = 6;
            } else {
                i = new Intent(this, CameraActivity.class);
                App.iCurrentActivity = 1;
            }
            App.closeCameraAcyivity();
            // The return screen opens with no transition, and finishAffinity then closes this
            // activity and those below it in the task with the same affinity.
            i.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(i);
            overridePendingTransition(0, 0);
            finishAffinity();
            super.onBackPressed();
        }
    }

    private void loadData() {
        // Shows the cached count from shared preferences before the request returns, with "0" when
        // nothing is stored yet.
        counter_tv.setText(App.getShortNumberFormat(App.sharedPreferences.getString("userRubies", "0")));
        displayLoading(-1);
        new WebExecutor(GetRubiesActivity.this, new GetRubiesOptionsList(), new OnComplete<String>() {
            @Override
            public void complete(final String response) {
                // Only a non-null body is parsed; the progress indicator is dismissed on this path
                // and in the error callback.
                if (response != null) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A body that is not the list (such as a refusal's text) leaves the
                            // list as it is.
                            final ArrayList<GetRubiesObject> rubiesObjects;
                            try {
                                // Gson reads the body as a JSON array of GetRubiesObject; a
                                // JsonParseException returns early.
                                rubiesObjects = new Gson().fromJson(response, new TypeToken<ArrayList<GetRubiesObject>>() {
                                }.getType());
                            } catch (JsonParseException e) {
                                return;
                            }
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // First load builds the adapter with an overridden reloadData;
                                    // later loads swap the list contents in place.
                                    if (adapter == null) {
                                        adapter = new GetRubiesAdapter(GetRubiesActivity.this, 0, rubiesObjects, "") {
                                            @Override
                                            public void reloadData(String rubies, int position) {
                                                // Stops and frees the previous reward sound so two
                                                // clips never overlap and no player is leaked.
                                                if(mpPresent != null) {
                                                    mpPresent.stop();
                                                    mpPresent.release();
                                                    mpPresent = null;
                                                }
                                                loadAnimation(getViewByPosition(position, listView));
                                                // The count is kept as a string; a stored "120" plus
                                                // a reward of "30" is written back as "150". commit
                                                // writes synchronously before the details refresh
                                                // starts.
                                                Long userRubies = Long.parseLong(App.sharedPreferences.getString("userRubies", "0"));
                                                userRubies += Long.parseLong(rubies);
                                                App.sharedPreferences.edit().putString("userRubies", "" + userRubies).commit();
                                                // Refreshes the user details in the background with
                                                // no progress shown; the result is ignored.
                                                new WebExecutor(GetRubiesActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {
                                                    @Override
                                                    public void complete(Boolean result) {
                                                    }
                                                }).showProgress(false).execute();
                                            }
                                        };
                                        listView.setAdapter(adapter);
                                    } else {
                                        // Clearing and re-adding keeps the existing adapter and
                                        // its reloadData override, and notifyDataSetChanged
                                        // redraws the rows.
                                        adapter.clear();
                                        adapter.addAll(rubiesObjects);
                                        adapter.notifyDataSetChanged();
                                    }
                                }
                            });
                        }
                    });
                    dissmissProgress();
                }
            }
        }).showProgress(false).onError((new OnError() {
            @Override
            public void error(String errorMessage) {
                dissmissProgress();
            }
        })).execute();
    }

    public View getViewByPosition(int pos, ListView listView) {
        final int firstListItemPosition = listView.getFirstVisiblePosition();
        // With the first visible position 4 and 6 children, positions 4 to 9 are on screen, and
        // position 7 maps to child index 3.
        final int lastListItemPosition = firstListItemPosition + listView.getChildCount() - 1;

        if (pos < firstListItemPosition || pos > lastListItemPosition) {
            // An off-screen position gets a newly built row from the adapter, with no recycled
            // view passed in.
            return listView.getAdapter().getView(pos, null, listView);
        } else {
            final int childIndex = pos - firstListItemPosition;
            return listView.getChildAt(childIndex);
        }
    }

    private void loadAnimation(View view) {
        present_iv.setVisibility(View.VISIBLE);
        if (isLoad) {
            present_iv.startAgain();
        } else {
            // Builds a non-looping animation of 27 frames at 50 ms each from a sheet of 6 columns
            // by 5 rows, which holds 30 cells.
            AnimationBuilder aa = new AnimationBuilder()
                    .from(this)
                    .frameCount(27)
                    .frameSpeed(50)
                    .columsCount(6)
                    .RowsCount(5)
                    .load("2130838404")
                    .loopEnable(false);
            present_iv.start(aa.build());
        }
        isLoad = true;
        // Hides and stops the overlay after frame count times frame speed; with 27 frames at 50 ms
        // that is 1350 ms.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            present_iv.setVisibility(View.GONE);
                            present_iv.stop();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }
                });
            }
        }, (present_iv.getFrameCount() * present_iv.getFrameSpeed()));
        int[] location = new int[2];
        view.getLocationOnScreen(location);
        // Places the overlay's top so its bottom lands 10.625% of screen height below the row's
        // top. On a 1080 by 1920 screen with the row at y 800, that gives 800 - 581.82 + 204 =
        // 422.18.
        present_iv.setY((float) (location[1] - (App.screenWidth * .592 * 0.91F) + (App.screenHeight * 0.10625F)));
        // MediaPlayer.create returns null when the clip cannot be prepared, hence the guard before
        // start.
        mpPresent = MediaPlayer.create(this, R.raw.rubies_sound);
        if(mpPresent != null) {
            mpPresent.start();
        }
        // Reloads the list and counter after one second, while the 1350 ms animation is still
        // playing.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                loadData();
            }
        }, 1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the overlay's frames and the last reward sound when the screen is destroyed.
        present_iv.recycle();
        if (mpPresent != null) {
            mpPresent.release();
            mpPresent = null;
        }
    }
}
