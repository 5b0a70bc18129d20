/*
 * Lists the coupons (CuponObject) that getMyNanasListByCompany returns for the "ID" extra, and
 * lets the user send one as a gift to the user in the "UserID" extra. onCreate sizes the layout,
 * loads the company image from the "imageFile" extra, calls load, reads chosenUserId and builds
 * the confirmation popup with setCupon. A list item reaches show_Cupon through the adapter's
 * showCupon override, which stores the coupon and shows rl_not_enough. Confirming there sends
 * SetSendNanaAsaGift for that coupon and chosenUserId. On a true response the popup switches to a
 * success message whose OK button returns RESULT_OK and finishes.
 */
package activity;

import adapter.TheNanasSurpriseAdapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.CuponObject;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import web.SetSendNanaAsaGift;
import web.getMyNanasListByCompany;

public class NanasSurpriseActivity extends BaseActivity {

    ListView list;
    ArrayList<CuponObject> arr;
    TheNanasSurpriseAdapter adapter;
    private RelativeLayout icon_rl;
    boolean isAll = false;
    TextView expire_btn, all_btn;

    /**
     * Assigned only in show_Cupon and read by the save_it handler, so the gift request uses the
     * coupon most recently shown in the popup.
     */
    CuponObject cuponObject;
    SuperImageView company_img;
    ImageView crazy_button;


    /**
     * Bound in setCupon; the save_it success callback switches txt_1, btns_ll and ok_btn from the
     * question state to the success state.
     */
    Button ok_btn, lets_revenge, save_it;
    TextView txt_1;
    LinearLayout btns_ll;

    /**
     * Holds the popup size set in setCupon; the onCreate local of the same name is a separate
     * object used for the bottom bar.
     */
    private RelativeLayout.LayoutParams layoutParams2;

    /**
     * Assigned after load() is called, but it is read only when save_it is tapped; it stays null
     * when the extra is absent.
     */
    String chosenUserId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_nanas);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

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
        // The title comes from the "name" extra, for example "CRAZY NANAS" when opened from
        // NanasGridActivity.startNanasActivity.
        welcome_back.setText(getIntent().getStringExtra("name"));


        welcome_back.setPadding(0, 0, 0, (int) (App.screenHeight * 0.025));


        ImageView back_button = findViewById(R.id.back_button);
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


        list = findViewById(R.id.list);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);


        layoutParams5.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        layoutParams5.addRule(RelativeLayout.BELOW, R.id.warp_top);
        list.setLayoutParams(layoutParams5);


        // Fills the parent below warp_top and is applied to txt, whose bottom padding is 13.5% of
        // screen height (259 px on a 1920 px tall screen).
        RelativeLayout.LayoutParams layoutParams6 = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT);


        layoutParams6.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        layoutParams6.addRule(RelativeLayout.BELOW, R.id.warp_top);


        TextView txt = findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        txt.setLayoutParams(layoutParams6);
        txt.setPadding(0, 0, 0, (int) (App.screenHeight * 0.135));

        RelativeLayout.LayoutParams layoutParams4 =
                (RelativeLayout.LayoutParams) findViewById(R.id.icon_rl).getLayoutParams();
        layoutParams4.width = (int) (App.screenWidth * 0.724);
        // Height is 1.28 times the width; a 1080 px wide screen gives 781 by 1000 px (781.92 and
        // 1000.8576 truncated).
        layoutParams4.height = (int) (App.screenWidth * 0.724 * 1.28);

        findViewById(R.id.icon_rl).setLayoutParams(layoutParams4);


        // Start the icon below the screen; it slides up once the list is loaded
        icon_rl = findViewById(R.id.icon_rl);
        icon_rl.setY((float) (App.screenHeight * 0.99));


        TextView txt_2 = findViewById(R.id.txt_2);
        txt_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        txt_2.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        txt_2.setPadding(0, (int) (App.screenWidth * 0.0321),
                (int) (App.screenWidth * 0.03), 0);


        // The company image is a square of 10.5% of screen width, anchored bottom-right; on 1080
        // by 1920 px that is 113 px, with a 69 px right margin and a 53 px bottom margin.
        RelativeLayout.LayoutParams layoutParams8 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.105),
                (int) (App.screenWidth * 0.105));
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams8.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        layoutParams8.rightMargin = (int) (App.screenWidth * 0.064);
        layoutParams8.bottomMargin = (int) (App.screenHeight * 0.028);
        crazy_button = findViewById(R.id.crazy_button);

        company_img = findViewById(R.id.company_button);
        company_img.setLayoutParams(layoutParams8);
        company_img.setImageUrl(getIntent().getStringExtra("imageFile"));

        // The request runs asynchronously, and its callback touches only the list, the adapter and
        // icon_rl, so the setup below can follow it.
        load();


        chosenUserId = getIntent().getStringExtra("UserID");


        // Must run in onCreate: it assigns txt_1, btns_ll and ok_btn, which the gift callback
        // uses, and attaches every popup button listener.
        setCupon();

    }


    public void load() {
        displayLoading(-1);
        // The request takes the "ID" extra and the fixed string "200".
        new WebExecutor(NanasSurpriseActivity.this, new getMyNanasListByCompany(
                getIntent().getStringExtra("ID"), "200"), new OnComplete<String>() {
            @Override
            public void complete(String response) {
                // The response is handled only when activity_2's class name matches this class;
                // otherwise the loading display stays open.
                if (activity_2.getClass().getName().equals(NanasSurpriseActivity.class.getName())) {

                    dissmissProgress();
                    arr = new Gson().fromJson(
                            response, new TypeToken<ArrayList<CuponObject>>() {

                            }.getType());

                    NanasSurpriseActivity.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {

                            // The icon shows only for lists of 0 or 1 coupons; for example, 1
                            // coupon keeps it visible and 3 hide it.
                            if (arr.size() > 1) {
                                icon_rl.setVisibility(View.GONE);
                            } else {
                                icon_rl.setVisibility(View.VISIBLE);
                            }

                            // The first response slides the icon up and creates the adapter. Later
                            // responses refill the existing adapter with clear, addAll and
                            // notifyDataSetChanged, so the slide runs once, even when icon_rl was
                            // just hidden.
                            if (adapter == null) {
                                // Target translationY is screen height minus the icon height; 1920
                                // - 1000.8576 = 919.1424 on a 1080 by 1920 px screen.
                                icon_rl.animate()
                                        .translationY((float) (App.screenHeight - App.screenWidth * 0.724 * 1.28))
                                        .setDuration(1000)
                                        .start();

                                // The anonymous subclass routes the adapter's showCupon calls to
                                // show_Cupon, which opens the popup for the tapped coupon.
                                adapter = new TheNanasSurpriseAdapter(NanasSurpriseActivity.this, 0, arr) {
                                    @Override
                                    public void showCupon(CuponObject object) {
                                        show_Cupon(object);

                                    }
                                };

                                list.setAdapter(adapter);
                            } else {
                                adapter.clear();
                                adapter.addAll(arr);
                                adapter.notifyDataSetChanged();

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


    public void show_Cupon(CuponObject object) {
        cuponObject = object;
        findViewById(R.id.rl_not_enough).setVisibility(View.VISIBLE);


    }


    /**
     * Styles and sizes the popup. On a 1080 px wide screen, ll_popup is 772 by 450 px (772.2 and
     * 450.96 truncated).
     */
    public void setCupon() {
        UIUtils.applyCustomFont(findViewById(R.id.ll_popup),
                Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.715), (int) (App.screenWidth * 0.715 * 0.584));
        layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
        findViewById(R.id.ll_popup).setLayoutParams(layoutParams2);
        findViewById(R.id.ll_popup).setBackgroundResource(R.drawable.popup_success_bg);

        ((TextView) findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.034));
        ((Button) findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));

        ((Button) findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        ((Button) findViewById(R.id.ok_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));

        ((TextView) findViewById(R.id.txt_1)).setText(getResources().getString(R.string.are_you_sure));

        ((Button) findViewById(R.id.save_it)).setText(getResources().getString(R.string.sure_send_gift));
        ((Button) findViewById(R.id.lets_revenge)).setText(getResources().getString(R.string.dont_send));

        ((Button) findViewById(R.id.save_it)).setTextColor(Color.WHITE);
        ((Button) findViewById(R.id.lets_revenge)).setTextColor(Color.parseColor("#ffd327"));


        findViewById(R.id.save_it).setBackgroundResource(R.drawable.popup_are_you_sure_button);
        findViewById(R.id.lets_revenge).setBackgroundResource(R.drawable.popup_are_you_sure_button);
        findViewById(R.id.txt_1).setPadding(0, (int) (App.screenHeight * 0.085), 0, (int) (App.screenHeight * 0.036));


        btns_ll = findViewById(R.id.btns_ll);
        save_it = findViewById(R.id.save_it);
        lets_revenge = findViewById(R.id.lets_revenge);
        txt_1 = findViewById(R.id.txt_1);
        lets_revenge.setVisibility(View.VISIBLE);
        ok_btn = findViewById(R.id.ok_btn);

        // save_it and lets_revenge are each 34% of screen width with a height of 0.225 of that,
        // 367 by 82 px on a 1080 px wide screen; save_it also gets a 16 px right margin.
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.34), (int) (App.screenWidth * 0.34 * 0.225));
        layoutParams7.gravity = Gravity.CENTER;
        layoutParams7.rightMargin = (int) (App.screenWidth * 0.015);
        findViewById(R.id.save_it).setLayoutParams(layoutParams7);
        findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                displayLoading(-1);
                // The request uses cuponObject, which show_Cupon set when the popup opened,
                // together with chosenUserId.
                new WebExecutor(NanasSurpriseActivity.this,
                        new SetSendNanaAsaGift(FirebaseAnalytics.getInstance(NanasSurpriseActivity.this),
                                cuponObject.getID(), chosenUserId), new OnComplete<Boolean>() {
                    @Override
                    public void complete(Boolean response) {

                        dissmissProgress();
                        // Only a true response changes the popup; a false one just closes the
                        // loading display and leaves the question and both buttons in place.
                        if (response) {
                            NanasSurpriseActivity.this.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {


                                    // The success state uses larger text (4.8% of screen height)
                                    // and new padding, hides the button row and shows ok_btn.
                                    txt_1.setText(getResources().getString(R.string.success));
                                    txt_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.048));
                                    txt_1.setPadding(0, (int) (App.screenHeight * 0.075), 0, (int) (App.screenHeight * 0.006));
                                    btns_ll.setVisibility(View.GONE);

                                    ok_btn.setVisibility(View.VISIBLE);


                                }
                            });
                        }

                    }
                }).onError(new OnError() {
                    @Override
                    public void error(String message) {
                        dissmissProgress();
                    }
                }).showProgress(false).execute();

            }
        });


        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.34), (int) (App.screenWidth * 0.34 * 0.225));
        layoutParams4.gravity = Gravity.CENTER;
        findViewById(R.id.lets_revenge).setLayoutParams(layoutParams4);
        findViewById(R.id.lets_revenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes the popup by hiding rl_not_enough; cuponObject keeps the last coupon
                // until another is shown.
                findViewById(R.id.rl_not_enough).setVisibility(View.GONE);

            }
        });

        // ok_btn is 46.6% of screen width with a height of 0.22 of that, 503 by 110 px on a 1080
        // px wide screen.
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.466), (int) (App.screenWidth * 0.466 * 0.22));
        layoutParams5.gravity = Gravity.CENTER;
        ok_btn.setLayoutParams(layoutParams5);
        ok_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Returns RESULT_OK with an empty Intent to whichever activity started this one
                // for a result.
                Intent intent = new Intent();
                NanasSurpriseActivity.this.setResult(RESULT_OK, intent);
                NanasSurpriseActivity.this.finish();
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // For request code 2 with RESULT_OK, data must carry an "index" extra holding a decimal
        // integer within arr's range. That coupon is marked with
        // setCrazyNanasWinnerFillForm("true") and redrawn, then load refetches the list and
        // ThankYouActivity opens.
        if (requestCode == 2) {
            if (resultCode == RESULT_OK) {
                int pos = Integer.parseInt(data.getStringExtra("index"));
                arr.get(pos).setCrazyNanasWinnerFillForm("true");
                adapter.notifyDataSetChanged();
                load();
                startActivity(new Intent(NanasSurpriseActivity.this, ThankYouActivity.class));
            }
        }

        super.onActivityResult(requestCode, resultCode, data);
    }

}
