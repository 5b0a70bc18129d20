/*
 * Runs the full-screen sequence that plays out when the user shoots at a nana, from the
 * electricity effect through an optional trivia question and the server claim to the coupon card,
 * or to an "oops" animation on failure. shootingPressed starts a one-second electricity timer and,
 * for non-trivia catches, the server claim at the same moment. Whichever of the two finishes last
 * moves the flow on: the timer leaves finishAnimation set, and the server callback leaves
 * setNanacatch set, so each side checks the other's field. Every path that ends the catch finishes
 * the host activity, and most of them first reopen CameraActivity when the catch began there.
 */
package popup;

import activity.CameraActivity;
import activity.MapMagneticActivity;
import activity.SelfieActivity;
import activity.SpoofActivity;

import android.animation.Animator;
import android.animation.Animator.AnimatorListener;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.media.MediaPlayer;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.AnimationBuilder;
import classes.Nana;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.crashlytics.android.Crashlytics;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import utils.AnimatedImageView;

import web.GetUserDetails;
import web.SetBuyElectricalCatcher;
import web.SetNanaCatch;
import web.setMagnetNanaUsing;

import static com.selrelix.nanasapp.App.isSafeX;
import static com.selrelix.nanasapp.App.isShootingProccess;
import static com.selrelix.nanasapp.App.isSpoof;
import static com.selrelix.nanasapp.App.screenHeight;
import static com.selrelix.nanasapp.App.screenWidth;
import static com.selrelix.nanasapp.App.sharedPreferences;

public class CatchView extends RelativeLayout {
    View cupon_bg;
    RelativeLayout.LayoutParams layoutParams2;
    LinearLayout.LayoutParams layoutParams;
    LinearLayout use_rubies_ll;
    TextView use_rubies_tv;
    Button save_it, make_selfie;
    SuperImageView cupon;
    BitmapDrawable ob;
    /**
     * mp is the single player for every short effect sound; each use stops and releases the
     * previous one first, so only one is ever held. mpNana is only ever stopped and released here.
     */
    MediaPlayer mp, mpNana;
    /**
     * A private Gson copy of the nana being caught, made in shootingPressed. It is set to null by
     * resetCuponAnimation and expiredAnimation, and the later callbacks check for null before
     * using it.
     */
    Nana nanaCatch;
    /**
     * finishAnimation is true once the electricity timer (or a correct trivia answer) has
     * finished; the server callback moves on by itself only when it is set. isShooting stops a
     * second shootingPressed from starting a new catch until the catch is reset or expires.
     */
    boolean finishAnimation = false, finisServer = false, isShooting = false, nanaHidden = true;
    AnimatedImageView electricity, oops_iv, nana_img2, nana_trivia_img2;
    private RelativeLayout trivia_rl, cupon_rl;
    private SuperImageView trivia_img;
    private LinearLayout trivia_btns_ll;
    private TextView btn_trivia1, btn_trivia2, btn_trivia3;
    private Button close_trivia_btn, close_cupon_btn, thief_btn, diamond_btn;
    private ImageView not_enough_iv;
    private TextView use_tv, cupun_text_tv;
    private ImageView stars;
    ImageView incorrect_img;
    private int stars_Index, electricityIndex;
    private boolean inBackground = false;
    long lastTime = 0;
    Bitmap couponImage = null;
    boolean catchNanaFinishAniomations = false;
    protected boolean finisServerOk;
    /**
     * Three-state server result: null means no answer has arrived yet, true means the claim
     * succeeded, and false means it was refused or the request failed. The electricity timer does
     * nothing more while it is still null.
     */
    Boolean setNanacatch = null;
    private MediaPlayer soundPlayer;
    private int iPlay = 0;
    int connect = 0;
    Handler handler = new Handler();
    protected int coun = 0;
    BaseActivity activityFrom;
    /**
     * Shared handler for the three trivia answer buttons. The id of the tapped button becomes "1",
     * "2" or "3" and is compared as a string with the nana's trivia answer.
     */
    private OnClickListener triviaClick = new OnClickListener() {
        @Override
        public void onClick(View v) {
            String num = "";
            switch (v.getId()) {
                case R.id.btn_trivia1:
                    num = "1";
                    break;
                case R.id.btn_trivia2:
                    num = "2";
                    break;
                case R.id.btn_trivia3:
                    num = "3";
                    break;
            }
            // A right answer starts the real catch. Wrong answers leave the trivia open so the
            // user can try again.
            if (num.equals(nanaCatch.getTriviaAnswer())) {
                trivia_rl.setVisibility(GONE);
                nana_trivia_img2.recycle();
                startCatchNana();
                // This must come after startCatchNana, because that method clears finishAnimation;
                // with the flag set, the server callback started inside startCatchNana goes
                // straight on to the coupon when it returns.
                finishAnimation = true;
                // For coupon types "100" and "200", startCatchNana sends nothing to the server.
                // The coupon opens at once, and the claim is sent later from the use-rubies
                // button.
                if (nanaCatch.getCouponType().equals("100") || nanaCatch.getCouponType().equals("200")) {
                    startCuponOperation();
                }
            } else {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                mp = MediaPlayer.create(activityFrom, R.raw.incorrect);
                mp.start();
                incorrect_img.setAlpha(1.0f);
                incorrect_img.setVisibility(VISIBLE);
                // The red "incorrect" mark stays fully visible for 2000 ms, then fades out over
                // 300 ms and is hidden at the end.
                incorrect_img.animate().alpha(0.0f).setDuration(300).setStartDelay(2000).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        incorrect_img.setVisibility(GONE);
                    }
                }).start();
            }
        }
    };

    /**
     * All three constructors inflate view_catch into this layout and cast the context to
     * BaseActivity, so the view can only be created with a BaseActivity context; any other context
     * throws ClassCastException. They then wire the children through init.
     */
    public CatchView(Context context) {
        super(context);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_catch, this, true);
        activityFrom = (BaseActivity) context;
        init();
    }

    public CatchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_catch, this, true);
        activityFrom = (BaseActivity) context;
        init();
    }

    public CatchView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        LayoutInflater li = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        li.inflate(R.layout.view_catch, this, true);
        activityFrom = (BaseActivity) context;
        init();
    }

    public Button getDiamond_btn() {
        return diamond_btn;
    }

    public void setDiamond_btn(Button diamond_btn) {
        this.diamond_btn = diamond_btn;
    }

    public Button getThief_btn() {
        return thief_btn;
    }

    public void setThief_btn(Button thief_btn) {
        this.thief_btn = thief_btn;
    }

    /**
     * Plays the button click sound, releasing whatever effect was playing on mp first.
     */
    protected void playSoundPressed() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        mp = MediaPlayer.create(activityFrom, R.raw.nana_button_sound);
        mp.start();

    }

    /**
     * Looks up every child view, sizes it as a fraction of App.screenWidth and App.screenHeight,
     * and attaches the click handlers. Panels that slide in later are parked just below the screen
     * at y = screenHeight * 0.9999 until an animation brings them up.
     */
    private void setAnimControls() {
        trivia_rl = ((RelativeLayout) findViewById(R.id.trivia_rl));
        trivia_btns_ll = ((LinearLayout) findViewById(R.id.trivia_btns_ll));
        trivia_img = ((SuperImageView) findViewById(R.id.trivia_img));
        nana_trivia_img2 = ((AnimatedImageView) findViewById(R.id.nana_trivia_img2));
        close_trivia_btn = ((Button) findViewById(R.id.sclose_trivia_btn));
        btn_trivia1 = ((TextView) findViewById(R.id.btn_trivia1));
        btn_trivia2 = ((TextView) findViewById(R.id.btn_trivia2));
        btn_trivia3 = ((TextView) findViewById(R.id.btn_trivia3));
        incorrect_img = ((ImageView) findViewById(R.id.incorrect_img));
        nana_img2 = ((AnimatedImageView) findViewById(R.id.nana_img2));
        // For a 1080 x 1920 screen the nana image gets (int)(1080 * 0.325 * 1.05) = 368 px by
        // (int)(1920 * 0.24 * 1.05) = 483 px. The same params object is then given to
        // nana_trivia_img2 as well, so both images share one size and margin.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.325 * 1.05), (int) (screenHeight * 0.24 * 1.05));
        layoutParams2.setMargins((int) (screenWidth * 0.043), 0, 0, 0);
        nana_img2.setLayoutParams(layoutParams2);
        nana_img2.setVisibility(GONE);
        nana_img2.setY((int) (screenHeight * 0.52));
        nana_trivia_img2.setLayoutParams(layoutParams2);
        nana_trivia_img2.setVisibility(GONE);
        nana_trivia_img2.setY((int) (screenHeight * 0.55));
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.325 * 1.05), (int) (screenWidth * 0.325 * 1.319 * 1.05));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cupun_text_tv = ((TextView) findViewById(R.id.cupun_text_tv));
        cupun_text_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));
        cupun_text_tv.setTypeface(Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        // The redeem text line is very short: on a 1920 px screen it is (int)(1920 * 0.696 *
        // 0.028) = 37 px high, 0.0436 of the screen height down from the top of the coupon layout.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.302), (int) (screenHeight * 0.696 * 0.028));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.leftMargin = (int) (screenWidth * 0.015);
        layoutParams2.topMargin = (int) (screenHeight * 0.0436);
        cupun_text_tv.setLayoutParams(layoutParams2);
        cupon = ((SuperImageView) findViewById(R.id.cupon));
        cupon_rl = ((RelativeLayout) findViewById(R.id.cupon_rl));
        // The 0.0545 is added in pixels, not as a fraction, so on a 1920 px screen the coupon
        // layout is (int)(1370.88 + 0.0545) = 1370 px tall. showCoupon repeats the same formula to
        // compute where the card should stop.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.7995), (int) (screenHeight * 0.714 + 0.0545));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        cupon_rl.setLayoutParams(layoutParams2);
        // Puts the coupon off-screen. showCoupon later slides it up by animating translationY.
        cupon_rl.setY((int) (screenHeight * 0.9999));
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.745), (int) (screenHeight * 0.696));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.topMargin = (int) (screenWidth * 0.109 * 0.5);
        cupon.setLayoutParams(layoutParams2);
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.745), (int) (screenHeight * 0.696));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        trivia_img.setLayoutParams(layoutParams2);
        trivia_img.setY((int) (screenHeight * 0.9999));
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.745), (int) (screenHeight * 0.225));
        layoutParams2.topMargin = (int) (screenHeight * 0.41);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        trivia_btns_ll.setLayoutParams(layoutParams2);
        // btn_trivia1 and btn_trivia2 share this params object, including its bottom margin of 2%
        // of the screen height. btn_trivia3 gets a fresh object with no margin, so no gap is left
        // below the last button.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.060));
        layoutParams.bottomMargin = (int) (screenHeight * 0.02);
        btn_trivia1.setLayoutParams(layoutParams);
        btn_trivia2.setLayoutParams(layoutParams);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.060));
        btn_trivia3.setLayoutParams(layoutParams);
        btn_trivia1.setOnClickListener(triviaClick);
        btn_trivia2.setOnClickListener(triviaClick);
        btn_trivia3.setOnClickListener(triviaClick);
        not_enough_iv = ((ImageView) findViewById(R.id.not_enough_iv));
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.756), (int) (screenWidth * 0.756 * 0.542));
        layoutParams2.topMargin = (int) (screenHeight * 0.161);
        not_enough_iv.setLayoutParams(layoutParams2);
        close_cupon_btn = ((Button) findViewById(R.id.close_cupon_btn));
        // The coupon close button is a square whose side is 10.9% of the screen width. It is the
        // height of this square that sets the card's top margin above (half of 0.109 *
        // screenWidth).
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.109), (int) (screenWidth * 0.109));
        close_cupon_btn.setLayoutParams(layoutParams2);
        close_cupon_btn.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                resetCuponAnimation();
            }
        });
        close_cupon_btn.setLayoutParams(layoutParams2);
        //Buttons
        use_rubies_ll = ((LinearLayout) findViewById(R.id.use_rubies_ll));
        use_rubies_tv = ((TextView) findViewById(R.id.use_rubies_tv));
        save_it = ((Button) findViewById(R.id.save_it));
        // close_trivia_btn, save_it and use_rubies_ll all share this one params object. A change
        // to its size or rules after this point would move all three.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.436), (int) (screenWidth * 0.436 * 0.263));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        close_trivia_btn.setLayoutParams(layoutParams2);
        save_it.setLayoutParams(layoutParams2);
        use_rubies_ll.setLayoutParams(layoutParams2);
        // The buttons start below the screen too; showCoupon and startTrivia slide them up.
        save_it.setY((int) (screenHeight * 0.9999));
        close_trivia_btn.setY((int) (screenHeight * 0.9999));
        use_rubies_ll.setY((int) (screenHeight * 0.9999));
        // Tapping use-rubies disables and hides itself right away, so the server claim can be sent
        // only once per coupon. save_it then shows in its place.
        use_rubies_ll.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                use_rubies_ll.setEnabled(false);
                use_rubies_ll.setVisibility(GONE);
                save_it.setVisibility(VISIBLE);
                // With no nanas loaded in App.nanas, no claim is sent and the catch ends with the
                // oops animation.
                if (App.nanas == null || App.nanas.size() <= 0) {
                    startOopsError();
                } else {
                    sendServerNanacatch();
                }
            }
        });
        // Leaving the trivia without answering plays the save sound and slides the trivia panel
        // off the bottom in 500 ms. Only when that slide ends does it free the sprites and the
        // camera, reopen CameraActivity when needed, and finish the activity.
        close_trivia_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }

                mp = MediaPlayer.create(activityFrom, R.raw.save_cupon_sound);
                mp.start();
                trivia_rl.animate().translationY((float) (screenHeight * 0.99)).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        getNana_img2().recycle();
                        nana_trivia_img2.recycle();
                        try {
                            if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()))
                                ((CameraActivity) activityFrom).releaseCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // CameraActivity is reopened with CLEAR_TOP when the catch ran in
                        // CameraActivity itself or when the host was started with the "fromCamera"
                        // extra. The host is finished in every case.
                        if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()) || activityFrom.getIntent().getBooleanExtra("fromCamera", false)) {
                            activityFrom.startActivity(new Intent(activityFrom, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            activityFrom.overridePendingTransition(0, 0);
                        }
                        activityFrom.finish();
                        isShootingProccess = false;
                    }
                }).setDuration(500).start();


            }
        });
        // In spoof mode, coupon types "0" and "800" hand over to SpoofActivity with "from" =
        // "camera" instead of the normal close. All other cases close the coupon through
        // resetCuponAnimation.
        save_it.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (isSpoof && (nanaCatch.getCouponType().equals("0") || nanaCatch.getCouponType().equals("800"))) {
                    getNana_img2().recycle();
                    nana_trivia_img2.recycle();
                    activityFrom.startActivity(new Intent(activityFrom, SpoofActivity.class).putExtra("from", "camera"));
                    activityFrom.overridePendingTransition(com.selrelix.library.R.anim.push_up, com.selrelix.library.R.anim.push_down);
                    isShootingProccess = false;
                    activityFrom.finish();
                } else {
                    resetCuponAnimation();
                }
            }
        });
        make_selfie = ((Button) findViewById(R.id.make_selfie));
        layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.436), (int) (screenWidth * 0.436 * 0.263));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        make_selfie.setLayoutParams(layoutParams2);
        make_selfie.setY((int) (screenHeight * 0.9999));
        // Outside the spoof branch, a selfie frees the sprites and camera, then opens
        // SelfieActivity with the caught nana. It also passes fromMap, which is true only when the
        // host is MapMagneticActivity.
        make_selfie.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (isSpoof && (nanaCatch.getCouponType().equals("0") || nanaCatch.getCouponType().equals("800"))) {
                    getNana_img2().recycle();
                    nana_trivia_img2.recycle();
                    activityFrom.startActivity(new Intent(activityFrom, SpoofActivity.class).putExtra("from", "camera"));
                    activityFrom.overridePendingTransition(com.selrelix.library.R.anim.push_up, com.selrelix.library.R.anim.push_down);
                    isShootingProccess = false;
                    activityFrom.finish();
                } else {
                    playSoundPressed();
                    getNana_img2().recycle();
                    nana_trivia_img2.recycle();
                    try {
                        if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()))
                            ((CameraActivity) activityFrom).releaseCamera();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The camera must be released before SelfieActivity starts, since that
                    // activity will use it.
                    activityFrom.startActivity(new Intent(activityFrom, SelfieActivity.class).putExtra("nana", nanaCatch).putExtra("fromMap", activityFrom.getClass().getName().equals(MapMagneticActivity.class.getName())));
                    activityFrom.overridePendingTransition(R.anim.rotate_out, R.anim.rotate_in);
                    activityFrom.finish();
                    isShootingProccess = false;
                }
            }
        });
        close_trivia_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));
        save_it.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));
        close_trivia_btn.setTypeface(Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        save_it.setTypeface(Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        use_rubies_tv.setTypeface(Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.use_tv)).setTypeface(Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        use_rubies_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));
        ((TextView) findViewById(R.id.use_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));
        make_selfie.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));
        make_selfie.setTypeface(Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        // The stars, electricity and oops views are only looked up here. Their sizes come from the
        // layout XML.
        stars = ((ImageView) findViewById(R.id.stars));
        electricity = ((AnimatedImageView) findViewById(R.id.electricity));
        AnimatedImageView oopsView = (AnimatedImageView) findViewById(R.id.oops_iv);
        oops_iv = oopsView;
    }

    /**
     * use_tv and cupon_bg have to be found before setAnimControls runs, because the handlers wired
     * there use these fields.
     */
    private void init() {
        use_tv = ((TextView) findViewById(R.id.use_tv));
        cupon_bg = findViewById(R.id.cupon_bg);
        // swallows touches so they do not reach the views behind the coupon
        cupon_bg.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View arg0) {

            }
        });
        setAnimControls();
    }

    /**
     * Moves a successful claim on to the coupon. On MapMagneticActivity a second request first
     * marks a magnet as used; on any other host the coupon opens straight away. Both finisServer
     * flags are set true on entry.
     */
    protected void startCuponOperation() {
        finisServerOk = true;
        finisServer = true;
        Crashlytics.log("Catch View start startcuponoperation  App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
        Crashlytics.log("Catch View start startcuponoperation  App.isShootingProccess=" + App.isShootingProccess);
        if (activityFrom.getClass().getName().equals(MapMagneticActivity.class.getName())) {
            activityFrom.displayLoading(-1);
            new WebExecutor(activityFrom, new setMagnetNanaUsing(), new OnComplete<String>() {
                @Override
                public void complete(String result) {
                    // A reply is acted on only when the activity's getBaseActivity() is of the
                    // same class as the host; otherwise it is dropped without showing anything.
                    if (activityFrom.getBaseActivity().getClass().getName().equals(activityFrom.getClass().getName())) {
                        activityFrom.dissmissProgress();
                        FirebaseAnalytics.getInstance(activityFrom).logEvent("Magnet_Nana_Using", null);
                        if (result.equals("true")) {
                            try {
                                // The magnet count is kept as a string preference, default "1",
                                // and is lowered by one for every coupon type except "1200". If
                                // the stored value is not a number, parseInt throws and the catch
                                // block skips openCupon.
                                if (!nanaCatch.getCouponType().equals("1200")) {
                                    int count = Integer.parseInt(sharedPreferences.getString("userMagnets", "1"));
                                    sharedPreferences.edit().putString("userMagnets", (count - 1) + "").commit();
                                }
                                // The user details refresh runs in the background and its result
                                // is ignored; the coupon opens without waiting for it.
                                new WebExecutor(activityFrom, new GetUserDetails(), new OnComplete<Boolean>() {
                                    @Override
                                    public void complete(Boolean result) {
                                    }
                                }).showProgress(false).execute();
                                openCupon();
                            } catch (Exception e) {
                            }
                        } else {
                            // Any reply other than the exact string "true" is shown to the user as
                            // a toast and ends the catch with the oops animation.
                            activityFrom.showToast(result);
                            expiredAnimation();
                        }
                    }
                }
            }).showProgress(false).onError(new OnError() {
                @Override
                public void error(String e) {
                    activityFrom.dissmissProgress();
                    expiredAnimation();
                }
            }).execute();
        } else {
            openCupon();
        }
    }

    /**
     * Releases both sound players and clears the coupon, trivia, electricity and oops images. The
     * view should not be reused afterwards.
     */
    public void destroy() {
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        if (mpNana != null) {
            mpNana.stop();
            mpNana.release();
            mpNana = null;
        }
        cupon.clean();
        trivia_img.clean();
        electricity.recycle();
        oops_iv.recycle();
    }

    /**
     * Runs on the UI thread because it can be called from a network callback. The coupon is shown
     * only when finishAnimation is already set; otherwise only nanaHidden is changed.
     */
    private void openCupon() {
        activityFrom.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (nanaCatch == null) {
                    startOopsError();
                } else {
                    Crashlytics.log("Catch View startcuponoperation  App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
                    Crashlytics.log("Catch View startcuponoperation  App.isShootingProccess=" + App.isShootingProccess);
                    Crashlytics.log("Catch View startcuponoperation  nanaCatch==null" + (nanaCatch == null ? "null" : nanaCatch.getID()));
                    if (finishAnimation)
                        showCoupon();
                    nanaHidden = true;
                    if (nanaCatch == null) {
                        return;
                    }
                }
            }
        });
    }

    /**
     * Shows the generic oops animation. mp must be released here because replaceImagesOOps assigns
     * a new player to mp without stopping the old one.
     */
    private void startOopsError() {
        oops_iv.setVisibility(View.VISIBLE);
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }
        replaceImagesOOps(0);
    }

    /**
     * Closes the coupon and ends the catch: everything slides down by screenHeight over 500 ms,
     * and the end handler of the coupon slide does the teardown. Any exception thrown while
     * setting this up is only printed.
     */
    protected void resetCuponAnimation() {
        try {
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }

            mp = MediaPlayer.create(activityFrom, R.raw.save_cupon_sound);
            mp.start();
            cupon_bg.setVisibility(GONE);
            // A listener set on a ViewPropertyAnimator stays attached for every later animation of
            // that view. That is why the end handler clears it first, so the next slide of
            // cupon_rl does not run this teardown again.
            cupon_rl.animate().translationY(screenHeight).setDuration(500).setListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        cupon_rl.animate().setListener(null);
                        nanaHidden = true;
                        isShooting = false;
                        cupon_rl.setY((int) (screenHeight * 0.9999));
                        save_it.setY((int) (screenHeight * 0.9999));
                        use_rubies_ll.setY((int) (screenHeight * 0.9999));
                        make_selfie.setY((int) (screenHeight * 0.9999));
                        nana_img2.setY((int) (screenHeight * 0.52));
                        nana_img2.setVisibility(GONE);
                        close_cupon_btn.setVisibility(GONE);
                        not_enough_iv.setVisibility(GONE);
                        Crashlytics.log("resetCuponAnimation nanaCatch = null");
                        // nanaCatch is null from here on, and openCupon and showCoupon check for
                        // that.
                        nanaCatch = null;
                        getNana_img2().recycle();
                        nana_trivia_img2.recycle();
                        try {
                            if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()))
                                ((CameraActivity) activityFrom).releaseCamera();
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        // Same exit rule as closing the trivia: reopen CameraActivity when the
                        // catch came from the camera, then finish the host and clear
                        // App.isShootingProccess.
                        if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()) || activityFrom.getIntent().getBooleanExtra("fromCamera", false)) {
                            activityFrom.startActivity(new Intent(activityFrom, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                            activityFrom.overridePendingTransition(0, 0);
                        }
                        activityFrom.finish();
                        isShootingProccess = false;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            save_it.animate().translationY(screenHeight).setDuration(500).start();
            use_rubies_ll.animate().translationY(screenHeight).setDuration(500).start();
            make_selfie.animate().translationY(screenHeight).setDuration(500).start();
            nana_img2.animate().translationY(screenHeight).setDuration(500).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Entry point for a shot. The view is always made visible, but a new catch starts only when
     * none is in progress, and the electricity and the rest run only when App.isSafeX is set. When
     * isSafeX is false, isShooting stays true and later presses do nothing.
     */
    public void shootingPressed(Nana nana) {
        setVisibility(View.VISIBLE);
        if (!isShooting) {
            nanaCatch = new Nana();
            // Round-tripping through Gson gives nanaCatch its own Nana object, so clearing or
            // changing it here never touches the caller's instance.
            String JsonPlans = new Gson().toJson(nana, new TypeToken<Nana>() {
            }.getType());
            nanaCatch = new Gson().fromJson(JsonPlans, new TypeToken<Nana>() {
            }.getType());
            isShooting = true;
            if (isSafeX) {
                isShooting = true;
                App.isShootingProccess = true;
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                if (mpNana != null) {
                    mpNana.stop();
                    mpNana.release();
                    mpNana = null;
                }
                // electricityIndex is not read anywhere in this class.
                electricityIndex = -1;

                electricity.setVisibility(VISIBLE);

                replaceImagesElectricity(0);
                mp = MediaPlayer.create(activityFrom, R.raw.electricity_sound);
                mp.start();
                // A trivia answer of "0" means there is no question, so the catch and the server
                // claim start now. They run alongside the one-second electricity timer. With a
                // question, they wait for triviaClick.
                if (nanaCatch.getTriviaAnswer().equals("0"))
                    startCatchNana();

            }
        }
    }

    /**
     * Begins the real catch: the window is blocked from touches and finishAnimation is cleared, so
     * the coupon waits for the electricity timer. For every coupon type except "100" and "200" the
     * server claim is sent at once.
     */
    private void startCatchNana() {
        // Blocks touches on the whole activity window while the catch plays out. They come back in
        // showCoupon when the stars animation ends, in expiredAnimation, or in onBackPressed. A
        // path that reaches none of these leaves the screen unable to take touches.
        activityFrom.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE, WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        finishAnimation = false;
        catchNanaFinishAniomations = true;
        if(!nanaCatch.getCouponType().equals("100") && !nanaCatch.getCouponType().equals("200"))
            sendServerNanacatch();
        // These resets run after sendServerNanacatch returns. Its reply arrives later on a
        // callback, so they cannot overwrite anything it sets.
        finisServer = false;
        finisServerOk = false;
    }

    /**
     * Shows the trivia panel: the question image slides in to 12.8% of the screen height over 500
     * ms, then the nana sprite starts beside it. The close button rises at the same time.
     */
    private void startTrivia() {
        trivia_rl.setVisibility(VISIBLE);
        if (mp != null) {
            mp.stop();
            mp.release();
            mp = null;
        }

        mp = MediaPlayer.create(activityFrom, R.raw.cupon_sound);
        mp.start();
        trivia_img.setImageUrl(nanaCatch.getTriviaImageFile());
        trivia_img.animate().translationY((int) (screenHeight * 0.128)).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                nana_trivia_img2.setVisibility(VISIBLE);
                try {
                    Crashlytics.log("Catch View trivia start onAnimationEnd save_it App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
                    Crashlytics.log("Catch View trivia start onAnimationEnd save_it  App.isShootingProccess=" + App.isShootingProccess);
                    Crashlytics.log("Catch View trivia start onAnimationEnd save_it  nanaCatch=" + (nanaCatch == null ? "null" : nanaCatch.getID()));
                    // The nana sprite is read from the app storage folder as
                    // animationFiles/nana_<typeID>_1.png. If that file is missing, a fixed
                    // fallback string is passed to load instead. Any failure here leaves the
                    // trivia without the sprite.
                    String imageName = StorageUtils.getAppDir() + "/animationFiles/nana_" + nanaCatch.getTypeID() + "_1.png";
                    if (!new File(imageName).exists()) {
                        imageName = "2130837817";
                    }

                    Crashlytics.log("start nana trivia");
                    nana_trivia_img2.start(new AnimationBuilder().from(activityFrom).frameCount(1).frameSpeed(30).columsCount(8).RowsCount(6).load(imageName).loopEnable(false).build());
                } catch (Exception e) {
                }
            }
        }).start();
        // A ViewPropertyAnimator starts on its own at the next frame, so neither this slide nor
        // the bounce chained after it needs a start() call. The button first rises to 74% of the
        // screen height and then settles at 78.5% over 150 ms.
        close_trivia_btn.animate().translationY((int) (screenHeight * 0.74)).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                close_trivia_btn.animate().translationY((int) (screenHeight * 0.785)).setDuration(150).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                    }
                });
            }
        });
    }


    /**
     * Sends the catch claim. In spoof mode it is sent only for coupon types "0" and "800"; for any
     * other type nothing is sent, and the electricity timer moves the user to SpoofActivity
     * instead. The reply is stored in setNanacatch and setNanacatchreason and then sent on to the
     * coupon, the charge popup or the oops animation.
     */
    private void sendServerNanacatch() {
        if (!isSpoof || nanaCatch.getCouponType().equals("0") || nanaCatch.getCouponType().equals("800")) {
            setNanacatch = null;
            // Both result fields are cleared before the request, so the electricity timer sees
            // null (no answer yet) until this reply arrives.
            setNanacatchreason = "";
            activityFrom.displayLoading(-1);
            Crashlytics.log("Catch View start sendServerNanacatch  App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
            Crashlytics.log("Catch View start sendServerNanacatch  App.isShootingProccess=" + App.isShootingProccess);
            // The action name comes from the coupon type: for example "800" gives
            // "setTutorialNanaCatch", "100" or "200" gives "setCrazyNanaCatch", "1200" gives
            // "setMagnetNanaCatch", and any unlisted type gives "setNanaCatch". The spoof argument
            // is "true" only in spoof mode with type "0".
            new WebExecutor(activityFrom, new SetNanaCatch(nanaCatch.getCouponType(), nanaCatch.getID(), nanaCatch.getLatitude(), nanaCatch.getLongitude(), nanaCatch.getCouponType().equals("800") ? "setTutorialNanaCatch" : (nanaCatch.getCouponType().equals("100") || nanaCatch.getCouponType().equals("200")) ? "setCrazyNanaCatch" :
                    (nanaCatch.getCouponType().equals("300")) ? "setCollectingRubisNanaCatch" :
                            (nanaCatch.getCouponType().equals("400")) ? "setThiefNanaCatch" :
                                    (nanaCatch.getCouponType().equals("500")) ? "setElectricalNanaCatch" :
                                            (nanaCatch.getCouponType().equals("700")) ? "setNastyNanaCatch" :
                                                    (nanaCatch.getCouponType().equals("900")) ? "setShieldNanaCatch" :
                                                            (nanaCatch.getCouponType().equals("1000")) ? "setTreasureChestNanaCatch" : (nanaCatch.getCouponType().equals("1100")) ? "setSparkyNanaCatch" : (nanaCatch.getCouponType().equals("1200")) ? "setMagnetNanaCatch" : (nanaCatch.getCouponType().equals("1300")) ? "setBatteryNanaCatch" : (nanaCatch.getCouponType().equals("1400")) ? "setStuckNanaCatch" : "setNanaCatch", isSpoof && nanaCatch.getCouponType().equals("0") ? "true" : "false", FirebaseAnalytics.getInstance(activityFrom)), new OnComplete<String>() {
                @Override
                public void complete(String arg0) {
                    if (activityFrom.getBaseActivity().getClass().getName().equals(activityFrom.getClass().getName())) {
                        // Only the exact reply "true" counts as success. Any other text is a
                        // refusal, and its wording picks what happens next.
                        setNanacatch = (arg0.equals("true")) ? true : false;
                        setNanacatchreason = arg0;
                        Crashlytics.log("Catch View sendServerNanacatch  setNanacatch=" + setNanacatch + " setNanacatchreason" + setNanacatchreason);
                        activityFrom.dissmissProgress();
                        // A refusal for lack of an electrical catcher opens the charge popup, and
                        // that popup ends the activity when it closes.
                        if (!setNanacatch && arg0.equals("no electrical catcher")) {
                            showChargePopup(true);
                        } else if (setNanacatchreason.equals("already caught nana associated with this campaign")) {
                            expiredAnimation();
                        } else {
                            if (nanaCatch != null){
                                try {


                                    Crashlytics.log("Catch View sendServerNanacatch  nanaCatch.getCouponType()=" + nanaCatch.getCouponType());
                                    Crashlytics.log("Catch View sendServerNanacatch  App.isShootingProccess=" + App.isShootingProccess);
                                    // Types "100" and "200" get here only from the use-rubies
                                    // button, with the coupon already open. Success shows close
                                    // and selfie and counts the price down on diamond_btn; failure
                                    // closes the coupon and plays oops.
                                    if (nanaCatch.getCouponType().equals("100") || nanaCatch.getCouponType().equals("200")) {
                                        if (!setNanacatch) {
                                            resetCuponAnimation();

                                            oops_iv.setVisibility(View.VISIBLE);
                                            if (mp != null) {
                                                mp.stop();
                                                mp.release();
                                                mp = null;
                                            }
                                            replaceImagesOOps(0);

                                        } else {
                                            close_cupon_btn.setVisibility(View.VISIBLE);
                                            make_selfie.setEnabled(true);
                                            make_selfie.setVisibility(VISIBLE);
                                            use_rubies_ll.setEnabled(false);
                                            // Long.parseLong throws if the price is not a number;
                                            // the catch below then just prints the error.
                                            subnumberAnimation(1, Long.parseLong(nanaCatch.getCouponRubiesPrice()));

                                        }
                                    } else if (finishAnimation) {
                                        if (setNanacatch)
                                            startCuponOperation();
                                        else
                                            expiredAnimation();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }).showProgress(false).onError(new OnError() {
                @Override
                public void error(String arg0) {
                    activityFrom.dissmissProgress();
                    setNanacatch = false;
                    if (finishAnimation)
                        expiredAnimation();
                }

            }).execute();
        }
    }

    /**
     * Counts the label up from "-numStart", one step every 10 ms, by posting itself to a new
     * Handler, so the call stack does not grow. With l = 3 the label shows -1, -2, -3 and -4, then
     * the stored rubies balance minus 3 in short number format.
     */
    private void subnumberAnimation(final int numStart, final long l) {
        diamond_btn.setText("-" + numStart);
        (new Handler()).postDelayed(new Runnable() {
            @Override
            public void run() {
                if (numStart <= l) {
                    subnumberAnimation(numStart + 1, l);
                } else {
                    Long num = Long.parseLong(sharedPreferences.getString("userRubies", "0"));
                    num = num - l;
                    diamond_btn.setText(App.getShortNumberFormat(num + ""));

                }
            }
        }, 10);
    }

    /**
     * The raw server reply from the last claim, or "" while one is pending. It picks the charge
     * popup and the special oops sprite.
     */
    String setNanacatchreason;

    /**
     * Plays the looping electricity sprite for one second, then moves the catch on. The index
     * argument is not used.
     */
    private void replaceImagesElectricity(int index) {
        try {
            Crashlytics.log("start electricity");
            // The electricity sprite is a 4 x 1 sheet of four frames at speed 30, loaded from a
            // fixed resource string, and it loops until the timer below stops it.
            electricity.start(new AnimationBuilder().from(activityFrom).frameCount(4).frameSpeed(30).columsCount(4).RowsCount(1).load("2130837849").loopEnable(true).build());
            electricity.setVisibility(VISIBLE);
        } catch (Exception e) {
            e.printStackTrace();
        }
        (new Handler()).postDelayed(new Runnable() {

            @Override
            public void run() {
                try {
                    electricity.stop();
                    electricity.setVisibility(GONE);
                    electricity.recycle();
                    // In spoof mode, only coupon types "0" and "800" go on. Every other type sends
                    // the user to SpoofActivity with "from" = "camera", because
                    // sendServerNanacatch sent no claim for it.
                    if (isSpoof && !nanaCatch.getCouponType().equals("0") && !nanaCatch.getCouponType().equals("800")) {
                        isShootingProccess = false;
                        activityFrom.startActivity(new Intent(activityFrom, SpoofActivity.class).putExtra("from", "camera"));
                        activityFrom.finish();
                        return;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                // Set before anything else is checked, so a server reply that arrives later knows
                // it may go on by itself.
                finishAnimation = true;
                try {
                    if (nanaCatch != null) {
                        if (!nanaCatch.getTriviaAnswer().equals("0"))
                            startTrivia();
                        else {
                            // Types "100" and "200" need no server answer before the coupon opens,
                            // so they count as approved here.
                            if(nanaCatch.getCouponType().equals("100") || nanaCatch.getCouponType().equals("200"))
                            setNanacatch = true;
                            // If setNanacatch is still null, the claim is in flight, and its
                            // callback will open the coupon or expire the catch, because
                            // finishAnimation is now true.
                            if (setNanacatch != null) {

                                if (setNanacatch) {
                                    startCuponOperation();
                                } else {
                                    if(setNanacatchreason.equals("no electrical catcher"))
                                        showChargePopup(true);
                                    else{
                                        finisServer = true;
                                        expiredAnimation();
                                    }
                                }
                            }
                        }
                    }
                } catch (Exception e) {

                }
            }
        }, 1000);
    }


    /**
     * Plays the failure animation and ends the catch. Any open coupon slides away, the oops sprite
     * plays with a sound, and after 2500 ms the host is torn down the same way as
     * resetCuponAnimation, except that nanaCatch is not cleared. Callers must release mp first.
     */
    private void replaceImagesOOps(int index) {
        try {
            cupon_bg.setVisibility(GONE);
            // Slides the coupon and its buttons off-screen, just as resetCuponAnimation does. This
            // end handler only puts the views back and does not finish the activity; the timer
            // below does that.
            cupon_rl.animate().translationY(screenHeight).setDuration(500).setListener(new AnimatorListener() {

                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {
                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    try {
                        cupon_rl.animate().setListener(null);
                        cupon_rl.setY((int) (screenHeight * 0.9999));
                        save_it.setY((int) (screenHeight * 0.9999));
                        use_rubies_ll.setY((int) (screenHeight * 0.9999));
                        make_selfie.setY((int) (screenHeight * 0.9999));
                        nana_img2.setY((int) (screenHeight * 0.52));
                        nana_img2.setVisibility(GONE);
                        close_cupon_btn.setVisibility(GONE);
                        not_enough_iv.setVisibility(GONE);
                        Crashlytics.log("resetCuponAnimation nanaCatch = null");

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                }
            });
            save_it.animate().translationY(screenHeight).setDuration(500).start();
            use_rubies_ll.animate().translationY(screenHeight).setDuration(500).start();
            make_selfie.animate().translationY(screenHeight).setDuration(500).start();
            nana_img2.animate().translationY(screenHeight).setDuration(500).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
        Crashlytics.log(" replaceImagesOOps Start setNanacatchreason = " + setNanacatchreason);
        // The default is the generic oops sheet with 19 frames. The "already caught nana
        // associated with this campaign" reply picks a second sheet with 20 frames; both are laid
        // out on a 5 x 4 grid.
        int number = R.drawable.opps;
        int number2 = 19;
        if (setNanacatchreason != null && setNanacatchreason.equals("already caught nana associated with this campaign")) {
            number = R.drawable.opps_nike_sprite;
            number2 = 20;
        }
        // The drawable id is passed to the builder's load as a decimal string, as it is for the
        // other sprites.
        oops_iv.start(new AnimationBuilder().from(activityFrom).frameCount(number2).frameSpeed(30).columsCount(5).RowsCount(4).load(number + "").loopEnable(false).build());
        mp = MediaPlayer.create(activityFrom, R.raw.oops_sound);
        mp.start();

        (new Handler()).postDelayed(new Runnable() {

            // Runs 2500 ms after the sprite starts: it stops and frees the oops sprite, releases
            // the camera, reopens CameraActivity when needed, and finishes the host.
            @Override
            public void run() {
                oops_iv.stop();
                oops_iv.setVisibility(GONE);
                oops_iv.recycle();
                try {
                    if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()))
                        ((CameraActivity) activityFrom).releaseCamera();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()) || activityFrom.getIntent().getBooleanExtra("fromCamera", false)) {
                    activityFrom.startActivity(new Intent(activityFrom, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    activityFrom.overridePendingTransition(0, 0);
                }
                getNana_img2().recycle();
                nana_trivia_img2.recycle();
                activityFrom.finish();
                isShootingProccess = false;
            }
        }, 2500);
        // Logs device memory figures as a crash-report breadcrumb at the end of this heavy sprite
        // load.
        Crashlytics.log(" replaceImagesOOps Finish DeviceMemoryClass: " + AndroidUtils.getDeviceMemoryClass() + " DeviceMemoryFree: " + AndroidUtils.getDeviceMemoryFree() + " DeviceMemoryMaxHeap: " + AndroidUtils.getDeviceMemoryMaxHeap() + " CurrentFreeInHeap/CurrentTotalHeap " + AndroidUtils.getDeviceMemoryCurrentFreeInHeap() + "/" + AndroidUtils.getDeviceMemoryCurrentTotalHeap());
    }


    /**
     * Ends a refused or failed catch. Touches are allowed again first, since startCatchNana may
     * have blocked them. The server flags are cleared, nanaCatch is dropped and isShooting is
     * cleared, and the oops animation then runs on the UI thread.
     */
    private void expiredAnimation() {
        activityFrom.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        finisServer = false;
        finisServerOk = false;
        Crashlytics.log("expiredAnimation nanaCatch = null");
        nanaCatch = null;
        nanaHidden = true;
        isShooting = false;
        activityFrom.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                oops_iv.setVisibility(VISIBLE);
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                replaceImagesOOps(0);

            }
        });
    }

    /**
     * Opens the coupon: it slides the coupon card and buttons in, picks the
     * buttons for the coupon type, and flies the stars up. Any exception skips the rest of the
     * setup.
     */
    public void showCoupon() {
        try {
            if (nanaCatch != null) {
                Crashlytics.log("Catch View start showCoupon App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
                Crashlytics.log("Catch View start showCoupon  App.isShootingProccess=" + App.isShootingProccess);
                Crashlytics.log("Catch View start showCoupon  nanaCatch=" + (nanaCatch == null ? "null" : nanaCatch.getID()));
                finisServer = false;
                finisServerOk = false;
                if (mp != null) {
                    mp.stop();
                    mp.release();
                    mp = null;
                }
                mp = MediaPlayer.create(activityFrom, R.raw.cupon_sound);
                mp.start();
                cupon_bg.setVisibility(VISIBLE);
                cupon_rl.setVisibility(VISIBLE);
                cupun_text_tv.setText(nanaCatch.getRedeemText() == null ? "" : nanaCatch.getRedeemText());
                make_selfie.setVisibility(VISIBLE);
                close_cupon_btn.setVisibility(GONE);
                not_enough_iv.setVisibility(GONE);
                make_selfie.setEnabled(true);
                use_rubies_ll.setEnabled(true);
                use_rubies_tv.setTextColor(0xffffffff);
                use_tv.setTextColor(Color.parseColor("#ffcc02"));
                make_selfie.setAlpha(1.0f);
                // For types "100" and "200" the coupon costs rubies. The use-rubies button
                // replaces save_it, and the selfie button stays hidden until the claim succeeds.
                if (nanaCatch.getCouponType().equals("100") || nanaCatch.getCouponType().equals("200")) {
                    use_rubies_tv.setText(nanaCatch.getCouponRubiesPrice());
                    use_tv.setVisibility(VISIBLE);
                    use_rubies_ll.setVisibility(VISIBLE);
                    save_it.setVisibility(GONE);
                    make_selfie.setEnabled(false);
                    make_selfie.setVisibility(View.INVISIBLE);
                    close_cupon_btn.setVisibility(VISIBLE);
                    long nanaRubiesPrice = Long.parseLong(nanaCatch.getCouponRubiesPrice());
                    long userRubiesPrice = Long.parseLong(sharedPreferences.getString("userRubies", "0"));
                    // The price is compared with the "userRubies" preference. For example, a price
                    // of 50 with 40 stored turns the button off, colours the price red, disables
                    // the button and shows the "not enough" image; the close button is the only
                    // way out.
                    if (nanaRubiesPrice <= userRubiesPrice) {
                        use_rubies_ll.setBackgroundResource(R.drawable.use_rubis_button_on);
                    } else {
                        use_rubies_ll.setBackgroundResource(R.drawable.use_rubis_button_off);
                        close_cupon_btn.setVisibility(VISIBLE);
                        use_rubies_tv.setTextColor(Color.RED);
                        use_tv.setTextColor(0xffffffff);
                        make_selfie.setAlpha(0.5f);
                        use_rubies_ll.setEnabled(false);
                        not_enough_iv.setVisibility(VISIBLE);
                    }
                } else {
                    // Types "600", "700", "1100" and "1400" label save_it "close" instead of "save
                    // it". The button does the same thing in both cases.
                    if (nanaCatch.getCouponType().equals("600") || nanaCatch.getCouponType().equals("700") || nanaCatch.getCouponType().equals("1100") || nanaCatch.getCouponType().equals("1400")) {
                        save_it.setText(getResources().getString(R.string.close));
                    } else {

                        save_it.setText(getResources().getString(com.selrelix.nanasapp.R.string.save_it));
                    }
                    save_it.setVisibility(VISIBLE);
                    use_rubies_ll.setVisibility(GONE);
                }
                cupon.setImageUrl(nanaCatch.getCouponImageFile());
                // With screenHeight = 2000, cuponHeight is 1428 and startlocation is 572, so the
                // card rises to translationY 114.4 (one fifth of 572) and its bottom edge,
                // endCupon, is at 1542.4.
                int cuponHeight = (int) (screenHeight * 0.714 + 0.0545);
                int startlocation = screenHeight - cuponHeight;
                float location = (float) (startlocation - (startlocation * 0.8));
                final float endCupon = location + cuponHeight;
                cupon_rl.animate().translationY(location).setDuration(500).setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        cupon_rl.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                // The buttons rise to 9.9% of the screen height above the card's bottom edge, then
                // settle to 8.9% above it in 150 ms. With 2000 px that is 1344.4 and then 1364.4.
                final float startbtn1 = endCupon - (screenHeight * 0.099f);
                final float endbtn1 = endCupon - (screenHeight * 0.089f);
                use_rubies_ll.animate().translationY(startbtn1).setDuration(500).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        use_rubies_ll.animate().translationY(endbtn1).setDuration(150).setListener(new AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                use_rubies_ll.animate().setListener(null);
                                nana_img2.setVisibility(VISIBLE);
                                if (nanaCatch == null)
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd use_rubies_ll  nanaCatch=null!!");
                                else {
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd use_rubies_ll App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd use_rubies_ll  App.isShootingProccess=" + App.isShootingProccess);
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd use_rubies_ll  nanaCatch=" + (nanaCatch == null ? "null" : nanaCatch.getID()));
                                    Crashlytics.log("Catch View showCoupon onAnimationEnd use_rubies_ll App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
                                    Crashlytics.log("Catch View showCoupon onAnimationEnd use_rubies_ll  App.isShootingProccess=" + App.isShootingProccess);
                                    Crashlytics.log("Catch View showCoupon onAnimationEnd use_rubies_ll  nanaCatch=" + (nanaCatch == null ? "null" : nanaCatch.getID()));
                                    // Whichever of use_rubies_ll or save_it finishes its bounce
                                    // starts the nana sprite, using the same file or fallback rule
                                    // as the trivia. Only one of the two buttons is visible for
                                    // any coupon type.
                                    String imageName = StorageUtils.getAppDir() + "/animationFiles/nana_" + nanaCatch.getTypeID() + "_1.png";
                                    if (!new File(imageName).exists()) {
                                        imageName = "2130837817";
                                    }
                                    nana_img2.start(new AnimationBuilder().from(activityFrom).frameCount(1).frameSpeed(30).columsCount(8).RowsCount(6).load(imageName).loopEnable(false).build());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }
                }).start();
                save_it.animate().translationY(startbtn1).setDuration(500).setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        save_it.animate().translationY(endbtn1).setDuration(150).setListener(new AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                save_it.animate().setListener(null);
                                nana_img2.setVisibility(VISIBLE);
                                if (nanaCatch == null)
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd save_it  nanaCatch=null!!");
                                else {
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd save_it App.nanas=" + (App.nanas == null ? "null" : App.nanas.size() + ""));
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd save_it  App.isShootingProccess=" + App.isShootingProccess);
                                    Crashlytics.log("Catch View showCoupon start onAnimationEnd save_it  nanaCatch=" + (nanaCatch == null ? "null" : nanaCatch.getID()));
                                    String imageName = StorageUtils.getAppDir() + "/animationFiles/nana_" + nanaCatch.getTypeID() + "_1.png";
                                    if (!new File(imageName).exists()) {
                                        imageName = "2130837817";
                                    }

                                    nana_img2.start(new AnimationBuilder().from(activityFrom).frameCount(1).frameSpeed(30).columsCount(8).RowsCount(6).load(imageName).loopEnable(false).build());
                                }
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });

                // The selfie button sits 6% of the screen height below the other buttons, worked
                // out as 0.772 minus 0.712. With 2000 px it rises to 1464.4 and settles at 1484.4.
                final float startbtn2 = startbtn1 + (int) (screenHeight * 0.772) - (int) (screenHeight * 0.712);
                make_selfie.animate().translationY(startbtn2).setDuration(500).setListener(new AnimatorListener() {

                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        make_selfie.animate().setListener(null);
                        make_selfie.animate().translationY(endbtn1 + (int) (screenHeight * 0.805) - (int) (screenHeight * 0.745)).setDuration(150).setListener(new AnimatorListener() {

                            @Override
                            public void onAnimationStart(Animator animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                make_selfie.animate().setListener(null);
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {
                            }
                        });
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }
                });
                stars_Index = -1;
                stars.setTranslationY(screenHeight);
                stars.setVisibility(View.VISIBLE);
                if (stars.getBackground() == null)
                    stars.setBackgroundResource(R.drawable.stars_18);
                // The stars sweep from one screen height below to one above over 1700 ms. When
                // they finish, the window takes touches again; this is where startCatchNana's
                // block is lifted on a successful catch.
                stars.animate().translationY(-screenHeight).setDuration(1700).withEndAction(new Runnable() {
                    @Override
                    public void run() {
                        stars.setVisibility(GONE);
                        activityFrom.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
                    }
                }).start();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Set while a charge popup is showing, so a second refusal does not open another one on top.
     */
    private boolean showDialog = false;

    /**
     * Builds the "not enough electricity" dialog, which cannot be cancelled. The user can buy a
     * catcher with rubies or cancel, and both lead to onBackPressed. The dialog is built on every
     * call, but it is shown only when no charge popup is already up.
     */
    public void showChargePopup(final Boolean openActivity) {
        final Dialog dialog = new Dialog(activityFrom);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_not_enough_electric_popup);
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.73148), (int) (screenWidth * 0.73148 * 0.737974));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialog.findViewById(R.id.ll_popup).setLayoutParams(layoutParams2);
        UIUtils.applyCustomFont(dialog.findViewById(R.id.ll_popup), Typeface.createFromAsset(activityFrom.getAssets(), "fonts/nickname.otf"));
        ((TextView) dialog.findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.036));
        ((TextView) dialog.findViewById(R.id.num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.017));
        ((TextView) dialog.findViewById(R.id.cancel_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.017));
        ((TextView) dialog.findViewById(R.id.fill_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.017));
        dialog.findViewById(R.id.txt_1).setPadding(0, (int) (screenHeight * 0.18), 0, (int) (screenHeight * 0.026));
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.35), (int) (screenWidth * 0.35 * 0.224860));
        layoutParams.rightMargin = (int) (screenHeight * 0.0078431);
        layoutParams.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.save_it_ll).setLayoutParams(layoutParams);
        // The stored rubies balance is read once, when the dialog is built. Below 3 the buy button
        // is hidden.
        final int rubies = Integer.parseInt(sharedPreferences.getString("userRubies", "0"));
        dialog.findViewById(R.id.save_it_ll).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (rubies <3) {
                    onBackPressed(dialog, openActivity);
                } else {
                    activityFrom.displayLoading(-1);
                    // A buy counts as done only on the exact reply "true"; the user details are
                    // then refreshed before the dialog closes. Any other reply is shown as a toast
                    // and the dialog still closes.
                    new WebExecutor(activityFrom, new SetBuyElectricalCatcher(), new OnComplete<String>() {
                        @Override
                        public void complete(String result) {
                            if (result.equals("true")) {
                                new WebExecutor(activityFrom, new GetUserDetails(), new OnComplete() {
                                    @Override
                                    public void complete(Object result) {
                                        onBackPressed(dialog, openActivity);
                                    }
                                }).showProgress(false).execute();

                            } else {
                                activityFrom.showToast(result);
                                onBackPressed(dialog, openActivity);
                            }
                        }
                    }).showProgress(false).onError(new OnError() {

                        // On a network error only the loading indicator is removed. The dialog
                        // stays open, so the user can retry or cancel.
                        @Override
                        public void error(String arg0) {
                            activityFrom.dissmissProgress();
                        }
                    }).execute();
                }
            }
        });

        layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.35), (int) (screenWidth * 0.35 * 0.224860));
        layoutParams.rightMargin = (int) (screenHeight * 0.0078431);
        layoutParams.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.cancel_it).setLayoutParams(layoutParams);
        dialog.findViewById(R.id.cancel_it).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View arg0) {
                onBackPressed(dialog, openActivity);
            }
        });

        layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.053703), (int) (screenWidth * 0.053703 * 0.8620689655172414));
        layoutParams.rightMargin = layoutParams.leftMargin = (int) (screenHeight * 0.0078431);
        layoutParams.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.iv).setLayoutParams(layoutParams);

        if (rubies < 3) {
            dialog.findViewById(R.id.save_it_ll).setVisibility(View.GONE);
        }
        if (!dialog.isShowing() && !showDialog) {
            dialog.show();
            showDialog = true;
            if (mp != null) {
                mp.stop();
                mp.release();
                mp = null;
            }
            mp = MediaPlayer.create(activityFrom, R.raw.electrical_fail);
            mp.start();
        }

    }

    /**
     * Closes the charge dialog and ends the catch: it lets the window take touches again, clears
     * the shooting flag, and frees the sprites and camera. Navigation happens only when
     * openActivity is true, and every current caller passes true.
     */
    private void onBackPressed(Dialog dialog, boolean openActivity) {
        dialog.dismiss();
        activityFrom.dissmissProgress();
        showDialog = false;
        activityFrom.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
        App.isShootingProccess = false;
        getNana_img2().recycle();
        nana_trivia_img2.recycle();
        try {
            if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()))
                ((CameraActivity) activityFrom).releaseCamera();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // From the camera, CameraActivity is reopened. Otherwise the view is hidden before the
        // host finishes.
        if (openActivity) {
            if (activityFrom.getClass().getName().equals(CameraActivity.class.getName()) || activityFrom.getIntent().getBooleanExtra("fromCamera", false)) {
                activityFrom.startActivity(new Intent(activityFrom, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NO_ANIMATION));
                activityFrom.overridePendingTransition(0, 0);
            } else {
                setVisibility(GONE);
                activityFrom.finish();
            }
            activityFrom.finish();
        }
    }

    /**
     * Works out the minutes left in a five-minute wait that starts at the
     * "ElectricalCatcherLastTime" preference. That preference is parsed as UTC in the form
     * yyyy-MM-dd'T'HH:mm:ss. The result is the minutes part of the remaining time, padded to two
     * digits.
     */
    private String gtetMinutes() {
        String lastDate = App.sharedPreferences.getString("ElectricalCatcherLastTime", "");
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
        dateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
        Date d = null;
        try {
            // An empty or malformed value throws ParseException. d then stays null and the wait is
            // counted from the current time, so 5 minutes remain.
            d = dateFormat.parse(lastDate);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        Calendar calendar = Calendar.getInstance();
        if (d != null)
            calendar.setTime(d);
        calendar.add(Calendar.MINUTE, 5);

        Calendar calendarNow = Calendar.getInstance();
        // The "DiffFromServer" offset, in milliseconds, moves the local clock towards server time.
        // Setting the time zone afterwards does not move the instant, because diff compares epoch
        // milliseconds.
        calendarNow.add(Calendar.MILLISECOND, (int) App.sharedPreferences.getLong("DiffFromServer", 0));
        calendarNow.setTimeZone(TimeZone.getTimeZone("UTC"));

        // For example, with a last time of 12:00:00 and an adjusted now of 12:02:30, the end is
        // 12:05:00, diff is 150 s and the result is "02". Once five minutes have passed, diff and
        // the minutes are negative.
        long diff = calendar.getTime().getTime() - calendarNow.getTime().getTime();
        long diffInSec = TimeUnit.MILLISECONDS.toSeconds(diff);
        int seconds = (int) (diffInSec % 60);
        int minutes = (int) ((diffInSec / (60)) % 60);
        return minutes < 10 ? "0" + minutes : "" + minutes;
    }

    /**
     * The trivia path, the teardown paths and the selfie path all reach the coupon's nana sprite
     * through this getter to recycle it.
     */
    public AnimatedImageView getNana_img2() {
        return nana_img2;
    }
}
