/*
 * Runs the daily loot chest screen in three states: a countdown before the chest can be opened, a
 * chest that is ready to open, and a reveal of four rewards. onCreate sizes every view from
 * App.screenWidth and App.screenHeight, rolls the reward amounts at random, and chooses the
 * countdown or ready state from the minutes stored under DailyLootUntiNextTime. A Handler drives
 * both the once-per-second countdown and the one-second delay before the rewards are revealed.
 * setGet sends the amounts to the server through WebExecutor, and the reveal waits for both that
 * delay and a "true" reply. A confirmed ruby payment from SurePopupActivity opens the chest early
 * with a different server method name.
 */
package activity;

import android.content.Intent;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.util.Random;

import popup.SurePopupActivity;

import web.SetUserDailyLootWinning;

/**
 * The three sibling layouts not_open_rl, open_rl and get_rl are shown one at a time. setNotOpen,
 * setOpen and setGet each hide the other two and also set the button's text, enabled state and
 * alpha.
 */
public class DailyLootActivity extends BaseActivity {

    private Button open_btn;

    /**
     * Only one of these containers is visible at a time. onResume and the open button check which
     * one is showing to decide what to do.
     */
    RelativeLayout not_open_rl;
    RelativeLayout open_rl;
    RelativeLayout get_rl;

    /**
     * Plain item images shown before the reveal. setGet hides them and shows the _on images and
     * number labels that sit exactly on top of them.
     */
    ImageView img1;
    ImageView img2;
    ImageView img3;
    ImageView img4;

    /**
     * Reward count labels, in the order thieves, rubies, shields, magnets. During the reveal they
     * cycle random numbers until stopAnimation writes the real values.
     */
    TextView text_on1;
    TextView text_on2;
    TextView text_on3;
    TextView text_on4;

    ImageView img1_on;
    ImageView img2_on;
    ImageView img3_on;
    ImageView img4_on;

    TextView timer_tv;

    /**
     * Created on the main thread, so the countdown and reveal Runnables posted here run there and
     * may touch views directly. They are removed by reference in stopTimer, setGet, onPause and
     * onDestroy.
     */
    Handler handler;
    /**
     * Seconds left on the countdown. onCreate sets it from stored minutes, and each timer tick
     * decrements it by one.
     */
    int time = 0;


    /**
     * mp plays the chest sound and mpNumber plays the numbers sound. Both are created in setGet
     * and stopped and released in onDestroy.
     */
    MediaPlayer mp;
    MediaPlayer mpNumber;

    /**
     * Rolled once in onCreate. The same values are sent to the server and later shown in the
     * labels; only rubies are rerolled, in onActivityResult, before setGet sends them.
     */
    int userThiefs, userMagnets, userShields, userRubies;


    /**
     * Self-reposting tick: it shows the remaining time as hh:mm:ss, decrements it and posts itself
     * again one second later. When time reaches zero it calls setOpen instead, which also removes
     * any pending tick.
     */
    Runnable timer = new Runnable() {
        @Override
        public void run() {
            if (time <= 0) {
                setOpen();
            } else {
                // Splits seconds into hours, minutes and seconds. For time 5400, h is 1, t is
                // 1800, m is 30 and s is 0, which gives 01:30:00.
                int h = time / 3600;
                int t = time % 3600;
                int m = t / 60;
                t = t % 60;
                int s = t;
                timer_tv.setText(String.format("%02d:%02d:%02d", h, m, s));
                time--;
                handler.postDelayed(timer, 1000);
            }
        }
    };

    /**
     * Records that the one-second reveal delay has passed, so a server reply that arrives later
     * knows it must run the reveal itself.
     */
    private boolean stopAnimationCalled = false;
    Runnable stopAnimation = new Runnable() {
        @Override
        public void run() {
            // The reveal needs both this delay and a "true" server reply, and whichever comes
            // second performs it. If the reply has not arrived yet, this only sets the flag.
            stopAnimationCalled = true;
            if (comeFromServer) {
                stopAnimating(text_on1);
                stopAnimating(text_on2);
                stopAnimating(text_on3);
                stopAnimating(text_on4);
                // Labels are filled in the same order the values are passed to
                // SetUserDailyLootWinning: thieves, rubies, shields, magnets.
                text_on1.setText(userThiefs + "");
                text_on2.setText(userRubies + "");
                text_on3.setText(userShields + "");
                text_on4.setText(userMagnets + "");
            }
        }
    };

    /**
     * Set only when the server answers "true"; it gates the reveal in stopAnimation.
     */
    private boolean comeFromServer = false;
    /**
     * Server method name sent with the reward. onActivityResult switches it to the ruby-paid
     * variant before calling setGet.
     */
    private String method = "setUserDailyLootWinning";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Lets the layout draw beneath a translucent status bar.
        this.getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_daily_loot);
        UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        handler = new Handler();

        // Header height is 9.8% of screen height, so on a 1080×1920 screen it is 188 px.
        RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (App.screenHeight * 0.098));
        ((RelativeLayout) findViewById(R.id.header)).setLayoutParams(lp);

        ((TextView) findViewById(R.id.welcome_back)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        ((TextView) findViewById(R.id.welcome_back)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        findViewById(R.id.welcome_back).setPadding((int) (App.screenWidth * 0.03), 0, 0, 0);
        // Routes the header back button through onBackPressed, so it leaves the same way as the
        // system back key.
        findViewById(R.id.back_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Each dimension adds two fractions that are truncated separately to int before being
        // summed.
        lp = new RelativeLayout.LayoutParams(
                ((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04)),
                ((int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02)));
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        ((ImageView) findViewById(R.id.back_button)).setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        ((ImageView) findViewById(R.id.back_button)).setLayoutParams(lp);

        // The back button is sized and wired above but then hidden. Leaving the screen therefore
        // goes through the Close button or the system back key, and both call onBackPressed.
        findViewById(R.id.back_button).setVisibility(View.GONE);

        lp = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.078), (int) (App.screenWidth * 0.078));
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.setMargins(0, 0, (int) (App.screenWidth*0.025), (int)(App.screenHeight*0.01));
        findViewById(R.id.help_button).setLayoutParams(lp);
        findViewById(R.id.help_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Shows the help overlay. close_popup_btn below hides it again.
                findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.close_popup_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_help).setVisibility(View.GONE);
            }
        });
        lp = new RelativeLayout.LayoutParams((int)(App.screenWidth*0.0703), (int)(App.screenWidth*0.0703));
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        lp.setMargins((int)(App.screenWidth * 0.04), (int)(App.screenHeight*0.038), 0 , 0);
        findViewById(R.id.close_popup_btn).setLayoutParams(lp);


        //not open
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.not_open_rl).getLayoutParams();
        // Sums the heights stacked inside: question image, box top margin, box image and timer
        // bar. At 1080×1920 this is about 245.6 + 59.5 + 506.0 + 165.4 = 976 px.
        lp.height = (int) (App.screenWidth * 0.4157 * 0.547 + App.screenHeight * 0.031 + App.screenWidth * 0.732 * 0.64 + App.screenWidth * 0.66574 * 0.23);
        lp.topMargin = (int) (App.screenHeight * 0.03);
        findViewById(R.id.not_open_rl).setLayoutParams(lp);


        lp = (RelativeLayout.LayoutParams) findViewById(R.id.ques_iv).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.4157);
        // Keeps a fixed aspect ratio, with height equal to 0.547 of width.
        lp.height = (int) (App.screenWidth * 0.4157 * 0.547);
        findViewById(R.id.ques_iv).setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) findViewById(R.id.box1_img).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.732);
        lp.height = (int) (App.screenWidth * 0.732 * 0.64);
        lp.topMargin = (int) (App.screenHeight * 0.031);
        findViewById(R.id.box1_img).setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) findViewById(R.id.timer_tv).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.4888);
        lp.height = (int) (App.screenWidth * 0.4888 * 0.479166);
        lp.bottomMargin = (int) (App.screenHeight * 0.04);
        findViewById(R.id.timer_tv).setLayoutParams(lp);
        ((TextView) findViewById(R.id.timer_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        findViewById(R.id.timer_tv).setPadding(0, (int) (App.screenHeight * 0.014), 0, 0);

        lp = (RelativeLayout.LayoutParams) findViewById(R.id.text_time_ll).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.66574);
        lp.height = (int) (App.screenWidth * 0.66574 * 0.2267037);
        findViewById(R.id.text_time_ll).setLayoutParams(lp);
        // Opens the chest early for rubies. A balance of at least 5 opens the confirm popup, whose
        // result onActivityResult handles under App.SURE_POPUP; a lower balance shows the
        // not-enough popup instead.
        findViewById(R.id.text_time_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The stored balance must parse as a long. With the empty default, Long.parseLong
                // throws NumberFormatException.
                if( Long.parseLong(App.sharedPreferences.getString("userRubies", ""))>=5){
                    startActivityForResult(new Intent(DailyLootActivity.this, SurePopupActivity.class).putExtra("fromMap",true),App.SURE_POPUP);
                    // Passing 0 for both animations makes the popup appear with no transition.
                    overridePendingTransition(0,0);
                }else{
                    findViewById(R.id.ll_popup_not_enough).setVisibility(View.VISIBLE);
                }
            }
        });

        ((TextView) findViewById(R.id.num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.04));
        ((TextView) findViewById(R.id.open_now_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.04));

        // Uses LinearLayout params because open_img sits inside a LinearLayout. Its margins space
        // it from the text beside it.
        LinearLayout.LayoutParams ll = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.096296), (int) (App.screenWidth * 0.096296 * 0.8653));
        ll.gravity = Gravity.CENTER;
        ll.leftMargin = ll.rightMargin = (int) (App.screenWidth * 0.02);
        findViewById(R.id.open_img).setLayoutParams(ll);

        //open
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.open_rl).getLayoutParams();
        // Same stack as not_open_rl, but the bar ratio is 0.2267037 instead of 0.23, so at
        // 1080×1920 the height is 974 px rather than 976.
        lp.height = (int) (App.screenWidth * 0.4157 * 0.547 + App.screenHeight * 0.031 + App.screenWidth * 0.732 * 0.64 + App.screenWidth * 0.66574 * 0.2267037);
        lp.topMargin = (int) (App.screenHeight * 0.03);
        findViewById(R.id.open_rl).setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) findViewById(R.id.ques_iv2).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.373);
        lp.height = (int) (App.screenWidth * 0.373 * 0.6029776674937966);
        findViewById(R.id.ques_iv2).setLayoutParams(lp);

        lp = (RelativeLayout.LayoutParams) findViewById(R.id.box2_img).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.732);
        lp.height = (int) (App.screenWidth * 0.732 * 0.64);
        lp.topMargin = (int) (App.screenHeight * 0.031);
        findViewById(R.id.box2_img).setLayoutParams(lp);


        lp = (RelativeLayout.LayoutParams) findViewById(R.id.loot_tv).getLayoutParams();
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.loot_tv).setLayoutParams(lp);
        ((TextView) findViewById(R.id.loot_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));


        //get
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.box3_img).getLayoutParams();
        // The reward box spans the full screen width, with its height tied to screen height rather
        // than width.
        lp.width = App.screenWidth;
        lp.height = (int) (App.screenHeight * 0.5921875);
        findViewById(R.id.box3_img).setLayoutParams(lp);
        findViewById(R.id.got_tv).setPadding(0, (int) (App.screenHeight * 0.015), 0, 0);

        ((TextView) findViewById(R.id.got_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));

        // One params object is given to all eight item images and then to the four number labels,
        // so they overlap exactly. Changing this lp's fields later would move all twelve views at
        // once.
        lp = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.14), (int) (App.screenWidth * 0.14));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        lp.topMargin = (int) ((App.screenWidth * 0.109) * 0.9);
        findViewById(R.id.img1).setLayoutParams(lp);
        findViewById(R.id.img1_on).setLayoutParams(lp);
        findViewById(R.id.img2).setLayoutParams(lp);
        findViewById(R.id.img2_on).setLayoutParams(lp);
        findViewById(R.id.img3).setLayoutParams(lp);
        findViewById(R.id.img3_on).setLayoutParams(lp);
        findViewById(R.id.img4).setLayoutParams(lp);
        findViewById(R.id.img4_on).setLayoutParams(lp);


        findViewById(R.id.text_on1).setLayoutParams(lp);
        findViewById(R.id.text_on2).setLayoutParams(lp);
        findViewById(R.id.text_on3).setLayoutParams(lp);
        findViewById(R.id.text_on4).setLayoutParams(lp);


        // A separate, smaller params object for the four icons, which are centred horizontally.
        lp = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.icon1_img).setLayoutParams(lp);
        findViewById(R.id.icon2_img).setLayoutParams(lp);
        findViewById(R.id.icon3_img).setLayoutParams(lp);
        findViewById(R.id.icon4_img).setLayoutParams(lp);

        ((TextView) findViewById(R.id.text_on1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        ((TextView) findViewById(R.id.text_on2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        ((TextView) findViewById(R.id.text_on3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        ((TextView) findViewById(R.id.text_on4)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));


        ((TextView) findViewById(R.id.open_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.04));

        lp = (RelativeLayout.LayoutParams) findViewById(R.id.ll_btns).getLayoutParams();
        // Lifts the button row above the bottom bar: 0.042 of height plus 0.3267037 of the bar
        // width. At 1080×1920 that is about 80.6 + 234.9 = 315 px.
        lp.bottomMargin = (int) (App.screenHeight * 0.042 + App.screenWidth * 0.66574 * 0.3267037);

        lp.leftMargin = lp.rightMargin = (int) (App.screenWidth * 0.042);
        findViewById(R.id.ll_btns).setLayoutParams(lp);


        lp = (RelativeLayout.LayoutParams) findViewById(R.id.open_btn).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.66574);
        lp.height = (int) (App.screenWidth * 0.66574 * 0.2267037);
        lp.bottomMargin = (int) (App.screenHeight * 0.032);
        findViewById(R.id.open_btn).setLayoutParams(lp);
        // The button is enabled only in the ready and reward states. While rewards are showing it
        // leaves the screen; otherwise it opens the chest.
        findViewById(R.id.open_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (get_rl.isShown()) {
                    onBackPressed();
                } else {
                    setGet();
                }
            }
        });


        lp = (RelativeLayout.LayoutParams) findViewById(R.id.bg_not_enough_img).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.904);
        lp.height = (int) (App.screenWidth * 0.904 * 0.6049129989);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.bg_not_enough_img).setLayoutParams(lp);
        ((TextView) findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.045));

        ((TextView) findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.035));
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.save_it).getLayoutParams();
        lp.width = (int) (App.screenWidth * 0.5546296296296296);
        lp.height = (int) (App.screenWidth * 0.5546296296296296 * 0.2253756260434057);
        lp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.save_it).setLayoutParams(lp);

        // Dismisses the not-enough popup without any other change.
        findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findViewById(R.id.ll_popup_not_enough).setVisibility(View.GONE);
            }
        });

        // Popup height matches the height of bg_not_enough_img computed above, so the text sits on
        // the background image.
        lp = (RelativeLayout.LayoutParams) findViewById(R.id.rl_popup).getLayoutParams();
        lp.height = (int) (App.screenWidth * 0.904 * 0.6049129989);
        lp.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.rl_popup).setLayoutParams(lp);



        open_btn = (Button) findViewById(R.id.open_btn);

        not_open_rl = (RelativeLayout) findViewById(R.id.not_open_rl);
        open_rl = (RelativeLayout) findViewById(R.id.open_rl);
        get_rl = (RelativeLayout) findViewById(R.id.get_rl);

        img1 = (ImageView) findViewById(R.id.img1);
        img2 = (ImageView) findViewById(R.id.img2);
        img3 = (ImageView) findViewById(R.id.img3);
        img4 = (ImageView) findViewById(R.id.img4);

        text_on1 = (TextView) findViewById(R.id.text_on1);
        text_on2 = (TextView) findViewById(R.id.text_on2);
        text_on3 = (TextView) findViewById(R.id.text_on3);
        text_on4 = (TextView) findViewById(R.id.text_on4);


        img1_on = (ImageView) findViewById(R.id.img1_on);
        img2_on = (ImageView) findViewById(R.id.img2_on);
        img3_on = (ImageView) findViewById(R.id.img3_on);
        img4_on = (ImageView) findViewById(R.id.img4_on);
        timer_tv = (TextView) findViewById(R.id.timer_tv);

        // Each new Random gives 0 to 3 thieves, rubies and shields. Magnets add 1, so the reward
        // always includes at least one magnet.
        userThiefs = new Random().nextInt(4);
        userRubies = new Random().nextInt(4);
        userShields = new Random().nextInt(4);
        userMagnets = new Random().nextInt(3)+1;//from 1 to 3

        // The stored value is in minutes and is multiplied by 60 to get seconds, so "15" gives
        // 900. A missing value defaults to "0", which opens the chest at once.
        time = Integer.parseInt(App.sharedPreferences.getString("DailyLootUntiNextTime", "0")) * 60;
        if (time <= 0) {
            setOpen();
        } else {
            setNotOpen();
        }
    }


    /**
     * Ready state: the chest can be opened, so the button is enabled at full alpha. Calling
     * stopTimer here is also how the timer Runnable stops itself when time reaches zero.
     */
    public void setOpen() {
        not_open_rl.setVisibility(View.GONE);
        get_rl.setVisibility(View.GONE);

        text_on1.setVisibility(View.GONE);
        text_on2.setVisibility(View.GONE);
        text_on3.setVisibility(View.GONE);
        text_on4.setVisibility(View.GONE);

        img1_on.setVisibility(View.GONE);
        img2_on.setVisibility(View.GONE);
        img3_on.setVisibility(View.GONE);
        img4_on.setVisibility(View.GONE);

        img1.setVisibility(View.VISIBLE);
        img2.setVisibility(View.VISIBLE);
        img3.setVisibility(View.VISIBLE);
        img4.setVisibility(View.VISIBLE);


        open_rl.setVisibility(View.VISIBLE);
        open_btn.setEnabled(true);
        open_btn.setText(getResources().getString(R.string.open));
        open_btn.setAlpha(1);
        stopTimer();
    }

    /**
     * Countdown state: the button is disabled and half transparent. The tick is removed before it
     * is posted again, so repeated calls such as from onResume leave only one tick running.
     */
    public void setNotOpen() {
        not_open_rl.setVisibility(View.VISIBLE);
        get_rl.setVisibility(View.GONE);
        open_rl.setVisibility(View.GONE);

        text_on1.setVisibility(View.GONE);
        text_on2.setVisibility(View.GONE);
        text_on3.setVisibility(View.GONE);
        text_on4.setVisibility(View.GONE);

        img1_on.setVisibility(View.GONE);
        img2_on.setVisibility(View.GONE);
        img3_on.setVisibility(View.GONE);
        img4_on.setVisibility(View.GONE);

        img1.setVisibility(View.VISIBLE);
        img2.setVisibility(View.VISIBLE);
        img3.setVisibility(View.VISIBLE);
        img4.setVisibility(View.VISIBLE);

        open_btn.setText(getResources().getString(R.string.open));
        open_btn.setEnabled(false);
        open_btn.setAlpha(0.5f);
        stopTimer();
        if (time < 0) time = 0;
        startTimer();
    }

    /**
     * Opens the chest. It starts the server request, then switches to the reward state at once
     * without waiting for the reply, starts the number animations and schedules the one-second
     * reveal.
     */
    public void setGet() {
        mp = MediaPlayer.create(this, R.raw.reward_sound_chest);
        mp.start();

        // The request runs asynchronously with no progress dialog. Its reply is handled in
        // complete, which may arrive before or after stopAnimation fires.
        new WebExecutor(this, new SetUserDailyLootWinning(userThiefs, userRubies, userShields, userMagnets, method),
          new OnComplete<String>() {
              @Override
              public void complete(String result) {
                  // The reply is acted on only when activity_2 is an instance of this class,
                  // compared by class name.
                  if (activity_2.getClass().getName().equals(DailyLootActivity.class.getName())) {
                      // On "true" the reveal may proceed. If the one-second delay has already
                      // passed it runs now; otherwise stopAnimation does it when it fires.
                      if (result.equals("true")) {
                          comeFromServer = true;
                          if (stopAnimationCalled)
                              stopAnimation.run();
                      } else {
                          // Any other reply cancels the pending reveal, resets the flag, stops the
                          // cycling labels and returns to the ready state, so the chest can be
                          // opened again.
                          handler.removeCallbacks(stopAnimation);
                          stopAnimationCalled = false;
                          stopAnimating(text_on1);
                          stopAnimating(text_on2);
                          stopAnimating(text_on3);
                          stopAnimating(text_on4);
                          setOpen();
                      }
                  }
              }
          }).showProgress(false).execute();


        not_open_rl.setVisibility(View.GONE);
        get_rl.setVisibility(View.VISIBLE);
        open_rl.setVisibility(View.GONE);

        img1_on.setVisibility(View.VISIBLE);
        img2_on.setVisibility(View.VISIBLE);
        img3_on.setVisibility(View.VISIBLE);
        img4_on.setVisibility(View.VISIBLE);

        text_on1.setVisibility(View.VISIBLE);
        text_on2.setVisibility(View.VISIBLE);
        text_on3.setVisibility(View.VISIBLE);
        text_on4.setVisibility(View.VISIBLE);

        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);


        // The button now reads Close, and its listener sees get_rl shown and leaves the screen.
        open_btn.setText(getResources().getString(R.string.close));
        open_btn.setEnabled(true);
        open_btn.setAlpha(1);
        stopTimer();

        startAnimating(text_on1);
        startAnimating(text_on2);
        startAnimating(text_on3);
        startAnimating(text_on4);
        mpNumber = MediaPlayer.create(this, R.raw.reward_sound_numbers);
        mpNumber.start();
        // Removing before posting keeps only one reveal scheduled if setGet runs again, for
        // example after a ruby payment.
        handler.removeCallbacks(stopAnimation);
        handler.postDelayed(stopAnimation, 1000);
    }

    /**
     * Slot-machine effect. Each pass slides the label up into place over 200 ms with a new random
     * number, and onAnimationEnd starts the next pass. The loop continues until stopAnimating
     * removes the listener.
     */
    private void startAnimating(final TextView btn) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                AnimationSet as = new AnimationSet(true);
                as.setRepeatMode(Animation.RESTART);
                as.setFillAfter(true);

                // Only the Y start is non-zero, so the label moves straight up from 0.14 of screen
                // width below its place (151.2 px at width 1080), the same size as the item boxes.
                TranslateAnimation animation = new TranslateAnimation(Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, 0f, Animation.ABSOLUTE, (App.screenWidth * 0.14f), Animation.ABSOLUTE, 0f);
                animation.setDuration(200);
                animation.setInterpolator(new AccelerateDecelerateInterpolator());
                as.addAnimation(animation);
                as.setAnimationListener(new Animation.AnimationListener() {
                    @Override
                    public void onAnimationStart(Animation animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation) {
                        // Clears the finished animation before starting the next pass on the same
                        // label.
                        stopAnimating(btn);
                        startAnimating(btn);
                    }
                });
                // Shows a random number from 1 to 5 while cycling. These are not the real reward
                // values.
                btn.setText((new Random().nextInt(5) + 1) + "");
                btn.startAnimation(as);
            }
        });
    }

    /**
     * The listener must be removed before cancel, because cancelling fires onAnimationEnd, which
     * would otherwise start a new pass. If the view has no animation, getAnimation returns null
     * and the exception is caught, so the call does nothing.
     */
    private void stopAnimating(final TextView btn) {
        try {
            Animation animation = btn.getAnimation();
            animation.setAnimationListener(null);
            animation.cancel();
            btn.clearAnimation();
        } catch (Exception e) {
        }
    }

    /**
     * Removes only pending countdown ticks; a reveal that is already scheduled is unaffected.
     */
    private void stopTimer() {
        handler.removeCallbacks(timer);
    }

    /**
     * A zero delay runs the first tick on the next loop pass, so the time appears right away
     * rather than a second later.
     */
    private void startTimer() {
        handler.postDelayed(timer, 0);
    }


    /**
     * The countdown is stopped in onPause, so this restarts it when the countdown layout is
     * showing. time is not reloaded from storage, so time spent paused is not subtracted.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (not_open_rl.isShown())
            setNotOpen();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the countdown while the screen is not in the foreground. A reveal that is already
        // scheduled still runs.
        handler.removeCallbacks(timer);
    }

    /**
     * Stops the cycling labels and the pending reveal so no callback touches views after
     * destruction, then stops and releases both players if they were created.
     */
    @Override
    protected void onDestroy() {

        stopAnimating(text_on1);
        stopAnimating(text_on2);
        stopAnimating(text_on3);
        stopAnimating(text_on4);

        handler.removeCallbacks(stopAnimation);

        if (mpNumber != null) {
            mpNumber.stop();
            mpNumber.release();
            mpNumber = null;
        }

        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        super.onDestroy();

    }


    @Override
    public void onBackPressed() {
        // Sets App.iCurrentActivity to 1 and calls App.closeCameraAcyivity before starting
        // CameraActivity.
        App.iCurrentActivity = 1;
        App.closeCameraAcyivity();
        startActivity(new Intent(this, CameraActivity.class)
              .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        overridePendingTransition(R.anim.enter,R.anim.exit);
        // Finishes this activity and the activities below it in the task that share its affinity.
        finishAffinity();
    }


    /**
     * Handles only the App.SURE_POPUP result. Any other request code, or a result other than
     * RESULT_OK, changes nothing.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case App.SURE_POPUP:
                if (resultCode == RESULT_OK) {
                    // Sets activity_2 to this so the class check in setGet's reply handler passes.
                    activity_2=this;
                    // Rerolls rubies to a value from 1 to 3 and uses the ruby-paid method name.
                    // The other three amounts keep their onCreate values.
                    userRubies = new Random().nextInt(3)+1;
                    method="setUserDailyLootWinningWithRubies";
                    setGet();
                }
        }
    }
}
