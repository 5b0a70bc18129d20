/*
 * Builds a bottom navigation bar from the bottom_bar layout and sizes every child as a fraction of
 * App.screenWidth and App.screenHeight. Each tab button replaces the hosting activity with its own
 * screen. All three constructors inflate the layout and then run setBottomBar, which sets up the
 * views, uses styled attribute index 0 to pick between main_button and the shooting area, and ends
 * by calling setButtons and setNotificationsVisability. The shared App.iCurrentActivity code (1
 * camera, 2 nanas grid, 3 friends, 4 notifications, 5 settings) stops the current screen from
 * being reopened and decides which tab shows a pressed drawable. One MediaPlayer plays the click
 * sound; it is released on detach and recreated on attach.
 */
package com.selrelix.nanasapp;

import activity.CameraActivity;
import activity.FriendsActivity;
import activity.NanasGridActivity;
import activity.NotificationsActivity;
import activity.SettingsActivity;

import android.content.Context;
import android.content.Intent;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Typeface;
import android.media.MediaPlayer;
import android.media.SoundPool;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;

public class BottomBar extends LinearLayout {
    public Button nanas_page_button;
    public Button friends_page_button;
    public Button notifications_page_button;
    public Button settings_button;
    public Button main_button;
    /**
     * Kept so setBottomBar can read styled attributes again after construction.
     */
    AttributeSet attrs;
    /**
     * Holds at most one TypedArray at a time; in setBottomBar every new assignment comes after
     * recycleStyledAttributes, so the previous array is returned first.
     */
    TypedArray styledAttributes;
    LinearLayout charge_ll;

    private TextView time_lbl;

    public TextView shooting_nano_button;
    private Button new_notification_img;

    /**
     * Receives the value 1 when shooting_nano_button is tapped; it stays null until setListener is
     * called, and taps are ignored while it is null.
     */
    OnComplete<Integer> complete;
    Context context;
    /**
     * Click-sound player. It is released and nulled in onDetachedFromWindow and recreated in
     * onAttachedToWindow, so it can be null and each use checks for that.
     */
    private MediaPlayer soundPlayer;
    SoundPool sp;


    public BottomBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.context = context;
        this.attrs = attrs;
        // Obtained here with defStyle, but recycled at the start of the attribute step in
        // setBottomBar, which reads the attributes again without defStyle.
        styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomBar, defStyle, 0);
        inflate(context, R.layout.bottom_bar, this);
        setBottomBar();
    }

    public BottomBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        this.attrs = attrs;
        inflate(context, R.layout.bottom_bar, this);
        setBottomBar();
    }

    public BottomBar(Context context) {
        super(context);
        this.context = context;
        inflate(context, R.layout.bottom_bar, this);
        setBottomBar();
    }

    /**
     * Registers the callback fired by shooting_nano_button; a later call replaces the earlier
     * listener.
     */
    public void setListener(OnComplete<Integer> onComplete) {
        this.complete = onComplete;
    }

    /**
     * Can run more than once: each run rebuilds the sound player, reapplies sizes and listeners,
     * and refreshes the tab drawables and the notification badge.
     */
    public void setBottomBar() {
        // Releases the player from an earlier run before a new one is created, so repeated calls
        // do not leave native players behind.
        if (soundPlayer != null)
            soundPlayer.release();
        soundPlayer = MediaPlayer.create(context, R.raw.nana_button_sound);
        try {
            soundPlayer.prepare();
        } catch (Exception e) {
        }

        time_lbl = (TextView) findViewById(R.id.time_lbl);
        charge_ll = (LinearLayout) findViewById(R.id.charge_ll);
        LinearLayout layoy_btns = (LinearLayout) findViewById(R.id.layoy_btns);
        // The button row is 13.2% of the screen height, e.g. 1920 px gives 253 px.
        LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
        layoy_btns.setLayoutParams(layoutParams2);

        charge_ll.setPadding(0, 0, 0, (int) (App.screenHeight * 0.01));
        //----------------------------------------nanas_page_button-----------------------------------------------------------
        nanas_page_button = (Button) findViewById(R.id.nanas_page_button);
        // Square tab size is 13.3% of screen width, e.g. 1080 px gives 143 px. This one params
        // object is shared with the friends button, so editing it resizes both.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.133), (int) (App.screenWidth * 0.133));
        layoutParams.setMargins((int) (App.screenWidth * 0.027), (int) (App.screenHeight * 0.016), 0, 0);
        layoutParams.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        nanas_page_button.setLayoutParams(layoutParams);

        nanas_page_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playsound();
                // Tapping the tab of the screen already shown only plays the sound. Otherwise the
                // code is updated before the new activity starts, so setButtons in that screen's
                // bar highlights this tab.
                if (App.iCurrentActivity != 2) {
                    // The bar's context must be a SuperActivity for these casts. The hosting
                    // activity is finished after the target starts; CLEAR_TOP and
                    // overridePendingTransition(0, 0) make the switch look like an in-place tab
                    // change with no animation.
                    App.iCurrentActivity = 2;
                    ((SuperActivity) context).startActivity(new Intent(context, NanasGridActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    ((SuperActivity) context).overridePendingTransition(0, 0);
                    ((SuperActivity) context).finish();
                }
            }
        });


        //----------------------------------------friends_page_button-----------------------------------------------------------
        friends_page_button = (Button) findViewById(R.id.friends_page_button);
        // Reuses the nanas button's params, so both tabs share size, left margin and gravity.
        friends_page_button.setLayoutParams(layoutParams);

        friends_page_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                playsound();
                // Same pattern as the nanas tab, using code 3 for the friends screen.
                if (App.iCurrentActivity != 3) {
                    App.iCurrentActivity = 3;
                    ((SuperActivity) context).startActivity(new Intent(context, FriendsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    ((SuperActivity) context).overridePendingTransition(0, 0);
                    ((SuperActivity) context).finish();
                }

            }
        });

        //----------------------------------------notifications_page_button-----------------------------------------------------------
        notifications_page_button = (Button) findViewById(R.id.notifications_page_button);

        // These params go on the notifaction_rl container rather than the button, with the margin
        // on the right side instead of the left.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.133), (int) (App.screenWidth * 0.133));

        layoutParams1.setMargins(0, (int) (App.screenHeight * 0.016), (int) (App.screenWidth * 0.027), 0);
        layoutParams1.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        findViewById(R.id.notifaction_rl).setLayoutParams(layoutParams1);


        // Inside the container the button spans the full width and sits on the bottom edge, so the
        // badge pinned to the top-right overlaps its corner.
        RelativeLayout.LayoutParams Params2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT,
                (int) (App.screenWidth * 0.133));
        Params2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        notifications_page_button.setLayoutParams(Params2);


        new_notification_img = (Button) findViewById(R.id.new_notification_img);
        // The badge is a square 5.4% of screen width, e.g. 58 px at 1080 px, pinned to the
        // container's top-right corner.
        RelativeLayout.LayoutParams Params21 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.054), (int) (App.screenWidth * 0.054));

        Params21.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        Params21.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        new_notification_img.setLayoutParams(Params21);

        notifications_page_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playsound();
                // Code 4 marks the notifications screen.
                if (App.iCurrentActivity != 4) {
                    App.iCurrentActivity = 4;
                    ((SuperActivity) context).startActivity(new Intent(context, NotificationsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    ((SuperActivity) context).overridePendingTransition(0, 0);
                    ((SuperActivity) context).finish();

                }
            }
        });

        //----------------------------------------settings_button-----------------------------------------------------------
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.133), (int) (App.screenWidth * 0.133));
        layoutParams3.setMargins(0, (int) (App.screenHeight * 0.016), (int) (App.screenWidth * 0.027), 0);
        layoutParams3.gravity = Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        settings_button = (Button) findViewById(R.id.settings_button);
        settings_button.setLayoutParams(layoutParams3);

        settings_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playsound();
                // Code 5 marks settings; the settings button gets its own params object, with the
                // same values as the notifications container.
                if (App.iCurrentActivity != 5) {
                    App.iCurrentActivity = 5;
                    ((SuperActivity) context).startActivity(new Intent(context, SettingsActivity.class)
                            .addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP |
                                    Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    ((SuperActivity) context).overridePendingTransition(0, 0);
                    ((SuperActivity) context).finish();
                }
            }
        });


        //----------------------------------------main_button-----------------------------------------------------------
        main_button = (Button) findViewById(R.id.main_button);
        // Width is 31.5% of screen width and height is 0.768 of that width, e.g. 1080 px gives 340
        // by 261 px. The same params are later given to shooting_rl, so whichever of the two is
        // visible fills the same slot.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.315),
                (int) (App.screenWidth * 0.315 * 0.768));
        layoutParams4.setMargins((int) (App.screenWidth * 0.026), 0, (int) (App.screenWidth * 0.026), 0);

        main_button.setLayoutParams(layoutParams4);
        // Text comes from App.moneySum; when attribute index 0 is 1, the attribute step below
        // replaces it with an empty string.
        main_button.setText(App.moneySum);

        main_button.setTextAlignment(View.TEXT_ALIGNMENT_VIEW_END);
        main_button.setTextColor(Color.parseColor("#ffcc02"));
        // Text size is set in raw pixels at 4% of screen height, e.g. 76.8 px at 1920 px.
        main_button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.04));
        main_button.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

        main_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                playsound();
                // Code 1 marks the camera screen.
                if (App.iCurrentActivity != 1) {
                    App.iCurrentActivity = 1;
                    // App.closeCameraAcyivity runs first. Unlike the tabs, this intent has no
                    // CLEAR_TOP flag, and finishAffinity closes the hosting activity together with
                    // the activities below it in the task that share its affinity.
                    App.closeCameraAcyivity();
                    ((SuperActivity) context).startActivity(new Intent(context, CameraActivity.class).
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                    ((SuperActivity) context).overridePendingTransition(0, 0);
                    ((SuperActivity) context).finishAffinity();
                }
            }
        });

        shooting_nano_button = (TextView) findViewById(R.id.shooting_nano_button);
        findViewById(R.id.shooting_rl).setLayoutParams(layoutParams4);

        shooting_nano_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Plays no sound and does not navigate; it only reports 1 to the listener set
                // through setListener.
                if (complete != null) {
                    complete.complete(1);
                }
            }
        });


        ((TextView) findViewById(R.id.time_lbl)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.019));
        ((TextView) findViewById(R.id.time_lbl)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.charging_lbl)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
        ((TextView) findViewById(R.id.charging_lbl)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

        // Releases the array obtained by the defStyle constructor before the attributes are read
        // again.
        recycleStyledAttributes();
        // Read order: index 0 decides the mode; when it is 1, index 2 is read with
        // R.attr.main_image_map as the default style attribute, then index 1 with none, each from
        // a newly obtained array.
        styledAttributes = context.obtainStyledAttributes(attrs, R.styleable.BottomBar, 0, 0);

        try {
            // Index 0 equal to 1 shows main_button and hides the shooting area; any other value
            // shows the shooting area and hides main_button.
            if (styledAttributes.getInteger(0, 0) == 1) {
                findViewById(R.id.shooting_rl).setVisibility(View.GONE);
                main_button.setVisibility(View.VISIBLE);
                recycleStyledAttributes();
                styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomBar, R.attr.main_image_map, 0);
                if (styledAttributes.getInteger(2, 0) == 1) {
                    main_button.setBackgroundResource(R.drawable.back_to_camera_button);
                } else {
                    main_button.setBackgroundResource(R.drawable.back_to_camera_button);
                }
                recycleStyledAttributes();
                styledAttributes = context.getTheme().obtainStyledAttributes(attrs, R.styleable.BottomBar, 0, 0);
                if (styledAttributes.getInteger(1, 0) == 1) {
                    main_button.setText("");
                } else {
                    main_button.setText("");
                }

            } else {
                findViewById(R.id.shooting_rl).setVisibility(View.VISIBLE);
                main_button.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            // Any exception while reading the attributes falls back to the shooting layout.
            findViewById(R.id.shooting_rl).setVisibility(View.VISIBLE);
            main_button.setVisibility(View.GONE);
        }

        // Returns the last array; because recycleStyledAttributes nulls the field, calling it
        // after an inner recycle does nothing.
        recycleStyledAttributes();

        // Runs after the views are found, so the tab drawables and the badge reflect
        // App.iCurrentActivity and the stored notification count.
        setButtons();
        setNotificationsVisability();
    }

    /**
     * Does nothing while the player is null, e.g. after detach.
     */
    protected void playsound() {
        if (soundPlayer != null)
            soundPlayer.start();
    }

    private void recycleStyledAttributes() {
        if (styledAttributes != null) {
            // The field is nulled after recycling because a TypedArray must not be recycled twice
            // or used after recycling.
            styledAttributes.recycle();
            styledAttributes = null;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Recreates the player only if detach released it; setBottomBar already creates one during
        // construction.
        if (soundPlayer == null)
            soundPlayer = MediaPlayer.create(context, R.raw.nana_button_sound);
    }

    @Override
    protected void onDetachedFromWindow() {
        // Frees the native player resources when the bar leaves the window, and nulls the field so
        // playsound skips.
        if (soundPlayer != null) {
            soundPlayer.release();
            soundPlayer = null;
        }
        super.onDetachedFromWindow();
    }


    /**
     * Returns the minutes of a label expected to look like H:MM:SS, taken between the first and
     * last colon. Example: "1:05:30" gives "05", then "5"; "0:00:12" gives "00", then "0", which
     * is raised to "1". An empty label gives "20", and other text without a colon is returned as
     * is.
     */
    public String gtetMinutes() {
        String time = time_lbl.getText().toString();
        if (time.contains(":")) {
            time = time.substring(time.indexOf(":") + 1, time.lastIndexOf(":"));
            if (time.startsWith("0")) {
                time = time.substring(1);
            }
            if (time.equals("0")) {
                time = "1";
            }
        }
        if (time.isEmpty()) {
            time = "20";
        }
        return time;
    }

    /**
     * An empty string hides the whole charge row; any other value shows the row and becomes the
     * label text.
     */
    public void updateTime(String time) {
        if (time.isEmpty()) {
            charge_ll.setVisibility(View.GONE);
        } else {
            charge_ll.setVisibility(View.VISIBLE);
        }
        time_lbl.setText(time);
    }

    public void setNotificationsVisability() {
        // The stored count is a string parsed as a long. A missing key reads as "0" and hides the
        // badge, while a non-numeric value makes parseLong throw.
        long count = Long.parseLong(App.sharedPreferences.getString("userCountNotifications", "0"));
        new_notification_img.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
    }

    /**
     * Only the tab matching App.iCurrentActivity gets its pressed drawable, and the other tabs
     * keep whatever they had. Any other code, such as 1 for the camera, sets all four tabs to
     * their normal drawables.
     */
    public void setButtons() {
        switch (App.iCurrentActivity) {
            case 2:
                nanas_page_button.setBackgroundResource(R.drawable.nanas_page_button_pressed);
                break;
            case 3:
                friends_page_button.setBackgroundResource(R.drawable.friends_page_button_pressed);
                break;
            case 4:
                notifications_page_button.setBackgroundResource(R.drawable.notifications_page_button_pressed);
                break;
            case 5:
                settings_button.setBackgroundResource(R.drawable.settings_button_pressed);
                break;

            default:
                nanas_page_button.setBackgroundResource(R.drawable.nanas_page_button);
                friends_page_button.setBackgroundResource(R.drawable.friends_page_button);
                notifications_page_button.setBackgroundResource(R.drawable.notifications_page_button);
                settings_button.setBackgroundResource(R.drawable.settings_button);

                break;
        }
    }


}
