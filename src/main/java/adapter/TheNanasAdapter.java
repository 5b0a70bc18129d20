/*
 * Binds a list of coupon items to expandable rows and shows the pop-ups used to redeem them.
 * getView inflates a row once and sizes every child from App.screenWidth and App.screenHeight,
 * then rebinds it for its position on every call. Binding sets the countdown or gift badge, the
 * used or gift icon, the title, the expiry text and click handlers that read the shared objects
 * list. Only the row whose item ID equals idNanaOpen is drawn expanded; the more and less buttons
 * change that field and call notifyDataSetChanged. The redeem paths mark an item redeemed locally,
 * send SetNanaRedeem through WebExecutor, store the returned flag and open one of three dialogs by
 * campaign type.
 */
package adapter;

import activity.LetsRobActivity;

import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.text.method.ScrollingMovementMethod;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.CuponObject;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

import utils.AndroidBarcodeView;
import utils.ResizeAnimation;

import web.SetNanaRedeem;

/**
 * Subclasses supply showAddress, showCupon and refreshNanas; the rest of the row logic is here.
 * The context passed in must be a BaseActivity and a SuperActivity, because the click handlers
 * cast it to both.
 */
public abstract class TheNanasAdapter extends ArrayAdapter<CuponObject>
{

    /**
     * This is the same list reference handed to the ArrayAdapter constructor. Every handler reads
     * objects.get(position) when it fires, so changes made to an item in place appear at the next
     * notifyDataSetChanged.
     */
    private List<CuponObject> objects;
    /**
     * Used to inflate rows, load assets and strings, and build dialogs. It is also cast to
     * BaseActivity and SuperActivity.
     */
    private Context context;

    /**
     * Scratch layout-param fields shared by getView and the pop-ups. setLayoutParams keeps the
     * instance it is given, so each use creates a new object before changing it, except where one
     * instance is shared on purpose.
     */
    RelativeLayout.LayoutParams layoutParams2;
    LinearLayout.LayoutParams layoutParams;
    /**
     * Height in pixels of the expandable warp_hide area. It is set only when a row is inflated and
     * is used as the distance for the open and close ResizeAnimation. It stays 0 until the first
     * inflate.
     */
    int size = 0;
    /**
     * ID of the one item whose row is drawn expanded. getView compares each item's getID() against
     * it with equals.
     */
    String idNanaOpen = "";

    /**
     * The resource id is passed only to ArrayAdapter. getView inflates R.layout.row_the_nanas
     * itself.
     */
    public TheNanasAdapter(Context context, int textViewResourceId,
                           List<CuponObject> objects)
    {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
    }

    /**
     * Lets the owner choose which row opens at the next rebind. Call notifyDataSetChanged
     * afterwards for the change to show.
     */
    public void setIdNanaOpen(String s)
    {
        idNanaOpen = s;
    }

    /**
     * Counts the shared objects list directly, so adding to or removing from that list and then
     * calling notifyDataSetChanged changes the number of rows.
     */
    @Override
    public int getCount()
    {
        return objects.size();
    }

    /**
     * Two phases. The first sizes views only when convertView is null; the second rebinds state
     * and listeners on every call, because a recycled row still holds the previous item's
     * visibility and handlers. Any state that differs between items must therefore be set in the
     * second phase on every path.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        final View rowView;

        // One-time sizing of a fresh row. All sizes are fractions of the screen size, and text
        // uses COMPLEX_UNIT_PX, so text follows screen height and ignores the user's font-scale
        // setting.
        if (convertView == null)
        {
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.row_the_nanas, null);

            // The font is loaded from assets on each inflate and passed to UIUtils.applyCustomFont
            // together with the warp_all root of the row.
            Typeface tf = Typeface.createFromAsset(context.getAssets(),
                    "fonts/nickname.otf");

            UIUtils.applyCustomFont(rowView.findViewById(com.selrelix.library.R.id.warp_all), tf);
            final RelativeLayout warp_img1 = (RelativeLayout) rowView
                    .findViewById(R.id.warp_top1);
            // The collapsed header height adds half the more button's height to warp_top. For
            // example, with screenHeight 1920: 1920*0.1311=251.71 gives 251, 1920*0.0291/2=27.94
            // gives 27, for 278 px. Each term is truncated on its own before the sum.
            rowView.findViewById(R.id.warp_top1).setLayoutParams(
                    new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1311) + (int)(App.screenHeight*0.0291 / 2)));
            // warp_top keeps the plain header height. The extra space in warp_top1 lies below it,
            // where more_btn sits at the bottom.
            rowView.findViewById(R.id.warp_top).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1311) ));
            ((TextView) rowView.findViewById(com.facebook.R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));

            final RelativeLayout warp_img = (RelativeLayout) rowView.findViewById(R.id.warp_img);
            // Square icon area, 15.5% of the screen width per side, centred vertically. The rebind
            // phase near the end of getView replaces these params depending on position.
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.155), (int) (App.screenWidth * 0.155));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins((int) (App.screenWidth * 0.0446), 0, (int) (App.screenWidth * 0.097), 0);

            rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);

            // The used or gift badge icon, a square 9.53% of the screen width. Its drawable and
            // visibility are set per item later.
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0953), (int) (App.screenWidth * 0.0953));
            layoutParams2.leftMargin = (int) (App.screenWidth * 0.03);
            rowView.findViewById(R.id.use_cupon_icon_iv).setLayoutParams(layoutParams2);

            // Countdown box in the top right. The height is 0.477 of the width, so it keeps a
            // fixed aspect ratio on any screen.
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.146), (int) (App.screenWidth * 0.146 * 0.477));
            layoutParams2.rightMargin = (int) (App.screenWidth * 0.017);
            layoutParams2.topMargin = (int) (App.screenWidth * 0.01);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            rowView.findViewById(R.id.day_rl).setLayoutParams(layoutParams2);
            ((TextView) rowView.findViewById(R.id.day_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
            ((TextView) rowView.findViewById(R.id.num_day_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));

            // Centred banner image, with height 0.359 of width. Its drawable and visibility depend
            // on gift status and the countdown.
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.683), (int) (App.screenWidth * 0.683 * 0.359));
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            rowView.findViewById(R.id.escape_img).setLayoutParams(layoutParams2);

            // The tab bar, full width and 12.1% of the screen height. Its three tab cells below
            // add up to 100.75% of the width.
            layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.121));
            rowView.findViewById(R.id.warp_btn).setLayoutParams(layoutParams2);

            final RelativeLayout warp_btn1_rl = (RelativeLayout) rowView.findViewById(R.id.warp_btn1_rl);
            // The three tab cells get slightly different widths (33.59%, 32.6% and 34.56%). The
            // heights all match the tab bar.
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.3359), (int) (App.screenHeight * 0.121));
            warp_btn1_rl.setLayoutParams(layoutParams);
            final RelativeLayout warp_btn2_rl = (RelativeLayout) rowView.findViewById(R.id.warp_btn2_rl);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.326), (int) (App.screenHeight * 0.121));
            warp_btn2_rl.setLayoutParams(layoutParams);
            final RelativeLayout warp_btn3_rl = (RelativeLayout) rowView.findViewById(R.id.warp_btn3_rl);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.3456), (int) (App.screenHeight * 0.121));
            warp_btn3_rl.setLayoutParams(layoutParams);

            // The three tab icons share a size but differ in margin and gravity: a left margin for
            // the first, horizontal centring for the second and a wider left margin for the third.
            // This places them in their uneven cells.
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1407), (int) (App.screenWidth * 0.1407));
            layoutParams.setMargins((int) (App.screenWidth * 0.064), (int) (App.screenHeight * 0.006), 0, 0);
            rowView.findViewById(R.id.icon1).setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1407), (int) (App.screenWidth * 0.1407));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            layoutParams.setMargins(0, (int) (App.screenHeight * 0.006), 0, 0);
            rowView.findViewById(R.id.icon2).setLayoutParams(layoutParams);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1407), (int) (App.screenWidth * 0.1407));
            layoutParams.setMargins((int) (App.screenWidth * 0.13), (int) (App.screenHeight * 0.006), 0, 0);
            rowView.findViewById(R.id.icon3).setLayoutParams(layoutParams);

            TextView txt1 = (TextView) rowView.findViewById(R.id.txt1);
            txt1.setPadding((int)(App.screenWidth*0.037),0,0,0);
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));

            TextView txt2 = (TextView) rowView.findViewById(R.id.txt2);
            txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));

            TextView txt3 = (TextView) rowView.findViewById(R.id.txt3);
            txt3.setPadding((int)(App.screenWidth*0.113),0,0,0);
            txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));

            LinearLayout coming_soon_ll = (LinearLayout) rowView.findViewById(R.id.coming_soon_ll);
            // One params instance is given to coming_soon_ll, redeem_ll and send_gift_ll, so all
            // three panels are the same size and sit below warp_btn. Changing this object later
            // would change all three.
            layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.2382));
            layoutParams2.addRule(RelativeLayout.BELOW, R.id.warp_btn);
            coming_soon_ll.setLayoutParams(layoutParams2);

            // These reuse the instance just built. Only one of the three panels is shown at a
            // time, chosen by the tab handlers.
            rowView.findViewById(R.id.redeem_ll).setLayoutParams(layoutParams2);
            rowView.findViewById(R.id.send_gift_ll).setLayoutParams(layoutParams2);

            // The title image keeps a 0.135 height-to-width ratio. It gets equal top and bottom
            // margins of 3.2% of the screen height.
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.928), (int) (App.screenWidth * 0.928 * 0.135));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            layoutParams.bottomMargin = layoutParams.topMargin = (int) (App.screenHeight * 0.032);
            rowView.findViewById(R.id.send_gift_tittle_img).setLayoutParams(layoutParams);

            TextView redeem_title = (TextView) rowView.findViewById(R.id.redeem_title);
            redeem_title.setPadding((int) (App.screenWidth * 0.0349), (int) (App.screenHeight * 0.02), (int) (App.screenWidth * 0.0349), (int) (App.screenHeight * 0.02));
            redeem_title.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
            redeem_title.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));
            // ScrollingMovementMethod lets the details and expiry text scroll inside the
            // fixed-height redeem panel. The touch listener below coordinates that scrolling with
            // the list.
            redeem_title.setMovementMethod(new ScrollingMovementMethod());
            redeem_title.setOnTouchListener(new OnTouchListener()
            {
                // The text overflows when lineCount*lineHeight is greater than the view height.
                // Only while dragging such text is the parent told not to intercept. Returning
                // false leaves the event to the TextView, which does the scrolling.
                public boolean onTouch(View v, MotionEvent event)
                {
                    // Keep the list from stealing the drag while the text itself can scroll
                    boolean value = ((TextView) v).getLineCount() * ((TextView) v).getLineHeight() > v.getHeight();
                    if (event.getAction() == MotionEvent.ACTION_MOVE && value)
                    {
                        v.getParent().requestDisallowInterceptTouchEvent(true);
                    } else
                    {
                        v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                    return false;
                }
            });

            // Attention icon, square at 5.92% of the width, with asymmetric side margins.
            ImageView attention_icon = (ImageView) rowView.findViewById(R.id.attention_icon);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.0592), (int) (App.screenWidth * 0.0592));
            layoutParams.setMargins((int) (App.screenWidth * 0.0349), 0, (int) (App.screenWidth * 0.0194), 0);
            attention_icon.setLayoutParams(layoutParams);

            TextView redeem_once_txt = (TextView) rowView.findViewById(R.id.redeem_once_txt);
            redeem_once_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
            redeem_once_txt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arialbd.ttf"));

            // Keeps the inflated params and changes only the top margin. The cast requires
            // rl_buttons' parent in the layout to be a LinearLayout.
            layoutParams = (LinearLayout.LayoutParams) rowView.findViewById(R.id.rl_buttons).getLayoutParams();
            layoutParams.topMargin = (int) (App.screenHeight * 0.0163);
            rowView.findViewById(R.id.rl_buttons).setLayoutParams(layoutParams);

            TextView redeem_btn = (TextView) rowView.findViewById(R.id.redeem_btn);
            redeem_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.03));
            // The redeem button is 45.6% of the width and 5.78% of the height, centred. Its label
            // and click handler are set per item in the rebind phase.
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.456), (int) (App.screenHeight * 0.0578));
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            layoutParams2.setMargins(0,0,0,0);
            redeem_btn.setLayoutParams(layoutParams2);


            TextView already_used = (TextView) rowView.findViewById(R.id.already_used_tv);
            already_used.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
            TextView already_used_crazy = (TextView) rowView.findViewById(R.id.already_used_crazy_tv);
            already_used_crazy.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
            already_used_crazy.setPadding(0,(int) (App.screenHeight * 0.104),0,0);

            // Right-aligned square button that opens the coupon through the abstract showCupon.
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.setMargins(0, 0, (int) (App.screenWidth * 0.08), 0);
            rowView.findViewById(R.id.show_cupon_btn).setLayoutParams(layoutParams2);

            TextView coming_soon_tittle = (TextView) rowView.findViewById(R.id.coming_soon_txt_title);
            coming_soon_tittle.setPadding(0,(int)(App.screenHeight * 0.0111),0,(int)(App.screenHeight * 0.01));
            coming_soon_tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.075));

            TextView coming_soon_txt = (TextView) rowView.findViewById(R.id.coming_soon_txt);
            coming_soon_txt.setPadding((int) (App.screenWidth * 0.0893), 0, (int) (App.screenWidth * 0.0893), 0);
            coming_soon_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
            coming_soon_txt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));

            TextView coming_soon_txt_heb = (TextView) rowView.findViewById(R.id.coming_soon_txt_heb);
            coming_soon_txt_heb.setPadding((int) (App.screenWidth * 0.0893), 0, (int) (App.screenWidth * 0.0893), 0);
            coming_soon_txt_heb.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
            coming_soon_txt_heb.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));

            TextView crazy_tv = (TextView) rowView.findViewById(R.id.crazy_tv);
            crazy_tv.setPadding((int) (App.screenWidth * 0.0893), 0, (int) (App.screenWidth * 0.0893), 0);
            crazy_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
            crazy_tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));

            TextView send_prize_txt = (TextView) rowView.findViewById(R.id.send_prize_txt);
            send_prize_txt.setPadding((int) (App.screenWidth * 0.0893), (int)(App.screenHeight * 0.01), (int) (App.screenWidth * 0.0893), 0);
            send_prize_txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
            send_prize_txt.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/arial.ttf"));

            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.455), (int) (App.screenWidth * 0.455 * 0.225));
            layoutParams.topMargin = (int) (App.screenHeight * 0.104);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            rowView.findViewById(R.id.btn_prize).setLayoutParams(layoutParams);

            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.455), (int) (App.screenWidth * 0.455 * 0.225));
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL;
            rowView.findViewById(R.id.send_prize_btn).setLayoutParams(layoutParams);

            ImageView more_btn = (ImageView) rowView.findViewById(R.id.more_btn);
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.1583), (int) (App.screenHeight * 0.0291));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            more_btn.setLayoutParams(layoutParams2);

            // A 4 px line at the bottom of warp_top1. Its bottom margin of half the more-button
            // height matches the collapsed header; the expanded state removes this margin.
            layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, 4);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0291 / 2));
            rowView.findViewById(R.id.v_top).setLayoutParams(layoutParams2);


            ImageView less_btn = (ImageView) rowView.findViewById(R.id.less_btn);
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.1583), (int) (App.screenHeight * 0.0291));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            less_btn.setLayoutParams(layoutParams2);

            // Changes the inflated params of crazy_ll in place. The cast requires its parent to be
            // a RelativeLayout.
            layoutParams2 = (RelativeLayout.LayoutParams) rowView.findViewById(R.id.crazy_ll).getLayoutParams();
            layoutParams2.setMargins(0, 0, 0, (int)(App.screenHeight * 0.0291 / 2));
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
            rowView.findViewById(R.id.crazy_ll).setLayoutParams(layoutParams2);


            layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, 4);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0291 / 2));
            rowView.findViewById(R.id.v_botton).setLayoutParams(layoutParams2);
            RelativeLayout warp_hide = (RelativeLayout) rowView.findViewById(R.id.warp_hide);
            // The hidden area is as tall as the tab bar plus one panel plus half the more-button
            // height. The same sum is stored in size.
            layoutParams = new LinearLayout.LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.121) + (int) (App.screenHeight * 0.2382) + (int) (App.screenHeight * 0.0291 / 2));
            warp_hide.setLayoutParams(layoutParams);

            // Same sum as the warp_hide height. With screenHeight 1920 that is 232+457+27=716 px,
            // the distance the open and close animations move. Every row computes the same value,
            // so overwriting the shared field is harmless.
            size = (int) (App.screenHeight * 0.121) + (int) (App.screenHeight * 0.2382) + (int) (App.screenHeight * 0.0291 / 2);
        } else
        {
            // A recycled row skips all sizing and keeps the params set when it was inflated. Only
            // the rebind below runs.
            rowView = convertView;
        }

        // From here on everything runs on every bind. Views are looked up again because a recycled
        // row may have belonged to another position.
        final LinearLayout coming_soon_ll = (LinearLayout) rowView
                .findViewById(R.id.coming_soon_ll);
        final LinearLayout redeem_ll = (LinearLayout) rowView
                .findViewById(R.id.redeem_ll);
        final TextView coming_soon_txt = (TextView) rowView
                .findViewById(R.id.coming_soon_txt);
        final TextView coming_soon_txt_heb = (TextView) rowView
                .findViewById(R.id.coming_soon_txt_heb);
        final TextView coming_soon_tittle = (TextView) rowView
                .findViewById(R.id.coming_soon_txt_title);

        final ImageView send_gift_tittle_img = (ImageView) rowView
                .findViewById(R.id.send_gift_tittle_img);

        final RelativeLayout layout = (RelativeLayout) rowView
                .findViewById(R.id.warp_img);
        final RelativeLayout warp_hide = (RelativeLayout) rowView
                .findViewById(R.id.warp_hide);
        final ImageView more_btn = (ImageView) rowView
                .findViewById(R.id.more_btn);
        final RelativeLayout warp_top1 = (RelativeLayout) rowView
                .findViewById(R.id.warp_top1);

        final View v_top = rowView
                .findViewById(R.id.v_top);
        final View v_botton = rowView
                .findViewById(R.id.v_botton);

        final View crazy_ll = rowView
                .findViewById(R.id.crazy_ll);

        final View general_rl = rowView
                .findViewById(R.id.general_rl);

        final ImageView less_btn = (ImageView) rowView
                .findViewById(R.id.less_btn);

        final Button prize_btn = (Button) rowView
                .findViewById(R.id.btn_prize);

        final TextView crazy_tv = (TextView) rowView
                .findViewById(R.id.crazy_tv);
        // crazy_tv always receives the item's details text, whatever the coupon type.
        crazy_tv.setText(objects.get(position).getDetails());
        final LinearLayout send_gift_ll = (LinearLayout) rowView
                .findViewById(R.id.send_gift_ll);
        // Opens LetsRobActivity for a result with the position as a string extra, isGift true and
        // the item ID. The context must be a BaseActivity for this cast.
        rowView.findViewById(R.id.send_prize_btn).setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View view)
            {
                ((BaseActivity) context).startActivityForResult(new Intent(context, LetsRobActivity.class).putExtra("index", "" + position).putExtra("isGift", true).putExtra("ID", objects.get(position).getID()), App.SURPRPRISE_INTENT);
            }
        });
        // Integer.parseInt throws NumberFormatException if the gift status is not a decimal
        // integer, which would abort the bind. Gift status 100 and 200 select special badges
        // below.
        int giftStatus = Integer.parseInt(objects.get(position).getGiftStatus());

        // Gift status 100 overrides the countdown: it shows the send_as_gift banner, hides the day
        // box and makes escape_rl clickable.
        if (giftStatus == 100)
        {
            rowView.findViewById(R.id.escape_img)
                    .setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.escape_img)
                    .setBackgroundResource(R.drawable.send_as_gift);
            rowView.findViewById(R.id.day_rl)
                    .setVisibility(View.GONE);
            rowView.findViewById(R.id.escape_rl).setClickable(true);
        } else if (objects.get(position).getCouponType().equals("0") && objects.get(position).getRedeemed().equals("false"))
        {
            // Minutes left before the coupon escapes. A value of 0 or below switches to the
            // run-away banner. Otherwise the day box shows minutes under 60, rounded hours under
            // 1440, or rounded days.
            int escape = Integer.parseInt(objects.get(position)
                    .getEscapeMinutesNumber());
            rowView.findViewById(R.id.escape_img)
                    .setVisibility(View.GONE);
            rowView.findViewById(R.id.day_rl)
                    .setVisibility(View.VISIBLE);
            rowView.findViewById(R.id.escape_rl).setClickable(false);
            // Expired countdown: the banner replaces the day box and escape_rl becomes clickable,
            // as in the status 100 case.
            if (escape <= 0)
            {
                rowView.findViewById(R.id.escape_img)
                        .setVisibility(View.VISIBLE);
                rowView.findViewById(R.id.escape_img)
                        .setBackgroundResource(R.drawable.nana_run_away);
                rowView.findViewById(R.id.day_rl)
                        .setVisibility(View.GONE);
                rowView.findViewById(R.id.escape_rl).setClickable(true);
            } else if (escape < 60)
            {
                ((TextView) rowView.findViewById(R.id.day_tv))
                        .setText(context.getResources().getString(R.string.minute));
                ((TextView) rowView.findViewById(R.id.num_day_tv))
                        .setText("" + escape);
            } else if (escape < 1440)
            {
                ((TextView) rowView.findViewById(R.id.day_tv))
                        .setText(context.getResources().getString(R.string.hours));
                // Rounds minutes to the nearest hour, with 30 or more leftover minutes rounding
                // up. For example, escape 125 gives 125/60=2 with s=5, so 2; escape 150 gives
                // s=30, so 3. The max with 1 only matters for whole hours, where s<30 still keeps
                // the plain quotient.
                int s = Math.max(1, (escape - (escape / 60) * 60));
                int res = s < 30 ? (escape / 60) : (escape / 60) + 1;
                ((TextView) rowView.findViewById(R.id.num_day_tv))
                        .setText("" + res);
            } else
            {
                ((TextView) rowView.findViewById(R.id.day_tv))
                        .setText(context.getResources().getString(R.string.days));
                // Rounds to the nearest day using the leftover hours: 12 or more rounds up. For
                // example, escape 3000 gives 3000/1440=2, leftover 120 min = 2 h, so 2 days;
                // escape 2160 gives 2 days plus 12 h, so 3.
                int h = Math.max(1, (((escape - ((escape / 60 / 24) * 60 * 24)) / 60)));
                int res = h < 12 ? ((escape / 60 / 24)) : ((escape / 60 / 24) + 1);
                ((TextView) rowView.findViewById(R.id.num_day_tv))
                        .setText("" + res);
            }

        } else
        {
            // Any other item, such as a redeemed or non-zero coupon type without gift status 100,
            // shows neither banner nor countdown, and escape_rl is not clickable.
            rowView.findViewById(R.id.escape_rl).setClickable(false);
            rowView.findViewById(R.id.escape_img)
                    .setVisibility(View.GONE);
            rowView.findViewById(R.id.day_rl)
                    .setVisibility(View.GONE);

        }

        // The listener is replaced on every bind, so a recycled row always opens the item at its
        // current position.
        rowView.findViewById(R.id.show_cupon_btn)
                .setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        showCupon(objects.get(position));

                    }
                });

        final TextView already_used = (TextView) rowView
                .findViewById(R.id.already_used_tv);
        final TextView already_used_crazy = (TextView) rowView
                .findViewById(R.id.already_used_crazy_tv);

        // Order of checks: a used state (redeemed, a burned MiniSite, or a filled winner form)
        // wins over gift status 200. Otherwise the badge is hidden so a recycled row does not keep
        // an old icon.
        if (objects.get(position).getRedeemed().equals("true") ||
                (objects.get(position).getCampaignType().equals("MiniSite") && objects.get(position).getBurned().equals("true")) ||
                objects.get(position).getCrazyNanasWinnerFillForm().equals("true"))
        {
            rowView.findViewById(R.id.use_cupon_icon_iv).setBackgroundResource(R.drawable.used_cupon_2);
            rowView.findViewById(R.id.use_cupon_icon_iv).setVisibility(View.VISIBLE);

        } else if (giftStatus == 200)
        {
            rowView.findViewById(R.id.use_cupon_icon_iv).setBackgroundResource(R.drawable.gift_icon);
            rowView.findViewById(R.id.use_cupon_icon_iv).setVisibility(View.VISIBLE);
        } else
        {
            rowView.findViewById(R.id.use_cupon_icon_iv).setVisibility(View.GONE);
        }
        // Expanded row: warp_hide is visible, the header drops the half-button padding, more_btn
        // is hidden and v_top loses its bottom margin. The collapsed branch restores all of these.
        if (objects.get(position).getID().equals(idNanaOpen))
        {
            warp_hide.setVisibility(View.VISIBLE);
            warp_top1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1311)));
            more_btn.setVisibility(View.GONE);
            layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, 4);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            v_top.setLayoutParams(layoutParams2);

            // Coupon type "200" shows crazy_ll instead of general_rl. A filled winner form
            // disables and dims the prize button, then hides it in favour of the already-used
            // text.
            if (objects.get(position).getCouponType().equals("200"))
            {
                general_rl.setVisibility(View.GONE);
                crazy_ll.setVisibility(View.VISIBLE);
                prize_btn.setAlpha(objects.get(position).getCrazyNanasWinnerFillForm().equals("true") ? 0.5f : 1f);
                prize_btn.setEnabled(!objects.get(position).getCrazyNanasWinnerFillForm().equals("true"));
                if (objects.get(position).getCrazyNanasWinnerFillForm().equals("true"))
                {
                    prize_btn.setVisibility(View.GONE);
                    already_used_crazy.setVisibility(View.VISIBLE);
                } else
                {
                    prize_btn.setVisibility(View.VISIBLE);
                    already_used_crazy.setVisibility(View.GONE);
                }
            } else
            {
                general_rl.setVisibility(View.VISIBLE);
                crazy_ll.setVisibility(View.GONE);
            }

        } else
        {
            // Collapsed row: both content blocks are hidden, and header, more_btn and v_top return
            // to their inflated collapsed layout.
            warp_hide.setVisibility(View.GONE);
            warp_top1.setLayoutParams(new LinearLayout.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1311) + (int) (App.screenHeight * 0.0291 / 2)));
            more_btn.setVisibility(View.VISIBLE);
            layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, 4);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams2.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0291 / 2));
            v_top.setLayoutParams(layoutParams2);
            general_rl.setVisibility(View.GONE);
            crazy_ll.setVisibility(View.GONE);
        }

        final TextView redeem_btn = (TextView) rowView
                .findViewById(R.id.redeem_btn);

        if (objects.get(position).getCampaignType().equals("MiniSite") && objects.get(position).getBurned().equals("false") && objects.get(position).getRedeemed().equals("true"))
        {
            redeem_btn.setText("View Barcode");
        } else
        {
            redeem_btn.setText(context.getResources().getString(R.string.redeem_my_gift));

        }
        // Decides which dialog to show, reading the item's state when clicked rather than when
        // bound.
        redeem_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // For MiniSite campaigns the code pop-up opens at once. The first click also marks
                // the item redeemed and reports it, so there is no confirmation step.
                if (objects.get(position).getCampaignType().equals("MiniSite"))
                {// MiniSite
                    if (objects.get(position).getRedeemed().equals("false"))
                    {
                        // The item is marked redeemed before the request starts, so a second click
                        // before the reply does not send another request.
                        objects.get(position).setRedeemed("true");
                        new WebExecutor((SuperActivity) context,
                                new SetNanaRedeem(objects.get(position).getID(),
                                        objects.get(position).getLatitude(), objects.get(position).getLongitude(), FirebaseAnalytics.getInstance(context)),
                                new OnComplete<Boolean>()
                                {
                                    @Override
                                    public void complete(Boolean data)
                                    {
                                        // The server's Boolean replaces the optimistic value as
                                        // its string form. notifyDataSetChanged then redraws the
                                        // badge and the button label.
                                        objects.get(position).setRedeemed("" + data);
                                        notifyDataSetChanged();
                                    }
                                }).showProgress(false).execute();

                    }
                    // Runs whether or not a request was just sent, so a MiniSite code can be
                    // viewed again any number of times.
                    showYourCodePopUp(objects.get(position).getBarCode());
                } else if (objects.get(position).getRedeemed().equals("true"))
                {
                    // An already-redeemed item reopens its code by type: a plain text code for
                    // Regular or MiniSite, or a barcode view with code_type 1 for QR and 0 for
                    // EAN13. Other types open nothing.
                    if (objects.get(position).getCampaignType().equals("Regular")
                            || objects.get(position).getCampaignType()
                            .equals("MiniSite"))
                    {
                        showYourCodePopUp(objects.get(position).getBarCode());
                    } else if (objects.get(position).getCampaignType()
                            .equals("QR"))
                    {
                        showBarcodePopUp(objects.get(position).getBarCode(), 1);
                    } else if (objects.get(position).getCampaignType()
                            .equals("EAN13"))
                    {
                        showBarcodePopUp(objects.get(position).getBarCode(), 0);
                    }
                } else
                {
                    // An unredeemed, non-MiniSite item first gets the confirmation dialog, which
                    // performs the redeem request itself.
                    showAttentionPopUp(objects.get(position).getBarCode(),
                            objects.get(position).getCampaignType(), position);
                }

            }
        });
        // Resets the button to its default state on every bind. The label switches to view_again
        // once redeemed is anything other than "false", except for a MiniSite whose burned flag is
        // still "false".
        redeem_btn.setVisibility(View.VISIBLE);
        redeem_btn.setText(context.getResources().getString(R.string.redeem_gift));
        already_used.setVisibility(View.GONE);
        if (!objects.get(position).getRedeemed().equals("false"))
        {
            if (objects.get(position).getCampaignType().equals("MiniSite"))
            {
                if (!objects.get(position).getBurned().equals("false"))
                {
                    redeem_btn.setText(context.getResources().getString(R.string.view_again));
                }
            } else
            {
                redeem_btn.setText(context.getResources().getString(R.string.view_again));
            }
        }
        // Opens this row. It resets the panel visibility, clears idNanaOpen and requests a rebind,
        // then stores this item's ID. The rebind that follows therefore draws this row open and
        // any previously open row closed.
        more_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                // send_gift_ll is hidden on open. The warp_btn1_rl performClick at the end of
                // getView selects the redeem tab again on rebind.
                warp_hide.setVisibility(View.VISIBLE);
                send_gift_ll.setVisibility(View.GONE);
                if (objects.get(position).getCouponType().equals("200"))
                {
                    general_rl.setVisibility(View.GONE);
                    crazy_ll.setVisibility(View.VISIBLE);
                    prize_btn.setAlpha(objects.get(position).getCrazyNanasWinnerFillForm().equals("true") ? 0.5f : 1f);
                    prize_btn.setEnabled(!objects.get(position).getCrazyNanasWinnerFillForm().equals("true"));
                } else
                {
                    general_rl.setVisibility(View.VISIBLE);
                    crazy_ll.setVisibility(View.GONE);
                }
                idNanaOpen = "";
                notifyDataSetChanged();
                // Set after notifyDataSetChanged, so the value the rebind reads is this item's ID.
                idNanaOpen = objects.get(position).getID();
                // Animates warp_hide using the shared size and 0 as its arguments. The 700 ms
                // duration is set below.
                ResizeAnimation resizeAnimation = new ResizeAnimation(warp_hide, size, 0);
                resizeAnimation.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                        // At animation start the header switches to its expanded layout: no
                        // half-button padding, more_btn hidden and no bottom margin on v_top.
                        warp_top1
                                .setLayoutParams(new LinearLayout.LayoutParams(
                                        ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1311)));
                        more_btn.setVisibility(View.GONE);
                        layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, 4);
                        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                        v_top.setLayoutParams(layoutParams2);

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                    }
                });
                resizeAnimation.setDuration(700);
                warp_hide.startAnimation(resizeAnimation);

            }
        });

        // Closes this row. The animation uses -size and size, and idNanaOpen is cleared only when
        // the animation ends, so the rebind does not cut the animation short.
        less_btn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                ResizeAnimation resizeAnimation = new ResizeAnimation(warp_hide, -(size), (size));
                resizeAnimation.setAnimationListener(new Animation.AnimationListener()
                {

                    @Override
                    public void onAnimationStart(Animation animation)
                    {

                    }

                    @Override
                    public void onAnimationRepeat(Animation animation)
                    {
                    }

                    @Override
                    public void onAnimationEnd(Animation animation)
                    {
                        // Clearing the field and rebinding draws every row collapsed through the
                        // collapsed branch of getView.
                        idNanaOpen = "";
                        notifyDataSetChanged();
                    }
                });
                resizeAnimation.setDuration(700);
                warp_hide.startAnimation(resizeAnimation);

            }
        });

        // Rows after the first get a small top margin on the icon area instead of vertical
        // centring. Row 0 keeps the centred params it was inflated with.
        if (position != 0)
        {
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth * 0.155), (int) (App.screenWidth * 0.155));
            layoutParams.setMargins((int) (App.screenWidth * 0.0446), (int) (App.screenHeight * 0.0076), (int) (App.screenWidth * 0.097), 0);
            rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);
        } else
        {
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth * 0.155), (int) (App.screenWidth * 0.155));
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            layoutParams.setMargins((int) (App.screenWidth * 0.0446), 0, (int) (App.screenWidth * 0.097), 0);
            rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);
        }
        // Background colours alternate by position parity across every coloured section, so
        // recycled rows are always recoloured.
        if (position % 2 == 0)
        {
            crazy_ll.setBackgroundColor(Color.parseColor("#FFCF10"));
            rowView.findViewById(R.id.warp_top).setBackgroundColor(
                    Color.parseColor("#FFCF10"));
            rowView.findViewById(R.id.warp_btn)
                    .setBackgroundColor(Color.parseColor("#FFCF10"));
            rowView.findViewById(R.id.coming_soon_ll).setBackgroundColor(
                    Color.parseColor("#FFCF10"));
            send_gift_ll.setBackgroundColor(
                    Color.parseColor("#FFCF10"));
            rowView.findViewById(R.id.redeem_ll).setBackgroundColor(
                    Color.parseColor("#FFCF10"));
            // For the last row, when its position is even, warp_all is not recoloured here.
            if (position != objects.size() - 1)
            {
                rowView.findViewById(com.selrelix.library.R.id.warp_all).setBackgroundColor(
                        Color.parseColor("#FFE375"));
            }
        } else
        {
            crazy_ll.setBackgroundColor(Color.parseColor("#FFE375"));
            rowView.findViewById(R.id.warp_top).setBackgroundColor(
                    Color.parseColor("#FFE375"));
            rowView.findViewById(R.id.warp_btn)
                    .setBackgroundColor(Color.parseColor("#FFE375"));
            rowView.findViewById(R.id.coming_soon_ll).setBackgroundColor(
                    Color.parseColor("#FFE375"));
            send_gift_ll.setBackgroundColor(
                    Color.parseColor("#FFE375"));
            rowView.findViewById(R.id.redeem_ll).setBackgroundColor(
                    Color.parseColor("#FFE375"));
            rowView.findViewById(com.selrelix.library.R.id.warp_all).setBackgroundColor(
                    Color.parseColor("#FFCF10"));

            // The last row at an odd position gets a third warp_all colour, but only when the list
            // holds fewer than 5 items.
            if (position == objects.size() - 1 && objects.size() < 5)
            {
                rowView.findViewById(com.selrelix.library.R.id.warp_all).setBackgroundColor(
                        Color.parseColor("#CCA300"));
            }
        }

        final ImageView icon3 = (ImageView) rowView
                .findViewById(R.id.icon3);

        final ImageView icon1 = (ImageView) rowView
                .findViewById(R.id.icon1);

        final ImageView icon2 = (ImageView) rowView
                .findViewById(R.id.icon2);

        final TextView txt1 = (TextView) rowView
                .findViewById(R.id.txt1);
        final TextView txt2 = (TextView) rowView
                .findViewById(R.id.txt2);
        final TextView txt3 = (TextView) rowView
                .findViewById(R.id.txt3);

        final View v1 = rowView
                .findViewById(R.id.v1);
        final View v2 = rowView
                .findViewById(R.id.v2);
        final View v3 = rowView
                .findViewById(R.id.v3);

        TextView titleTextView = (TextView) rowView
                .findViewById(com.facebook.R.id.text);
        titleTextView.setText(objects.get(position).getName());

        // The expiry date is parsed with the pattern yyyy-MM-dd'T'HH:mm:ss and reformatted as
        // MM.dd.yy for display.
        String my_date = objects.get(position).getExpiryDate();
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
                "yyyy-MM-dd'T'HH:mm:ss");
        Calendar finalCal = Calendar.getInstance();
        // If parsing fails, the stack trace is printed and finalCal keeps the current time, so the
        // current date is shown as the expiry.
        try
        {
            finalCal.setTime(simpleDateFormat.parse(my_date));
        } catch (ParseException e)
        {
            e.printStackTrace();
        }
        String myFormat = "MM.dd.yy";
        SimpleDateFormat sdf = new SimpleDateFormat(myFormat,
                Locale.getDefault());
        my_date = sdf.format(finalCal.getTime());

        TextView redeem_title = (TextView) rowView
                .findViewById(R.id.redeem_title);
        // The expiry string resource is appended directly after the details text, followed by the
        // formatted date.
        redeem_title.setText(objects.get(position).getDetails()
                + context.getString(R.string.expiry_date) + my_date);
        final SuperImageView img = (SuperImageView) rowView
                .findViewById(R.id.img);
        // Passes the item's icon image address to SuperImageView.setImageUrl.
        img.setImageUrl(objects.get(position).getCouponIconeImageFile());

        // The send-gift tab highlights its own icon and text and hides its own divider. It shows
        // send_gift_ll only for gift status "0", coupon type "0" and an item that is unredeemed or
        // an unburned MiniSite. Otherwise it shows coming_soon_ll with an explanatory image and
        // text.
        rowView.findViewById(R.id.warp_btn3_rl).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        icon3.setBackgroundResource(R.drawable.send_gift_button_on);
                        icon2.setBackgroundResource(R.drawable.trade_gift_button_off);
                        icon1.setBackgroundResource(R.drawable.redeem_gift_button_off);

                        v3.setVisibility(View.GONE);
                        v1.setVisibility(View.VISIBLE);
                        v2.setVisibility(View.VISIBLE);

                        txt1.setTextColor(Color.parseColor("#738876"));
                        txt2.setTextColor(Color.parseColor("#738876"));
                        txt3.setTextColor(Color.parseColor("#154C76"));

                        coming_soon_tittle.setVisibility(View.GONE);
                        redeem_ll.setVisibility(View.GONE);
                        coming_soon_ll.setVisibility(View.VISIBLE);
                        coming_soon_txt.setText("");
                        coming_soon_txt.setVisibility(View.GONE);
                        // For MiniSite items, an unburned coupon counts as giftable even after
                        // redeemed has become "true".
                        if (objects.get(position).getGiftStatus().equals("0") && objects.get(position).getCouponType().equals("0")
                                && (objects.get(position).getRedeemed().equals("false")
                                || (objects.get(position).getCampaignType().equals("MiniSite") && objects.get(position).getBurned().equals("false")))
                                )
                        {
                            send_gift_ll.setVisibility(View.VISIBLE);
                            coming_soon_ll.setVisibility(View.GONE);
                        } else
                        {
                            // A used coupon shows the cupon_use image and used_cupon text.
                            // Otherwise the no_change_cupon image shows with the not-enabled text,
                            // which has a separate variant for coupon type "100".
                            if (objects.get(position).getRedeemed().equals("true") ||
                                    (objects.get(position).getCampaignType().equals("MiniSite") && objects.get(position).getBurned().equals("true")))
                            {
                                send_gift_tittle_img.setVisibility(View.VISIBLE);
                                coming_soon_txt_heb.setText(context.getResources().getString(R.string.used_cupon));
                                send_gift_tittle_img.setBackgroundResource(R.drawable.cupon_use);
                            } else
                            {
                                send_gift_tittle_img.setVisibility(View.VISIBLE);
                                send_gift_tittle_img.setBackgroundResource(R.drawable.no_change_cupon);
                                if (objects.get(position).getCouponType().equals("100"))
                                {
                                    coming_soon_txt_heb.setText(context.getResources().getString(R.string.not_enable_send_gift_crazy));
                                } else
                                {
                                    coming_soon_txt_heb.setText(context.getResources().getString(R.string.not_enable_send_gift));
                                }
                            }
                        }

                    }
                });

        // The trade tab always shows coming_soon_ll with its title and the coming_soon_trade_txt
        // string, and clears the text that the send-gift tab may have set.
        rowView.findViewById(R.id.warp_btn2_rl).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        icon3.setBackgroundResource(R.drawable.send_gift_button_off);
                        icon2.setBackgroundResource(R.drawable.trade_gift_button_on);
                        icon1.setBackgroundResource(R.drawable.redeem_gift_button_off);

                        v2.setVisibility(View.GONE);
                        v1.setVisibility(View.VISIBLE);
                        v3.setVisibility(View.VISIBLE);

                        txt1.setTextColor(Color.parseColor("#738876"));
                        txt3.setTextColor(Color.parseColor("#738876"));
                        txt2.setTextColor(Color.parseColor("#154C76"));

                        redeem_ll.setVisibility(View.GONE);
                        coming_soon_ll.setVisibility(View.VISIBLE);
                        coming_soon_tittle.setVisibility(View.VISIBLE);
                        send_gift_tittle_img.setVisibility(View.GONE);

                        coming_soon_txt.setVisibility(View.VISIBLE);
                        coming_soon_txt.setText(context.getString(R.string.coming_soon_trade_txt));
                        coming_soon_txt_heb.setText("");

                        send_gift_ll.setVisibility(View.GONE);


                    }
                });

        // Tapping the header toggles the row by clicking more_btn or less_btn, so it reuses their
        // animation and idNanaOpen handling.
        rowView.findViewById(R.id.warp_top1).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        // isShown is true only when warp_hide and all its ancestors are visible.
                        if (warp_hide.isShown())
                        {
                            less_btn.performClick();
                        } else
                        {
                            more_btn.performClick();
                        }
                    }
                });

        // Passes the item and its position to the subclass's showAddress.
        prize_btn.setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View arg0)
            {
                showAddress(objects.get(position), position);
            }
        });

        // The redeem tab highlights its own icon and text and shows redeem_ll, hiding the other
        // two panels.
        rowView.findViewById(R.id.warp_btn1_rl).setOnClickListener(
                new OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        icon3.setBackground(context.getResources().getDrawable(R.drawable.send_gift_button_off));
                        icon2.setBackground(context.getResources().getDrawable(R.drawable.trade_gift_button_off));
                        icon1.setBackground(context.getResources().getDrawable(R.drawable.redeem_gift_button_on));

                        v1.setVisibility(View.GONE);
                        v3.setVisibility(View.VISIBLE);
                        v2.setVisibility(View.VISIBLE);

                        txt3.setTextColor(Color.parseColor("#738876"));
                        txt2.setTextColor(Color.parseColor("#738876"));
                        txt1.setTextColor(Color.parseColor("#154C76"));

                        redeem_ll.setVisibility(View.VISIBLE);
                        coming_soon_ll.setVisibility(View.GONE);
                        send_gift_ll.setVisibility(View.GONE);


                    }
                });
        // Selects the redeem tab on every bind, so a recycled or reopened row never keeps a tab
        // chosen for another item.
        rowView.findViewById(R.id.warp_btn1_rl).performClick();

        // The returned view carries listeners that capture this position, so it must not be reused
        // for another position without calling getView again.
        return rowView;
    }

    /**
     * Shows the code as a barcode view plus its text. code_type 1 and 0 are passed to
     * AndroidBarcodeView. Any other value adds no barcode view but still shows the text and the
     * done button.
     */
    public void showBarcodePopUp(String str, int code_type)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Color value 0 is fully transparent, so only the layout's own drawables are visible
        // around the dialog.
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.pop_up_barcode);

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/nickname.otf");

        UIUtils.applyCustomFont(dialog.findViewById(com.selrelix.library.R.id.warp_all), tf);

        // The outer warp box is the card height plus 20% of the screen width. The card warp_all is
        // aligned to its bottom, and the icon is placed from the top with a 15% width margin so it
        // overlaps the card.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (
                App.screenWidth * 0.926), (int)
                (App.screenHeight * 0.49) + (int) (App.screenWidth * 0.2));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        (dialog.findViewById(R.id.warp)).setLayoutParams(layoutParams2);

        layoutParams2 = new RelativeLayout.LayoutParams((int) (
                App.screenWidth * 0.926), (int)
                (App.screenHeight * 0.49));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        (dialog.findViewById(com.selrelix.library.R.id.warp_all)).setLayoutParams(layoutParams2);

        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.2), ((int) (App.screenWidth * 0.2)));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.setMargins(0, (int) (App.screenWidth * 0.15), 0, 0);
        dialog.findViewById(com.facebook.R.id.icon).setLayoutParams(layoutParams2);

        ((TextView) dialog.findViewById(R.id.txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        ((TextView) dialog.findViewById(R.id.txt)).setPadding(0, (int) (App.screenHeight * 0.0615), 0, 0);

        AndroidBarcodeView barcode;
        // Converts 48.4% of the screen width from pixels to dp for AndroidBarcodeView. For
        // example, with width 1080 and density 3: 1080*0.484=522.72, divided by 3 gives 174.24.
        float dp = App.screenWidth * 0.484f / context.getResources().getDisplayMetrics().density;

        // Both cases add the barcode view as a square 40% of the screen width, centred
        // horizontally in warp_barcode.
        switch (code_type)
        {
            case 1:
                barcode = new AndroidBarcodeView(context,
                        1, str, dp);
                layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.4),
                        (int) (App.screenWidth * 0.4));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                ((LinearLayout) (dialog.findViewById(R.id.warp_barcode))).addView(
                        barcode, layoutParams);

                break;
            case 0:
                barcode = new AndroidBarcodeView(context,
                        0, str, dp);
                layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.4),
                        (int) (App.screenWidth * 0.4));
                layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
                ((LinearLayout) (dialog.findViewById(R.id.warp_barcode))).addView(
                        barcode, layoutParams);
                break;
            default:
                break;

        }

        // The raw code string is always shown under the barcode area.
        TextView barcode_tv = ((TextView) dialog.findViewById(R.id.barcode_tv));
        barcode_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        barcode_tv.setText(str);
        barcode_tv.setPadding(0, (int) (App.screenHeight * 0.015), 0, 0);

        layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.4564), (int) (App.screenHeight * 0.0578));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
        layoutParams.topMargin = (int) (App.screenHeight * 0.015);

        TextView done_btn = ((TextView) dialog.findViewById(R.id.done_btn));
        done_btn.setLayoutParams(layoutParams);
        done_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));

        // Done only dismisses the dialog; nothing else changes.
        dialog.findViewById(R.id.done_btn).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        dialog.dismiss();

                    }
                });
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Confirmation dialog for redeeming a non-MiniSite item. Continue marks the item redeemed,
     * reports it, and opens the matching code dialog for type. Cancel only dismisses, leaving the
     * item unredeemed.
     */
    public void showAttentionPopUp(final String str, final String type, final int position)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.pop_up_attention);

        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/nickname.otf");

        UIUtils.applyCustomFont(dialog.findViewById(com.selrelix.library.R.id.warp_all), tf);

        // Same card layout as the barcode pop-up, with a card height of 28.95% of the screen.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.926), (int) (App.screenHeight * 0.2895) + (int) (App.screenWidth * 0.2));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        (dialog.findViewById(R.id.warp)).setLayoutParams(layoutParams2);

        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.926), (int) (App.screenHeight * 0.2895));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        (dialog.findViewById(com.selrelix.library.R.id.warp_all)).setLayoutParams(layoutParams2);

        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.2), ((int) (App.screenWidth * 0.2)));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.setMargins(0, (int) (App.screenWidth * 0.15), 0, 0);
        dialog.findViewById(com.facebook.R.id.icon).setLayoutParams(layoutParams2);

        ((TextView) (dialog.findViewById(R.id.txt))).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));

        // Continue and cancel share one size. Continue is aligned bottom-left and cancel
        // bottom-right, with slightly different side margins.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.3712), (int) (App.screenHeight * 0.0468));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams2.setMargins((int) (App.screenWidth * 0.0779), 0, 0, (int) (App.screenHeight * 0.0377));

        TextView continu_btn = ((TextView) (dialog.findViewById(R.id.continu_btn)));
        continu_btn.setLayoutParams(layoutParams2);
        continu_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));

        dialog.findViewById(R.id.continu_btn)
                .setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View arg0)
                    {
                        // The dialog closes before the request starts, and the item is set to
                        // "true" first so the row shows as used even before the server replies.
                        dialog.dismiss();
                        objects.get(position).setRedeemed("true");
                        new WebExecutor((SuperActivity) context,
                                new SetNanaRedeem(objects.get(position).getID(),
                                        objects.get(position).getLatitude(), objects.get(position).getLongitude(), FirebaseAnalytics.getInstance(context)),
                                new OnComplete<Boolean>()
                                {
                                    @Override
                                    public void complete(Boolean data)
                                    {
                                        // The server's Boolean overwrites the optimistic value,
                                        // and the list is redrawn.
                                        objects.get(position).setRedeemed("" + data);
                                        notifyDataSetChanged();
                                    }
                                }).showProgress(false).execute();

                        // The code dialog opens right away without waiting for the request. A type
                        // outside these four opens nothing.
                        if (type.equals("Regular") || type.equals("MiniSite"))
                        {
                            showYourCodePopUp(str);
                        } else if (type.equals("QR"))
                        {
                            showBarcodePopUp(str, 1);
                        } else if (type.equals("EAN13"))
                        {
                            showBarcodePopUp(str, 0);
                        }

                    }
                });

        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.3712), (int) (App.screenHeight * 0.0468));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams2.setMargins(0, 0, (int) (App.screenWidth * 0.0679), (int) (App.screenHeight * 0.0377));

        TextView cancel_btn = ((TextView) (dialog.findViewById(R.id.cancel_btn)));
        cancel_btn.setLayoutParams(layoutParams2);
        cancel_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        // Cancel dismisses without touching the item or sending any request.
        dialog.findViewById(R.id.cancel_btn).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        dialog.dismiss();

                    }
                });
        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Shows a text code in a large font, with a copy action and a done button. Used for Regular
     * and MiniSite campaigns and for every MiniSite redeem.
     */
    public void showYourCodePopUp(final String str)
    {
        final Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        dialog.setContentView(R.layout.pop_up_your_code);


        Typeface tf = Typeface.createFromAsset(context.getAssets(),
                "fonts/nickname.otf");

        UIUtils.applyCustomFont(dialog.findViewById(com.selrelix.library.R.id.warp_all), tf);

        // Same card layout as the other pop-ups, with a card height of 31.09% of the screen.
        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.926), (int) (App.screenHeight * 0.3109) + (int) (App.screenWidth * 0.2));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        (dialog.findViewById(R.id.warp)).setLayoutParams(layoutParams2);

        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.926), (int) (App.screenHeight * 0.3109));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        (dialog.findViewById(com.selrelix.library.R.id.warp_all)).setLayoutParams(layoutParams2);

        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.2), ((int) (App.screenWidth * 0.2)));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        layoutParams2.setMargins(0, (int) (App.screenWidth * 0.15), 0, 0);
        dialog.findViewById(com.facebook.R.id.icon).setLayoutParams(layoutParams2);

        ((TextView) dialog.findViewById(R.id.txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        ((TextView) dialog.findViewById(R.id.txt)).setPadding(0, (int) (App.screenHeight * 0.0615), 0, 0);

        ((TextView) dialog.findViewById(R.id.code_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.060));
        ((TextView) dialog.findViewById(R.id.code_txt)).setText(str);

        // The copy label is right-aligned with fixed margins and sized from the screen.
        layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1722), (int) (App.screenHeight * 0.0239));
        layoutParams.gravity = Gravity.RIGHT;
        layoutParams.setMargins(0, 0, (int) (App.screenWidth * 0.1889), (int) (App.screenHeight * 0.0122));

        dialog.findViewById(R.id.copy_code_txt).setLayoutParams(layoutParams);

        dialog.findViewById(R.id.copy_code_txt).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        ClipboardManager clipboard = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
                        // Puts the code on the system clipboard as plain text with the clip label
                        // "label". No feedback is shown.
                        ClipData clip = ClipData.newPlainText("label", str);
                        clipboard.setPrimaryClip(clip);

                    }
                });

        // The done button matches the barcode pop-up's size but has no top margin here.
        layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.4564), (int) (App.screenHeight * 0.0578));
        layoutParams.gravity = Gravity.CENTER_HORIZONTAL;

        TextView done_btn = ((TextView) dialog.findViewById(R.id.done_btn));
        done_btn.setLayoutParams(layoutParams);
        done_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));

        dialog.findViewById(R.id.done_btn).setOnClickListener(
                new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {

                        dialog.dismiss();

                    }
                });

        if (!dialog.isShowing())
            dialog.show();
    }

    /**
     * Called by the prize button with the item and its list position.
     */
    public abstract void showAddress(CuponObject c, int index);

    /**
     * Called by show_cupon_btn with the item bound at that row's position.
     */
    public abstract void showCupon(CuponObject c);

    public abstract void refreshNanas();

}
