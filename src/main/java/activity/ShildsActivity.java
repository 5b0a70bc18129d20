/*
 * Shows three shield packages loaded from the server and lets the user buy one either with rubies
 * or through Google Play in-app billing. onCreate sizes the views from the screen dimensions in
 * App, wires the card and buy buttons, creates the BillingProcessor and then calls loadData, which
 * fetches the package list, fills the cards and calls setPackages to put store prices on the buy
 * buttons. Both click listeners store the chosen package in currentP, which the purchase callback
 * later sends to the server, so a store purchase needs a card or buy button to have been tapped
 * first. Purchases go through WebExecutor requests, and GetUserDetails runs afterwards so the
 * counts stored in sharedPreferences are current before they are shown.
 */
package activity;

import static com.selrelix.nanasapp.App.screenHeight;
import static com.selrelix.nanasapp.App.screenWidth;
import static com.selrelix.nanasapp.App.sharedPreferences;

import android.content.ComponentName;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Typeface;
import android.os.Bundle;
import android.os.IBinder;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.ShieldObject;

import com.android.vending.billing.IInAppBillingService;
import com.anjlab.android.iab.v3.BillingProcessor;
import com.anjlab.android.iab.v3.TransactionDetails;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;

import org.json.JSONObject;

import web.GetShieldsPackageList;
import web.GetUserDetails;
import web.SetShieldsBuyingByRubis;
import web.SetShieldsPackageBuying;

public class ShildsActivity extends BaseActivity {
    /**
     * Set and cleared by mServiceConn; setPackages reads it to query store prices, and onDestroy
     * unbinds only when it is non-null.
     */
    IInAppBillingService mService;
    TextView counter_tv;
    LinearLayout protection_ll;
    /**
     * Overlay shown after a ruby purchase succeeds and the user details are refreshed;
     * done_buy_btn hides it again.
     */
    private RelativeLayout rl_buy_success;
    private BillingProcessor bp;
    /**
     * Becomes true only in onBillingInitialized; both store purchase paths check it, so taps
     * before billing is ready do nothing.
     */
    private boolean readyToPurchase = false;
    /**
     * Package picked by the last card or buy-button tap; null until the first tap, and read by
     * save_it and by onProductPurchased.
     */
    ShieldObject currentP = null;
    /**
     * Keeps mService in step with the billing service binding, so code that reads it can tell a
     * connected service from a lost one.
     */
    ServiceConnection mServiceConn = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mService = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            // Wraps the raw binder in the billing interface so setPackages can call getSkuDetails
            // on it.
            mService = IInAppBillingService.Stub.asInterface(service);
        }
    };
    /**
     * Packages from GetShieldsPackageList, replaced as a whole in loadData; indexes 0, 1 and 2
     * match the three cards and the three buy buttons, and the list stays empty until the response
     * arrives.
     */
    ArrayList<ShieldObject> arrayList = new ArrayList<>();
    /**
     * Handles taps on the three package cards: it reads the chosen package's ruby price, compares
     * it with the stored ruby balance and either opens the not-enough overlay or buys the package
     * through the server.
     */
    private View.OnClickListener clickShilds = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // Ignores taps until loadData has filled the list, since get(index) on an empty list
            // would throw.
            if (arrayList.size() != 0) {
                int numberOfShilds = 0;
                int productId = 0;
                switch (v.getId()) {
                    case R.id.attack_ll1:
                        // The ruby price string must parse as an int; for example "150" gives 150,
                        // while a non-numeric price throws NumberFormatException.
                        numberOfShilds = Integer.parseInt(arrayList.get(0).getRubisPrice());
                        productId = 0;
                        currentP = arrayList.get(0);
                        break;
                    case R.id.attack_ll2:
                        numberOfShilds = Integer.parseInt(arrayList.get(1).getRubisPrice());
                        productId = 1;
                        currentP = arrayList.get(1);
                        break;
                    case R.id.attack_ll3:
                        numberOfShilds = Integer.parseInt(arrayList.get(2).getRubisPrice());
                        productId = 2;
                        currentP = arrayList.get(2);
                        break;
                }

                // The balance is stored as a string under userRubies and defaults to "0". With a
                // balance of "100" and a price of 150, 100 < 150 opens the not-enough overlay,
                // whose save_it button can then buy currentP from the store; a balance of "200"
                // goes on to the server purchase.
                long myRubies = Long.parseLong(sharedPreferences.getString("userRubies", "0"));
                if (myRubies < numberOfShilds) {
                    // Show alert to buy from google iap
                    findViewById(R.id.rl_not_enough).setVisibility(View.VISIBLE);
                } else {
                  // Each outcome below calls dissmissProgress so this loading indicator is taken
                  // down on success, on a false result and on error.
                  displayLoading(-1);
                    // Sends the package ID, an analytics instance and the card index; the callback
                    // gets a Boolean telling whether the ruby purchase went through.
                    new WebExecutor(ShildsActivity.this, new SetShieldsBuyingByRubis(arrayList.get(productId).getID(), FirebaseAnalytics.getInstance(ShildsActivity.this),productId), new OnComplete<Boolean>() {
                        @Override
                        public void complete(Boolean success) {
                            // Proceeds only when the class name of the inherited activity field
                            // equals this class's name; otherwise the result is dropped without
                            // touching these views.
                            if (activity.getClass().getName().equals(ShildsActivity.class.getName())) {
                                if (success) {
                                    // On success the user details are fetched again so
                                    // sharedPreferences hold the new shield count before the
                                    // counter is redrawn.
                                    new WebExecutor(ShildsActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {
                                        @Override
                                        public void complete(Boolean success) {
                                            if (activity.getClass().getName().equals(ShildsActivity.class.getName())) {
                                                // Redraws the counter from userShields, the same key
                                                // onResume uses, and only then dismisses the
                                                // indicator and shows the success overlay.
                                                counter_tv.setText(App.getShortNumberFormat(sharedPreferences.getString("userShields", "0")));
                                              dissmissProgress();
                                              rl_buy_success.setVisibility(View.VISIBLE);
                                            }
                                        }
                                    }).showProgress(false).onError(new OnError() {
                                      @Override
                                      public void error(String message) {
                                          // A failed refresh only dismisses the indicator; the
                                          // success overlay is not shown.
                                          dissmissProgress();
                                      }
                                  }).execute();
                                }
                              else{
                                // A false purchase result only dismisses the indicator, with no
                                // message to the user.
                                dissmissProgress();
                              }
                            }

                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String message) {
                            // A failed purchase request also just dismisses the indicator.
                            dissmissProgress();
                        }
                    }).execute();

                }
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Makes the status bar translucent so content draws beneath it; the header's top margin
        // set further down leaves room for it.
        getWindow().setFlags(
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_shilds);

        rl_buy_success = (RelativeLayout) findViewById(R.id.rl_buy_success);
      // Creates the billing client with a license key string; its handler reports completed
      // purchases, errors and readiness, and onActivityResult forwards purchase-flow results to
      // it.
      bp = new BillingProcessor(this, "YOUR_GOOGLE_PLAY_LICENSE_KEY", new BillingProcessor.IBillingHandler() {
        @Override
        public void onProductPurchased(String productId, TransactionDetails details) {
          try {
            // Parses the purchase's raw response data as JSON to read its state, order ID, product
            // ID and time; a missing key throws JSONException, which the catch below turns into a
            // toast.
            JSONObject j = new JSONObject(details.purchaseInfo.responseData.toString());
            final String Success = j.getString("purchaseState");

            // A purchaseState of "0" consumes the product at once so the same package can be
            // bought again; any state is still reported to the server below.
            if (Success.equals("0")) {
              bp.consumePurchase(productId);
            }
            // Reports currentP, the state and a summary such as "orderId:A , productId:B ,
            // purchaseTime:C" to the server; currentP is whatever package the last tap selected.
            new WebExecutor(ShildsActivity.this, new SetShieldsPackageBuying(currentP, Success, "orderId:" + j.getString("orderId") + " , productId:" + j.getString("productId") + " , purchaseTime:" + j.getLong("purchaseTime")), new OnComplete<String>() {
              @Override
              public void complete(String s) {
                if (activity.getClass().getName().equals(ShildsActivity.class.getName())) {
                  // Both a purchase state of "0" and a server reply of exactly "ok" are needed to
                  // continue; any other combination shows a generic error toast.
                  if (Success.equals("0") && s.equals("ok")) {
                    new WebExecutor(ShildsActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {
                      @Override
                      public void complete(Boolean success) {
                        // After the user details refresh, hands RESULT_OK back to the caller and
                        // leaves through onBackPressed, which picks where to go as described
                        // there.
                        setResult(RESULT_OK);
                        onBackPressed();
                      }
                    }).showProgress(false).execute();
                  } else {
                    showToast("Error!");
                  }
                }
              }
            }).showProgress(false).execute();
          } catch (Exception e) {
            // Any exception in the handling above, including JSON errors, is shown to the user
            // with its message.
            showToast("Error!\n" + e.getMessage());
          }
        }

        @Override
        public void onBillingError(int errorCode, Throwable error) {
          // Billing errors show a generic toast and leave readyToPurchase unchanged.
          showToast("Error!");
        }

        @Override
        public void onBillingInitialized() {
          // Only after this callback can either store purchase path start a purchase.
          readyToPurchase = true;
        }

        @Override
        public void onPurchaseHistoryRestored() {
        }
      });
        // Applies the nickname font to the views under warp_all; several text views below set the
        // same font again one by one.
        UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

      // Sizes are fractions of App.screenHeight and App.screenWidth so the layout scales with the
      // device; on a 1920-pixel-tall screen the bottom bar is (int)(1920 * 0.132) = 253 pixels
      // high.
      RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.132));
      layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      BottomBar bar = (BottomBar) findViewById(R.id.btm_bar);

      findViewById(R.id.btm).setLayoutParams(layoutParams2);


      // The sub header sits directly below the header and takes 0.1113 of the screen height.
      RelativeLayout.LayoutParams layoutParams21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.1113));
      layoutParams21.addRule(RelativeLayout.BELOW, R.id.header);
      findViewById(R.id.rl_sub_header).setLayoutParams(layoutParams21);


      // The height keeps the button's aspect ratio: on a 1080-pixel-wide screen the width is
      // (int)341.28 = 341 and the height is (int)(341.28 * 0.497) = 169.
      RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.316), (int) (screenWidth * 0.316 * 0.497));
      findViewById(R.id.btn_rubies).setLayoutParams(layoutParams22);

      RelativeLayout.LayoutParams layoutParams23 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.2), (int) (screenWidth * 0.324 * 0.4485));
      layoutParams23.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams23.rightMargin = (int)(screenWidth*0.008);
      // Pins the counter to the right edge with a small margin; the same view is then kept in
      // counter_tv for later updates.
      findViewById(R.id.counter_tv).setLayoutParams(layoutParams23);
      counter_tv = (TextView) findViewById(R.id.counter_tv);


      LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (screenWidth * 0.324), (int) (screenWidth * 0.324 * 0.4485));
      layoutParams.gravity = Gravity.CENTER_VERTICAL;
      layoutParams.leftMargin = (int)(screenWidth*0.07);
      // Centers the ruby box vertically in its row and indents it by 0.07 of the screen width.
      findViewById(R.id.ruby_rl).setLayoutParams(layoutParams);
      ((TextView) findViewById(R.id.counter_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.025));
      ((TextView) findViewById(R.id.counter_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
      ((TextView) findViewById(R.id.counter_tv)).setText(App.getShortNumberFormat(sharedPreferences.getString("userRubies", "0")));

      ((TextView) findViewById(R.id.msg_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.02));
(((TextView) findViewById(R.id.msg_tv))).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
// Pads the message text on the left and the right so it doesn't touch the edges of its background.
findViewById(R.id.msg_tv).setPadding((int) (screenWidth*0.038),0, (int) (screenWidth*0.048),0 );

      // The header's top margin of 0.0333 of the screen height keeps it clear of the translucent
      // status bar.
      RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
      RelativeLayout.LayoutParams layoutParams24 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (screenHeight * 0.098));
      layoutParams24.setMargins(0, (int) (screenHeight * 0.0333), 0, 0);
      header.setLayoutParams(layoutParams24);
      TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
      welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.05));
      welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

      ImageView back_button = (ImageView) findViewById(R.id.back_button);

      // Each dimension is a base size plus a padding size, each truncated on its own: on a
      // 1080-pixel-wide screen the width is (int)31.428 + (int)43.2 = 31 + 43 = 74 pixels.
      RelativeLayout.LayoutParams layoutParams25 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.0291) + (int) (screenWidth * 0.04), (int) (screenHeight * 0.0231) + (int) (screenHeight * 0.02));
      layoutParams25.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      back_button.setPadding((int) (screenWidth * 0.025), 0, 0, (int) (screenHeight * 0.019));

      back_button.setLayoutParams(layoutParams25);

      back_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          finish();
        }
      });
      // The back button is laid out but hidden, so leaving this screen goes through onBackPressed.
      back_button.setVisibility(View.GONE);

      ImageView help_button = (ImageView) findViewById(R.id.help_button);

      RelativeLayout.LayoutParams layoutParams26 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.078), (int) (screenWidth * 0.078));
      layoutParams26.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
      layoutParams26.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams26.setMargins(0, 0, (int) (screenWidth * 0.035), (int) (screenHeight * 0.01));

      help_button.setLayoutParams(layoutParams26);
      // The help overlay is opened here and closed by close_popup_btn or by the back key.
      help_button.setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          findViewById(R.id.rl_help).setVisibility(View.VISIBLE);
        }
      });
      findViewById(R.id.close_popup_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View v) {
          findViewById(R.id.rl_help).setVisibility(View.GONE);
        }
      });

      RelativeLayout.LayoutParams layoutParams27 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.0703), (int) (screenWidth * 0.0703));
      layoutParams27.setMargins((int)(screenWidth*0.035),(int)(screenHeight*0.04),0,0);
      findViewById(R.id.close_popup_btn).setLayoutParams(layoutParams27);

      // Cards are 0.31388 of the screen width and 1.33 times as tall; one params object is shared
      // by all three cards, so a change to it affects each of them.
      LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int)(screenWidth*0.31388), (int)(screenWidth*0.31388*1.33));
      layoutParams1.bottomMargin = (int)(screenHeight*0.006);
      findViewById(R.id.attack_ll1).setLayoutParams(layoutParams1);
      findViewById(R.id.attack_ll2).setLayoutParams(layoutParams1);
      findViewById(R.id.attack_ll3).setLayoutParams(layoutParams1);

      // All three cards share clickShilds, which tells them apart by view ID.
      findViewById(R.id.attack_ll1).setOnClickListener(clickShilds);
      findViewById(R.id.attack_ll2).setOnClickListener(clickShilds);
      findViewById(R.id.attack_ll3).setOnClickListener(clickShilds);

    ((TextView)findViewById(R.id.ll1_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.02));
    ((TextView)findViewById(R.id.ll2_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.02));
    ((TextView)findViewById(R.id.ll3_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.02));

    ((TextView)findViewById(R.id.ll1_tv2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));
    ((TextView)findViewById(R.id.ll2_tv2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));
    ((TextView)findViewById(R.id.ll3_tv2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));

    ((TextView)findViewById(R.id.ll1_tv3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));
    ((TextView)findViewById(R.id.ll2_tv3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));
    ((TextView)findViewById(R.id.ll3_tv3)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.018));

    ((TextView)findViewById(R.id.ll1_titt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.045));
    ((TextView)findViewById(R.id.ll2_titt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.045));
    ((TextView)findViewById(R.id.ll3_titt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.045));
    ((TextView)findViewById(R.id.message_thief_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.03));

      // The package titles all share one params object with a height of 0.1 of the screen height.
      LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int)(screenHeight*0.1));
      layoutParams3.gravity = Gravity.CENTER;
      findViewById(R.id.ll1_titt).setLayoutParams(layoutParams3);
      findViewById(R.id.ll2_titt).setLayoutParams(layoutParams3);
      findViewById(R.id.ll3_titt).setLayoutParams(layoutParams3);

      LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int)(screenWidth*0.304), (int)(screenWidth*0.304*0.303));
      layoutParams4.topMargin= (int)(screenHeight*0.006);
      findViewById(R.id.in_app_btn1).setLayoutParams(layoutParams4);
      findViewById(R.id.in_app_btn2).setLayoutParams(layoutParams4);
      findViewById(R.id.in_app_btn3).setLayoutParams(layoutParams4);

      // All three buy buttons share inAppListener, which tells them apart by view ID.
      findViewById(R.id.in_app_btn1).setOnClickListener(inAppListener);
      findViewById(R.id.in_app_btn2).setOnClickListener(inAppListener);
      findViewById(R.id.in_app_btn3).setOnClickListener(inAppListener);


      // Reuses the layout params from the XML layout so its other rules are kept and only the top
      // margin changes.
      RelativeLayout.LayoutParams layoutParams28 = (RelativeLayout.LayoutParams) findViewById(R.id.protection_ll).getLayoutParams();
      layoutParams28.topMargin = (int)(screenHeight*0.04);
      findViewById(R.id.protection_ll).setLayoutParams(layoutParams28);

      LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (screenWidth * 0.098), LinearLayout.LayoutParams.WRAP_CONTENT);
      layoutParams5.gravity = Gravity.LEFT;
      layoutParams5.topMargin = (int)(screenHeight*0.0097);
      layoutParams5.leftMargin = (int)(screenWidth*0.02);
      findViewById(R.id.ll1_tv3).setLayoutParams(layoutParams5);
      findViewById(R.id.ll2_tv3).setLayoutParams(layoutParams5);
      findViewById(R.id.ll3_tv3).setLayoutParams(layoutParams5);

      // Keeps the message box's aspect ratio and holds it 0.189 of the screen height above the
      // bottom.
      RelativeLayout.LayoutParams layoutParams29 = new RelativeLayout.LayoutParams((int)(screenWidth*0.428), (int)(screenWidth*0.428*0.583));
      layoutParams29.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
      layoutParams29.setMargins((int)(screenWidth*0.12),0,0, (int)(screenHeight * 0.189));

      findViewById(R.id.message_thief_tv).setLayoutParams(layoutParams29);
      findViewById(R.id.message_thief_tv).setPadding(0, (int) (screenHeight * 0.0401), 0, 0);


      // Centers the not-enough popup in its overlay at 0.959 of the screen width.
      RelativeLayout.LayoutParams layoutParams210 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.959), (int) (screenHeight * 0.303));
      layoutParams210.addRule(RelativeLayout.CENTER_IN_PARENT);

      findViewById(R.id.ll_popup).setLayoutParams(layoutParams210);

      ((TextView) findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.034));
      ((Button) findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));
      ((Button) findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));

      ((TextView) findViewById(R.id.txt_1)).setPadding(0, (int) (screenHeight * 0.085), 0, (int) (screenHeight * 0.036));

      LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams((int) (screenWidth * 0.371), (int) (screenWidth * 0.371 * 0.224));
      layoutParams6.gravity = Gravity.CENTER;
      layoutParams6.rightMargin = (int)(screenWidth*0.015);
      findViewById(R.id.save_it).setLayoutParams(layoutParams6);

      // Closes the not-enough overlay and, if billing is ready, starts a store purchase of
      // currentP, which the card tap that opened the overlay has already set.
      findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
          if (readyToPurchase) {
            bp.purchase(ShildsActivity.this, currentP.getID());
          }
        }
      });

      LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((int) (screenWidth * 0.371), (int) (screenWidth * 0.371 * 0.224));
      layoutParams7.gravity = Gravity.CENTER;
      findViewById(R.id.lets_revenge).setLayoutParams(layoutParams7);

      // This button only closes the not-enough overlay without buying anything.
      findViewById(R.id.lets_revenge).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {
          findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
        }
      });

      // The buy-success popup is centered and taller than the not-enough popup, at 0.3505 of the
      // screen height.
      RelativeLayout.LayoutParams layoutParams211 = new RelativeLayout.LayoutParams((int) (screenWidth * 0.959), (int) (screenHeight * 0.3505));
      layoutParams211.addRule(RelativeLayout.CENTER_IN_PARENT);

      findViewById(R.id.ll_popup_buy_success).setLayoutParams(layoutParams211);
      ((TextView) findViewById(R.id.txt_buy_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.034));
      ((Button) findViewById(R.id.done_buy_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (screenHeight * 0.022));


      ((TextView) findViewById(R.id.txt_buy_1)).setPadding(0, (int) (screenHeight * 0.155), 0,(int)(screenHeight*0.026));

      LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams((int) (screenWidth * 0.371), (int) (screenWidth * 0.371 * 0.224));
      layoutParams8.gravity = Gravity.CENTER;
      findViewById(R.id.done_buy_btn).setLayoutParams(layoutParams8);

      // Hides the success overlay; the counter was already updated before the overlay was shown.
      findViewById(R.id.done_buy_btn).setOnClickListener(new View.OnClickListener() {
        @Override
        public void onClick(View view) {

          rl_buy_success.setVisibility(View.GONE);
        }
      });

        // protection_ll has to be set before loadData, because its response callback walks this
        // layout's children.
        protection_ll = (LinearLayout) findViewById(R.id.protection_ll);
        loadData();

    }

    /**
     * Each press closes the help overlay first, then the not-enough overlay; with neither open, a
     * "from" extra of "profile" does a normal back, and any other case starts MapActivity or
     * CameraActivity fresh.
     */
    @Override
    public void onBackPressed() {
        if (findViewById(R.id.rl_help).isShown()) {
            findViewById(R.id.rl_help).setVisibility(View.GONE);
        } else if (findViewById(R.id.rl_not_enough).isShown()) {
            findViewById(R.id.rl_not_enough).setVisibility(View.GONE);
        } else if (getIntent().getStringExtra("from") != null && getIntent().getStringExtra("from").equals("profile")) {
            super.onBackPressed();
        } else {
            Intent intent;
            // Compares MapActivity's simple name with the "comeFrom" extra; a missing extra fails
            // the equals and falls to CameraActivity.
            if (MapActivity.class.getSimpleName().equals(getIntent().getStringExtra("comeFrom"))) {
                intent = new Intent(this, MapActivity.class);
                // Records the screen about to start in App.iCurrentActivity before it is launched.
                App.iCurrentActivity = 6;
            } else {
                intent = new Intent(this, CameraActivity.class);
                App.iCurrentActivity = 1;
            }
            App.closeCameraAcyivity();
            // The no-animation flag together with overridePendingTransition(0, 0) makes the switch
            // instant, and finishAffinity then closes this activity and the ones below it in the
            // task.
            intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intent);
            overridePendingTransition(0, 0);
            finishAffinity();
            finish();
        }
    }

    @Override
    protected void onResume() {
        // Refreshes the counter from userShields each time the screen returns, before the
        // superclass resume runs.
        counter_tv.setText(App.getShortNumberFormat(sharedPreferences.getString("userShields", "0")));
        super.onResume();
    }

    /**
     * Starts a store purchase for the package under the tapped buy button; the list must already
     * hold an entry at the button's index, or get throws.
     */
    private View.OnClickListener inAppListener = new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        if (readyToPurchase) {
          switch (v.getId()) {
            case R.id.in_app_btn1:
              currentP = arrayList.get(0);
              break;
            case R.id.in_app_btn2:
              currentP = arrayList.get(1);

              break;
            case R.id.in_app_btn3:
              currentP = arrayList.get(2);
              break;
          }
          bp.purchase(ShildsActivity.this, currentP.getID());
        }
      }
    };

    /**
     * Fetches the package list, fills the three cards with its text and then fetches store prices
     * through setPackages.
     */
    private void loadData() {
        displayLoading(-1);
        new WebExecutor(this, new GetShieldsPackageList(), new OnComplete<String>() {
            @Override
            public void complete(String response) {
                if (activity.getClass().getName().equals(ShildsActivity.class.getName())) {
                    if (response != null) {
                        // The new empty list is replaced at once by the Gson result on the next
                        // lines.
                        arrayList = new ArrayList<ShieldObject>();
                        Gson gson2 = new Gson();
                        Type type = new TypeToken<ArrayList<ShieldObject>>() {
                        }.getType();
                        // Parses the JSON array into ShieldObject entries; their order decides
                        // which card shows which package.
                        arrayList = gson2.fromJson(response, type);

                        // runOnUiThread makes the view updates run on the main thread whichever
                        // thread delivers the response.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                // Each package card: first child holds count, line1, line2 and ruby price
                                for (int j = 0; j < arrayList.size(); j++) {
                                    // Card j is child j of protection_ll, so the list must not
                                    // hold more entries than there are cards, or getChildAt
                                    // returns null.
                                    LinearLayout ll = (LinearLayout) protection_ll.getChildAt(j);
                                    TextView txt_1 = (TextView) ((LinearLayout) ll.getChildAt(0)).getChildAt(1);
                                    txt_1.setText(arrayList.get(j).getLine1());

                                    TextView txt_3 = (TextView) ((LinearLayout) ll.getChildAt(0)).getChildAt(2);
                                    txt_3.setText(arrayList.get(j).getLine2());

                                    TextView txt_4 = (TextView) ((LinearLayout) ll.getChildAt(0)).getChildAt(3);
                                    txt_4.setText(arrayList.get(j).getRubisPrice());

                                    TextView txt_5 = (TextView) ((LinearLayout) ll.getChildAt(0)).getChildAt(0);
                                    txt_5.setText(arrayList.get(j).getShieldsReceiveNumber());
                                }
                                // Runs after the cards are filled so the store prices are matched
                                // against the same list.
                                setPackages();
                            }
                        });

                        // A null response skips this block, so the loading indicator stays shown.
                        dissmissProgress();
                    }
                }
            }
        }).showProgress(false).onError(new OnError() {
            @Override
            public void error(String message) {
                // A failed package request only dismisses the indicator and leaves the list empty,
                // so card taps are ignored.
                dissmissProgress();
            }
        }).execute();


    }

    /**
     * Queries the store for the loaded packages' prices and writes each price onto its card's buy
     * button.
     */
    public void setPackages() {
        // Query store prices for the loaded packages and show them on the buy buttons
        if (arrayList.size() != 0) {
            try {
                // Each package ID is used as an in-app product ID in the query.
                ArrayList<String> skuList = new ArrayList<String>();
                for(int i = 0 ; i < arrayList.size() ; i++) {
                    skuList.add(arrayList.get(i).getID());
                }
                Bundle querySkus = new Bundle();
                querySkus.putStringArrayList("ITEM_ID_LIST", skuList);

                // Asks the billing service, at API version 3, for in-app details of these
                // products; with mService not yet connected the call throws and the catch leaves
                // the buttons unchanged.
                Bundle skuDetails = mService.getSkuDetails(3, getPackageName(), "inapp", querySkus);

                int response = skuDetails.getInt("RESPONSE_CODE");
                // A response code of 0 means the query succeeded; any other code leaves the prices
                // untouched.
                if (response == 0) {
                    ArrayList<String> responseList = skuDetails.getStringArrayList("DETAILS_LIST");

                    // Each detail entry is matched to the package with the same product ID, so an
                    // entry for package 1's ID sets package 1's price; entries with no match are
                    // skipped.
                    for (String thisResponse : responseList) {
                        JSONObject object = new JSONObject(thisResponse);
                        for(int i=0 ; i < arrayList.size() ; i++) {
                            if(object.getString("productId").equals(arrayList.get(i).getID())) {
                                arrayList.get(i).setPrice(object.getString("price"));
                                break;
                            }
                        }
                    }

                    // Looks up the same layout the field refers to.
                    LinearLayout protection_ll = (LinearLayout) findViewById(R.id.protection_ll);
                    for (int i = 0; i < arrayList.size(); i++) {
                        // Child 2 of each card is its buy button label, set to the buy_for string,
                        // a space and the price; a package with no matching entry keeps whatever
                        // price it already had.
                        TextView textView = (TextView) ((LinearLayout) protection_ll.getChildAt(i)).getChildAt(2);
                        textView.setText( getResources().getString(R.string.buy_for) + " " + arrayList.get(i).getPrice());
                    }

                }
            }catch(Exception e) {

            }
        }
    }

    /**
     * Releases the billing client and unbinds the service only when it is connected, then lets the
     * superclass finish tearing down.
     */
    @Override
    public void onDestroy() {
        if (bp != null)
            bp.release();

        if (mService != null) {
            unbindService(mServiceConn);
        }
        super.onDestroy();

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Lets the billing processor claim purchase-flow results first; only results it doesn't
        // handle go to the superclass.
        if (!bp.handleActivityResult(requestCode, resultCode, data))
            super.onActivityResult(requestCode, resultCode, data);
    }
}
