/*
 * Popup that offers to buy electricity with rubies, reading the "userRubies" preference once in
 * onCreate. Fewer than 3 rubies hides the buy button, save_it_ll. A buy shows loading and sends
 * SetBuyElectricalCatcher. A reply of "true" triggers GetUserDetails, then loading is dismissed
 * and the popup closes. Any other reply is shown as a toast and the popup closes. An error in
 * either request only dismisses loading and leaves the popup open, while cancel_it simply closes
 * it.
 */
package popup;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import web.GetUserDetails;
import web.SetBuyElectricalCatcher;

public class NotEnoughElectricPopupActivity extends BaseActivity {


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_not_enough_electric_popup);
        // Height is 73.8% of width, so on a 1080 px wide screen the popup is 790 x 583 px,
        // centered.
        RelativeLayout.LayoutParams popupParams = new RelativeLayout.LayoutParams((int)(App.screenWidth * 0.73148), (int)( App.screenWidth  * 0.73148 * 0.737974));
        popupParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        findViewById(R.id.ll_popup).setLayoutParams(popupParams);

        UIUtils.applyCustomFont(findViewById(R.id.ll_popup), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView)findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.029));
        ((TextView)findViewById(R.id.num_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
        ((TextView)findViewById(R.id.cancel_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
        ((TextView)findViewById(R.id.fill_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));


        // The 18% top padding moves the title down inside the popup, and the bottom padding
        // separates it from the buttons.
        findViewById(R.id.txt_1).setPadding(0, (int) (App.screenHeight * 0.18), 0, (int) (App.screenHeight * 0.026));

        // The buy and cancel buttons share this size: 35% of the screen width, with height 22.486%
        // of that, giving 378 x 85 px on a 1080 px wide screen.
        LinearLayout.LayoutParams saveParams = new LinearLayout.LayoutParams(
                (int)(App.screenWidth  * 0.35),
                (int)( App.screenWidth  * 0.35 * 0.22486 ));

        saveParams.rightMargin = (int)(App.screenHeight * 0.0078431);
        saveParams.gravity = Gravity.CENTER;
        findViewById(R.id.save_it_ll).setLayoutParams(saveParams);
        // parseInt throws on a non-numeric value. The count is captured by the click listener and
        // is not read again while the popup is open.
        int rubies = Integer.parseInt(App.sharedPreferences.getString("userRubies", "0"));
        if (rubies<3){
            findViewById(R.id.save_it_ll).setVisibility(View.GONE);
        }

        findViewById(R.id.save_it_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (rubies<3){
                    onBackPressed();
                }
                else {
                    displayLoading(-1);
                    // showProgress(false) turns off the executor's own progress, so every callback
                    // below must call dissmissProgress itself.
                    new WebExecutor(NotEnoughElectricPopupActivity.this, new SetBuyElectricalCatcher(), new OnComplete<String>() {
                        @Override
                        public void complete(String result) {
                            // The reply is compared as text, and any other string is treated as a
                            // message for the user.
                            if (result.equals("true")) {
                                // The loading indicator stays up until this second request
                                // completes; its result is not inspected.
                                new WebExecutor(NotEnoughElectricPopupActivity.this, new GetUserDetails(), new OnComplete() {
                                    @Override
                                    public void complete(Object result) {
                                        dissmissProgress();
                                        onBackPressed();
                                    }
                                }).showProgress(false).onError(new OnError() {
                                    @Override
                                    public void error(String e) {
                                        dissmissProgress();
                                    }
                                }).execute();

                            } else {
                                // The server's text is shown as a toast before the popup closes.
                                showToast(result);
                                dissmissProgress();
                                onBackPressed();
                            }

                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String e) {
                            // On a failed purchase request the popup stays open, so the user can
                            // tap again or cancel.
                            dissmissProgress();
                        }
                    }).execute();

                }
            }
        });

        LinearLayout.LayoutParams cancelParams = new LinearLayout.LayoutParams(
                (int)(App.screenWidth  * 0.35),
                (int)( App.screenWidth  * 0.35 * 0.22486 ));
        cancelParams.rightMargin = (int)(App.screenHeight * 0.0078431);
        cancelParams.gravity = Gravity.CENTER;
        findViewById(R.id.cancel_it).setLayoutParams(cancelParams);
        findViewById(R.id.cancel_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
               onBackPressed();

            }
        });

        // The icon height is 86.2% of its width, 58 x 50 px on a 1080 px wide screen.
        LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
                (int)(App.screenWidth  * 0.053703),
                (int)( App.screenWidth  * 0.053703  * 0.8620689655172414 ));
        // The same margin on both sides keeps the icon evenly spaced between its neighbours.
        ivParams.rightMargin = ivParams.leftMargin = (int)(App.screenHeight * 0.0078431);
        ivParams.gravity = Gravity.CENTER;
        findViewById(R.id.iv).setLayoutParams(ivParams);

    }


}
