/*
 * Shows a company's coupon list fetched from the web and lets the user open one coupon in an
 * animated pop-up or go on to an address form. onCreate sizes every view as a fraction of
 * App.screenWidth and App.screenHeight, reads the name, imageFile and ID extras, then calls load.
 * load sends a request, parses the reply with Gson into arr, and on the main thread fills one
 * adapter that is created on the first success and refilled after that. The two tabs share the
 * isAll flag, and each real switch restyles both tabs and calls load again. Results from
 * AddressActivity and the surprise screen update arr in place.
 */
package activity;

import adapter.TheNanasAdapter;

import android.animation.Animator;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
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
import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import web.getMyNanasListByCompany;

public class NanasActivity extends BaseActivity {
    /**
     * Tab state shared by both click handlers. False means the right-hand tab is selected, which
     * is the starting state, so only a tap on the left tab acts until the user switches.
     */
    boolean isAll = false;
    ListView list;
    TextView all_btn, expire_btn;
    /**
     * Holds the last parsed reply. It is replaced on each successful load and indexed by position
     * in onActivityResult, so positions refer to the most recent list.
     */
    ArrayList<CuponObject> arr;
    /**
     * Null until the first successful load. That null check is what runs the panel's slide-in and
     * the adapter wiring only once.
     */
    TheNanasAdapter adapter;
    SuperImageView company_img;
    private RelativeLayout icon_rl;
    ImageView crazy_button;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanas);

        // Makes the status bar translucent so the window content extends beneath it.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The bottom bar is 13.2% of screen height, pinned to the parent's bottom. On a 1920-pixel
        // screen that is (int)(1920 * .132) = 253 px.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * .132));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        BottomBar bottomBar = (BottomBar) findViewById(R.id.btm_bar);
        findViewById(R.id.btm).setLayoutParams(layoutParams);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // The header is 11.9% of screen height with a 3.33% top margin. On 1920 px it is 228 px
        // high and starts 63 px down.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * .1190));
        layoutParams2.setMargins(0, (int) (App.screenHeight * .0333), 0, 0);
        header.setLayoutParams(layoutParams2);

        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/nickname.otf"));
        // The heading comes straight from the name extra. A missing extra gives the TextView null
        // text, which shows as empty.
        welcome_back.setText(getIntent().getStringExtra("name"));
        welcome_back.setPadding(0, 0, 0, (int) (App.screenHeight * 0.025));

        ImageView back_button = (ImageView) findViewById(R.id.back_button);

        // Each dimension adds two fractions that are truncated separately. On a 1080x1920 screen
        // the width is 31 + 43 = 74 px and the height is 44 + 38 = 82 px.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);

        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams1);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        // The button stays laid out and wired to finish, but it is hidden from view.
        back_button.setVisibility(View.GONE);
        all_btn = (TextView) findViewById(R.id.all_btn);
        all_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.0270));
        all_btn.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/nickname.otf"));
        // Each tab is 49.07% of the screen width, with one aligned left and one right, so the pair
        // leaves a small gap in the middle. On 1080x1920 each tab is 529 x 120 px.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.4907), (int) (App.screenHeight * 0.0625));
        layoutParams3.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        all_btn.setLayoutParams(layoutParams3);

        all_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignoring taps on the already-selected tab avoids restyling and a repeated
                // network request.
                if (!isAll) {
                    isAll = true;
                    all_btn.setBackground(getResources().getDrawable(R.drawable.tab_left_preesed));
                    all_btn.setTextColor(Color.parseColor("#E35B00"));
                    expire_btn.setBackground(getResources().getDrawable(R.drawable.tab_right_unpreesed));
                    expire_btn.setTextColor(Color.parseColor("#ffffff"));
                    load();
                }
            }
        });
        expire_btn = (TextView) findViewById(R.id.expire_btn);
        expire_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.0270));
        expire_btn.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/nickname.otf"));
        RelativeLayout.LayoutParams layoutParams4 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.4907), (int) (App.screenHeight * 0.0625));
        layoutParams4.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        expire_btn.setLayoutParams(layoutParams4);

        expire_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // Works like the left tab's handler. The else branch returns, so a second tap on
                // this tab does not reload.
                if (isAll) {
                    isAll = false;
                    all_btn.setBackground(getResources().getDrawable(R.drawable.tab_left_unpreesed));
                    all_btn.setTextColor(Color.parseColor("#ffffff"));
                    expire_btn.setBackground(getResources().getDrawable(R.drawable.tab_right_preesed));
                    expire_btn.setTextColor(Color.parseColor("#E35B00"));
                } else {
                    return;
                }
                load();
            }
        });
        list = (ListView) findViewById(R.id.list);
        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The list and the empty-state text below share the same region beneath warp_top and the
        // same 9.61% bottom margin, which is 184 px on 1920.
        layoutParams5.setMargins(0, 0, 0, (int) (App.screenHeight * .0961));
        layoutParams5.addRule(RelativeLayout.BELOW, R.id.warp_top);
        list.setLayoutParams(layoutParams5);

        RelativeLayout.LayoutParams layoutParams10 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        layoutParams10.setMargins(0, 0, 0, (int) (App.screenHeight * .0961));
        layoutParams10.addRule(RelativeLayout.BELOW, R.id.warp_top);
        TextView txt = (TextView) findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.0270));
        txt.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/nickname.otf"));
        txt.setLayoutParams(layoutParams10);
        txt.setPadding(0, 0, 0, (int) (App.screenHeight * .135));

        RelativeLayout.LayoutParams layoutParams7 = (RelativeLayout.LayoutParams) findViewById(R.id.icon_rl).getLayoutParams();
        layoutParams7.width = (int) (App.screenWidth * 0.724);
        // The panel keeps a 1:1.28 aspect ratio derived from the width alone. A 1080 px screen
        // gives 781 px wide and (int)1000.86 = 1000 px tall.
        layoutParams7.height = (int) (App.screenWidth * 0.724 * 1.28);
        findViewById(R.id.icon_rl).setLayoutParams(layoutParams7);
        icon_rl = (RelativeLayout) findViewById(R.id.icon_rl);
        // Starting at 99% of screen height puts the panel's top at 1900 px on a 1920 screen, so
        // nearly all of it is below the bottom edge until the first load slides it up.
        icon_rl.setY((float) (App.screenHeight * 0.99));
        TextView txt_2 = (TextView) findViewById(R.id.txt_2);
        txt_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.0250));
        txt_2.setTypeface(Typeface.createFromAsset(this.getAssets(), "fonts/nickname.otf"));
        txt_2.setPadding(0, (int) (App.screenWidth * 0.0321), (int) (App.screenWidth * 0.0300), 0);
        crazy_button = (ImageView) findViewById(R.id.crazy_button);
        company_img = (SuperImageView) findViewById(R.id.company_button);

        // Without an imageFile extra, the larger brand badge is shown on crazy_button at 232 x 227
        // px on a 1080 screen. With the extra, company_img becomes a 113 px square loaded from
        // that URL, inset 69 px from the right and 53 px from the bottom on 1080x1920.
        if (getIntent().getStringExtra("imageFile") == null) {

            RelativeLayout.LayoutParams layoutParams123 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.2150), (int) (App.screenWidth * 0.2150 * 0.98));
            layoutParams123.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams123.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            crazy_button.setLayoutParams(layoutParams123);
            crazy_button.setBackgroundResource(R.drawable.crazy_nana_brand);
        } else {
            RelativeLayout.LayoutParams layoutParams12 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.105), (int) (App.screenWidth * 0.105));
            layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            layoutParams12.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams12.rightMargin = (int) (App.screenWidth * 0.064);
            layoutParams12.bottomMargin = (int) (App.screenHeight * 0.028);
            company_img.setLayoutParams(layoutParams12);
            company_img.setImageUrl(getIntent().getStringExtra("imageFile"));
        }
        // This is the first fetch. Every later refresh also goes through load: from a tab switch,
        // from the adapter's refreshNanas, from the address result, or from a failed surprise
        // update.
        load();
    }

    /**
     * Fetches the coupon list for the ID extra and hands it to the adapter. The executor is given
     * showProgress(false) and the activity's own displayLoading(-1) indicator is used instead. It
     * is dismissed on error, or once the reply passes the class check. Each success replaces arr
     * and the adapter contents.
     */
    public void load() {
        displayLoading(-1);

        new WebExecutor(NanasActivity.this, new getMyNanasListByCompany(getIntent().getStringExtra("ID")), new OnComplete<String>() {
            @Override
            public void complete(String s) {
                // The callback stops here unless activity_2's class is this one, and in that case
                // the loading indicator is left up.
                if (!activity_2.getClass().getName().equals(NanasActivity.class.getName()))
                    return;
                dissmissProgress();
                // A body that is not the list (such as a refusal's text) leaves the list as it is.
                try {
                    arr = new Gson().fromJson(s, new TypeToken<ArrayList<CuponObject>>() {
                    }.getType());
                } catch (JsonParseException e) {
                    return;
                }
                // View changes are posted with runOnUiThread so they happen on the main thread,
                // whatever thread delivers complete.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (arr.size() > 1) {
                            icon_rl.setVisibility(View.GONE);
                        } else {
                            icon_rl.setVisibility(View.VISIBLE);
                        }

                        if (adapter == null) {
                            // Runs only once. It slides the panel over one second to translationY
                            // = screenHeight minus its own height, which is 1920 - 1000.86 = 919
                            // on 1080x1920. When its layout top is zero, that puts its bottom on
                            // the screen's bottom edge.
                            icon_rl.animate().translationY((float) (App.screenHeight - (App.screenWidth * 0.724 * 1.28))).setDuration(1000).start();

                            // The anonymous subclass routes the adapter's three callbacks back
                            // here. refreshNanas reloads, showCupon opens the pop-up, and
                            // showAddress opens AddressActivity with request code 2 and the row
                            // position as a string, which onActivityResult parses back.
                            adapter = new TheNanasAdapter(NanasActivity.this, 0, arr) {
                                @Override
                                public void refreshNanas() {
                                    load();
                                }

                                @Override
                                public void showCupon(CuponObject cuponObjec) {
                                    show_Cupon(cuponObjec);
                                }

                                @Override
                                public void showAddress(CuponObject cuponObjec, int positon) {
                                    startActivityForResult(new Intent(NanasActivity.this, AddressActivity.class).putExtra("cuponObject", cuponObjec).putExtra("index", "" + positon), 2);
                                }

                            };
                            list.setAdapter(adapter);
                        } else {
                            // Later loads reuse the same adapter and swap its contents, so the
                            // ListView keeps its adapter.
                            adapter.clear();
                            adapter.addAll(arr);
                            adapter.notifyDataSetChanged();
                        }
                    }
                });

            }
        }).showProgress(false).onError(new OnError() {
            @Override
            public void error(String error) {
                dissmissProgress();
            }
        }).execute();
    }


    /**
     * Builds a full-screen transparent dialog for one coupon and animates it in. The card and the
     * save button both start off the bottom and slide up over 500 ms, and the button then settles
     * with a short 150 ms drop. Tapping save slides both back down and dismisses the dialog when
     * the card's animation ends.
     */
    public void show_Cupon(CuponObject cuponObjec) {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setContentView(R.layout.pop_up_cupon);
        UIUtils.applyCustomFont(dialog.findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(this.getAssets(), "fonts/nickname.otf"));


        RelativeLayout.LayoutParams layoutParams5 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.325), (int) (App.screenHeight * 0.240));
        layoutParams5.setMargins((int) (App.screenWidth * 0.043), 0, 0, 0);

        // The card is 74.5% by 69.6% of the screen, 804 x 1336 px on 1080x1920, centred
        // horizontally.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.745), (int) (App.screenHeight * 0.696));
        layoutParams3.addRule(RelativeLayout.CENTER_HORIZONTAL);

        final SuperImageView cupon = (SuperImageView) dialog.findViewById(R.id.cupon);

        dialog.findViewById(R.id.warp_cupon).setLayoutParams(layoutParams3);
        // (int)(1920 * .9999) = 1919, so the card starts with its top on the last pixel row and
        // stays hidden until the slide-in.
        dialog.findViewById(R.id.warp_cupon).setY((int) (App.screenHeight * .9999));

        TextView cupun_text_tv = (TextView) dialog.findViewById(R.id.cupun_text_tv);
        cupun_text_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.018));
        // The redeem text line is 30.2% of the width and 2.8% of the card's height, about 37 px on
        // 1920, placed near the card's top-left.
        RelativeLayout.LayoutParams layoutParams1 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.302), (int) (App.screenHeight * 0.696 * 0.0280));
        layoutParams1.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        layoutParams1.leftMargin = (int) (App.screenWidth * 0.015);
        layoutParams1.topMargin = (int) (App.screenHeight * 0.008);
        cupun_text_tv.setLayoutParams(layoutParams1);

        final Button save_it = (Button) dialog.findViewById(R.id.save_it);
        // The button's height is 29% of its width. On 1080 px, 0.4203 * 1080 = 453.9, giving 453 x
        // 131 px.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.4203), (int) (App.screenWidth * 0.4203 * 0.29));
        layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        save_it.setLayoutParams(layoutParams2);
        save_it.setY((int) (App.screenHeight * .9999));

        save_it.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Both views slide to translationY = screenHeight. Only the card's animation
                // carries the listener, so dismissal waits for the card.
                dialog.findViewById(R.id.warp_cupon).animate().translationY(App.screenHeight).setDuration(500).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {
                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // ViewPropertyAnimator keeps its listener for later animations of the same
                        // view, so the listener is cleared before anything else animates
                        // warp_cupon.
                        dialog.findViewById(R.id.warp_cupon).animate().setListener(null);
                        // Positions are reset to the off-screen start, matching the values set
                        // when the dialog was built.
                        dialog.findViewById(R.id.warp_cupon).setY((int) (App.screenHeight * .9999));
                        save_it.setY((int) (App.screenHeight * .9999));
                        dialog.dismiss();
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {
                    }
                });
                save_it.animate().translationY(App.screenHeight).setDuration(500).start();
            }
        });



        // The root is forced to exactly the screen size so the dialog covers the whole display.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
        ((RelativeLayout) dialog.findViewById(R.id.warp)).setLayoutParams(layoutParams);
        cupon.setImageUrl(cuponObjec.getCouponImageFile());
        // A null redeem text becomes an empty string.
        cupun_text_tv.setText(cuponObjec.getRedeemText() == null ? "" : cuponObjec.getRedeemText());
        if (!dialog.isShowing())
            dialog.show();


        // The card slides to 12.8% of screen height, which is 245 px on 1920.
        dialog.findViewById(R.id.warp_cupon).animate().translationY((int) (App.screenHeight * .128)).
                setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                dialog.findViewById(R.id.warp_cupon).animate().setListener(null);
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });
        // The button enters in two steps. It first moves to 71.2% of screen height (1367 px on
        // 1920); when that ends, it drops to 73.5% (1411 px) over 150 ms.
        save_it.animate().translationY((int) (App.screenHeight * .712)).setDuration(500).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animator) {

            }

            @Override
            public void onAnimationEnd(Animator animator) {
                save_it.animate().translationY((int) (App.screenHeight * .735)).setDuration(150).setListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animator) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animator) {
                        // Clearing the listener here keeps this chained onAnimationEnd from firing
                        // again when the save handler later animates the button.
                        save_it.animate().setListener(null);
                    }

                    @Override
                    public void onAnimationCancel(Animator animator) {

                    }

                    @Override
                    public void onAnimationRepeat(Animator animator) {

                    }
                });
            }

            @Override
            public void onAnimationCancel(Animator animator) {

            }

            @Override
            public void onAnimationRepeat(Animator animator) {

            }
        });

    }

    /**
     * Applies results from the two child screens to arr in place, alongside a full reload or
     * instead of one.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == 2 && resultCode == RESULT_OK) {
            // The index comes back as the string the adapter's showAddress put in the intent. It
            // is parsed to locate the row in the current arr.
            int position = Integer.parseInt(data.getStringExtra("index"));
            // The row is flagged and redrawn at once. Then load refetches the list and
            // ThankYouActivity opens on top.
            this.arr.get(position).setCrazyNanasWinnerFillForm("true");
            adapter.notifyDataSetChanged();
            load();
            startActivity(new Intent(this, ThankYouActivity.class));
        }

        // Any failure here, such as a bad index, a position out of range or a null adapter, falls
        // back to a full reload.
        if (requestCode == App.SURPRPRISE_INTENT && resultCode == RESULT_OK) {
            try {
                int position = Integer.parseInt(data.getStringExtra("index"));
                // Sets the gift status to "100" on the returned row and resets the adapter's
                // open-item id before redrawing.
                arr.get(position).setGiftStatus("100");
                adapter.setIdNanaOpen("");
                adapter.notifyDataSetChanged();

            } catch (Exception e) {
                load();
            }
        }
        // super runs for every result, including the two handled above.
        super.onActivityResult(requestCode, resultCode, data);
    }

}
