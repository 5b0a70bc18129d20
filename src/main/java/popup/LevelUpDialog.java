/*
 * Level-up dialog. It shows an icon chosen by the "userWorldLevel" preference, and on a button tap
 * it sends SetUserLevelUpAchievement through WebExecutor while the host's loading indicator is up.
 * On true it plays rubies_sound and a one-shot sprite animation on present_iv, then after 1500 ms
 * recycles the animation, releases the player and dismisses. On false it releases the player and
 * dismisses at once. On error it re-enables the button. The context must be a BaseActivity, and
 * mpPresent is shared by onCreate, the click handler and the callbacks, each nulling it after
 * release.
 */
package popup;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.AnimationBuilder;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.crashlytics.android.Crashlytics;

import utils.AnimatedImageView;

import web.SetUserLevelUpAchievement;

public class LevelUpDialog extends Dialog {

    /**
     * The host activity supplies assets, resources, the sound's context and the loading UI calls.
     */
    public Activity c;
    public Dialog d;
    /**
     * Created in onCreate and recreated on each tap, so only one player is held at a time.
     */
    private MediaPlayer mpPresent;
    private AnimatedImageView present_iv;

    public LevelUpDialog(@NonNull Context context) {
        super(context);
        // The cast throws ClassCastException if the dialog is built with a non-Activity context.
        c = (Activity)context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Back presses and outside touches are both blocked, so only the web result or its
        // callbacks can close the dialog.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        setContentView(R.layout.activity_level_up);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // The wrapper has the same width as ll_popup but is 5.5% taller. On a 1080 px wide screen
        // the width is 780 px, ll_popup is 582 px tall and the wrapper is 614 px tall.
        RelativeLayout.LayoutParams warpParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.723), (int)( App.screenWidth  * 0.723 * 0.746 * 1.055));
        warpParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        findViewById(R.id.warp_popup_ll).setLayoutParams(warpParams);

        RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.723), (int)( App.screenWidth  * 0.723 * 0.746));
        findViewById(R.id.ll_popup).setLayoutParams(popupParams);

        UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(c.getAssets(), "fonts/nickname.otf"));

        ((TextView)findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.065));
        ((TextView)findViewById(R.id.txt_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
        ((Button)findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));

        findViewById(R.id.txt_1).setPadding((int) (App.screenWidth * 0.05), (int) (App.screenHeight * 0.1), (int) (App.screenWidth * 0.05), 0);

        findViewById(R.id.txt_2).setPadding((int) (App.screenWidth * 0.05), 0, (int) (App.screenWidth * 0.05), 0);


        RelativeLayout.LayoutParams revengeParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.371),(int) (App.screenWidth * 0.371 * 0.224));
        revengeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        revengeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.lets_revenge).setLayoutParams(revengeParams);
        findViewById(R.id.lets_revenge).setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View arg0) {

                // Frees the player made in onCreate, or by an earlier tap, before a fresh one
                // replaces it.
                if (mpPresent != null){
                    mpPresent.stop();
                    mpPresent.release();
                    mpPresent = null;
                }

                mpPresent = MediaPlayer.create(c, R.raw.rubies_sound);
                // Disabling the button blocks a second request while one is in flight; the error
                // callback enables it again.
                findViewById(R.id.lets_revenge).setEnabled(false);
                loadAnimation();
            }
        });
        // parseInt throws NumberFormatException on a non-numeric stored value. A level of 3 looks
        // up drawable popup_level_up_icon_3, and getIdentifier returns 0 when no drawable has that
        // name.
        int myIndex = Integer.parseInt(App.sharedPreferences.getString("userWorldLevel", "2"));
        int resId = c.getResources().getIdentifier("popup_level_up_icon_" + myIndex,"drawable",c.getPackageName() );
        findViewById(R.id.level_img).setBackgroundResource(resId);
        RelativeLayout.LayoutParams levelParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.15),(int) (App.screenWidth * 0.15));
        levelParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        levelParams.topMargin = (int)(App.screenHeight * 0.0580);
        findViewById(R.id.level_img).setLayoutParams(levelParams);

        present_iv = (AnimatedImageView) findViewById(R.id.present_iv);
        // The present animation is 59.2% of the screen width wide, with its height 91% of its
        // width, pinned to the bottom center.
        RelativeLayout.LayoutParams presentParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.592),(int) (App.screenWidth * 0.592 * 0.91));
        presentParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        presentParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        present_iv.setLayoutParams(presentParams);
        mpPresent = MediaPlayer.create(c, R.raw.rubies_sound);




    }

    /**
     * The progress UI is managed by hand (showProgress(false)), so every outcome has to dismiss
     * it. On error the dialog stays open and the button is enabled again so the user can retry.
     */
    private void loadAnimation() {
        ((BaseActivity)c).displayLoading(-1);
        // The request carries the stored level string, defaulting to "1" when the preference is
        // absent.
        new WebExecutor((com.selrelix.nanasapp.BaseActivity) c, new SetUserLevelUpAchievement(App.sharedPreferences.getString("userWorldLevel", "1")), new OnComplete<Boolean>() {


            @Override
            public void complete(Boolean result) {
                ((BaseActivity)c).dissmissProgress();
                // The sound and animation are started through runOnUiThread so the player and the
                // view are touched on the main thread.
                if (result) {
                    ((BaseActivity)c).runOnUiThread(new Runnable() {
                        public void run() {
                            mpPresent.start();
                            Crashlytics.log("level Up Dialog start Rubies");
                            // 24 frames laid out as 6 columns by 4 rows, at 50 ms each, run 1200
                            // ms without looping, which ends before the 1500 ms delay below.
                            present_iv.start(new AnimationBuilder().from((com.selrelix.nanasapp.BaseActivity) c).frameCount(24).frameSpeed(50).columsCount(6).RowsCount(4).load("2130838404").loopEnable(false).build());
                            // Created inside the UI-thread runnable, so this Handler posts back to
                            // the main looper.
                            new Handler().postDelayed(new Runnable() {


                                @Override
                                public void run() {
                                    // The animation is freed and the player released before
                                    // dismissing, so nothing outlives the dialog.
                                    present_iv.recycle();
                                    if (mpPresent != null) {
                                        mpPresent.release();
                                        mpPresent = null;
                                    }
                                    dismiss();
                                }
                            }, 1500);





                        }
                    });
                } else {
                    // A false result skips the animation and closes the dialog straight away.
                    if (mpPresent != null) {
                        mpPresent.release();
                        mpPresent = null;
                    }
                    dismiss();
                }
            }
        }).showProgress(false).onError(new OnError() {
            @Override
            public void error(String e) {
                ((BaseActivity) c).dissmissProgress();
                // The button is re-enabled on the UI thread because it is a view change made from
                // a web callback.
                c.runOnUiThread(new Runnable() {
                    public void run() {
                        findViewById(R.id.lets_revenge).setEnabled(true);
                    }
                });
            }
        }).execute();
    }



}
