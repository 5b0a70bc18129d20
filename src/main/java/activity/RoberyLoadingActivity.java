/*
 * Sends one attack request when the screen opens, using the target id from the launching intent,
 * then turns the server's text reply into a popup or a toast. A reply starting with "prote" or
 * "rob" goes to showChargePopup, one starting with "AttackFaile" goes to attackFailed, and
 * anything else is toasted. Both popup methods build the same dialog layout and differ only in
 * texts, backgrounds and which buttons show. Every button dismisses the dialog, sets RESULT_OK or
 * RESULT_CANCELED and finishes. The back key is blocked while sendToServer is true, and showDialog
 * keeps a second popup from opening over the first.
 */
package activity;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import web.GetUserDetails;
import web.SetNewAttack;

public class RoberyLoadingActivity extends BaseActivity {

    /**
     * True while a popup is up; cleared by each popup button and checked before show, so a second
     * call does not open another dialog.
     */
    private boolean showDialog;
    private TextView tittle_tv;
    /**
     * Amount parsed from a "rob-" reply and inserted into the success text; stays empty otherwise.
     */
    private String counter = "";
    /**
     * True from the start of the attack request until its completion or error callback runs;
     * onBackPressed ignores back presses while it is set.
     */
    private boolean sendToServer = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_robery_loading);

        // The local variable and the field refer to the same view; the popup methods use the field
        // to hide it.
        TextView tittle_tv = (TextView) findViewById(R.id.tittle_tv);
        this.tittle_tv = (TextView) findViewById(R.id.tittle_tv);
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
        tittle_tv.setTypeface(myTypeface);
        tittle_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));

        // Reuses the layout params from the XML and adds right alignment and margins, so rules
        // already set in the layout are kept.
        RelativeLayout.LayoutParams paramsOfView = (RelativeLayout.LayoutParams) tittle_tv.getLayoutParams();
        paramsOfView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // Top margin is 34.9% of screen height and right margin 6.2% of screen width, e.g. 670 px
        // and 66 px on a 1080x1920 screen.
        paramsOfView.topMargin = (int) (App.screenHeight * 0.349);
        paramsOfView.rightMargin = (int) (App.screenWidth * 0.062);

        tittle_tv.setLayoutParams(paramsOfView);

        sendToServer = true;
        FirebaseAnalytics firebaseAnalytics = FirebaseAnalytics.getInstance(RoberyLoadingActivity.this);
        // SetNewAttack receives the "id" extra and the analytics instance; the completion handler
        // gets the raw reply string.
        new WebExecutor(this, new SetNewAttack(getIntent().getStringExtra("id"), firebaseAnalytics), new OnComplete<String>() {
            @Override
            public void complete(String response) {
                // Skips all handling unless activity_2's runtime class is this activity; this
                // early return also leaves sendToServer true.
                if (!activity_2.getClass().getName().equals(RoberyLoadingActivity.class.getName())) return;
                try {
                    // Starts a GetUserDetails request with no progress and an empty completion
                    // handler, so nothing here waits for or uses its result.
                    new WebExecutor(RoberyLoadingActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {
                        @Override public void complete(Boolean data) {
                        }
                    }).showProgress(false).execute();

                    // The reply prefix picks the outcome. "prote..." gives the shield popup,
                    // "rob-25" sets counter to "25" and shows the success popup, and
                    // "AttackFaile-msg" passes "msg" to attackFailed. Only the piece after the
                    // first dash is used, so "rob-25-x" still gives "25".
                    if (response.startsWith("prote")) {
                        showChargePopup(false);
                    } else if (response.startsWith("rob")) {
                        String[] res = response.split("-");
                        counter = res[1];
                        showChargePopup(true);
                    } else if (response.startsWith("AttackFaile")) {
                        String[] res = response.split("-");
                        attackFailed(res[1]);
                    } else {
                        showToast(response);
                    }
                } catch (Exception e) {

                }
                // Any exception in the branches above, such as a reply with no dash making res[1]
                // out of range, is caught and ignored, and back is enabled here either way.
                sendToServer = false;
            }
        }).showProgress(false).onError(new OnError() {
            @Override
            public void error(String error) {
                // A failed request shows nothing; it only enables the back key so the user can
                // leave.
                sendToServer = false;
            }
        }).execute();

        // Resets the popup guard once the request has been started.
        showDialog = false;

    }

    @Override
    public void onBackPressed() {
        // Back does nothing until one of the request callbacks clears sendToServer.
        if (!sendToServer) {
            super.onBackPressed();
        }
    }

    /**
     * true builds the win popup, which shows counter and has a single button; false builds the
     * shield popup, whose two buttons get new texts and backgrounds in place of the layout's
     * defaults.
     */
    public void showChargePopup(Boolean isSuccess) {
        // Hides the waiting title so only the popup is visible.
        tittle_tv.setVisibility(View.INVISIBLE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        // Not cancelable, so the popup closes only through one of its buttons, each of which also
        // finishes the activity.
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_thiefpopup);

        // Popup box is 92.68% of screen width by 33.1% of screen height, centered in the dialog.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.9268), (int) (App.screenHeight * 0.331));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialog.findViewById(R.id.ll_popup).setLayoutParams(params);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
        UIUtils.applyCustomFont(dialog.findViewById(R.id.ll_popup), myTypeface);

        ((TextView) dialog.findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.034));
        ((TextView) dialog.findViewById(R.id.txt_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        ((Button) dialog.findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
        ((Button) dialog.findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));

        dialog.findViewById(R.id.txt_1).setPadding((int) (App.screenWidth * 0.05), (int) (App.screenHeight * 0.095), (int) (App.screenWidth * 0.05), 0);
        dialog.findViewById(R.id.txt_2).setPadding((int) (App.screenWidth * 0.149), 0, (int) (App.screenWidth * 0.149), 0);

        // Height comes from the unrounded width: on a 1080 px wide screen the width is (int)400.68
        // = 400 and the height is (int)(1080*0.371*0.224) = 89.
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.371), (int) (App.screenWidth * 0.371 * 0.224));
        params1.gravity = Gravity.CENTER;
        params1.rightMargin = (int) (App.screenWidth * 0.015);
        dialog.findViewById(R.id.save_it).setLayoutParams(params1);

        // save_it reports RESULT_CANCELED and lets_revenge reports RESULT_OK to the caller.
        dialog.findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialog = false;
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.371), (int) (App.screenWidth * 0.371 * 0.224));
        params2.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.lets_revenge).setLayoutParams(params2);

        dialog.findViewById(R.id.lets_revenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialog = false;
                setResult(RESULT_OK);
                finish();
            }
        });

        // A new Dialog is not showing yet, so the showDialog flag is what stops a second popup
        // while one is open.
        if (!dialog.isShowing() && !showDialog) {
            dialog.show();
            showDialog = true;
        }

        // Texts and backgrounds are changed after show; the visible dialog updates in place.
        if (isSuccess) {
            // Replaces the txt_1 padding and text size set above for the longer success line: the
            // congrats text, then " 25 ", then the rubie text.
            dialog.findViewById(R.id.txt_1).setPadding((int) (App.screenWidth * 0.05), (int) (App.screenHeight * 0.12), (int) (App.screenWidth * 0.05), 0);
            ((TextView) dialog.findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
            ((TextView) dialog.findViewById(R.id.txt_1)).setText(getResources().getString(R.string.congrats) + " " + counter + " " + getResources().getString(R.string.rubie));
            dialog.findViewById(R.id.ll_popup).setBackgroundResource(R.drawable.thief_popup_2);
            ((TextView) dialog.findViewById(R.id.txt_2)).setText("");

            // One button remains, widened to 44.3% of screen width; its listener is replaced but
            // still finishes with RESULT_OK.
            dialog.findViewById(R.id.save_it).setVisibility(View.GONE);

            Button button = ((Button) dialog.findViewById(R.id.lets_revenge));
            LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.443), (int) (App.screenWidth * 0.443 * 0.225));
            params3.gravity = Gravity.CENTER;
            button.setLayoutParams(params3);

            button.setText(getResources().getString(R.string.hell_yeah));
            button.setBackgroundResource(R.drawable.thief_button_popup_2);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    showDialog = false;
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            // The shield branch keeps both buttons: relabeled lets_revenge still returns
            // RESULT_OK, and save_it, relabeled to offer another try, still returns
            // RESULT_CANCELED. The target's name comes from the "name" intent extra.
            dialog.findViewById(R.id.ll_popup).setBackgroundResource(R.drawable.shield_popup_1);
            ((TextView) dialog.findViewById(R.id.txt_2)).setText("");
            ((TextView) dialog.findViewById(R.id.txt_1)).setText(getIntent().getStringExtra("name") + "\n " + getResources().getString(R.string.got_a_shield));

            Button button = ((Button) dialog.findViewById(R.id.lets_revenge));
            button.setText(getResources().getString(R.string.ho_well));
            button.setBackgroundResource(R.drawable.shield_popup_1_button_2);

            Button buttonButton = ((Button) dialog.findViewById(R.id.save_it));
            buttonButton.setText(getResources().getString(R.string.try_to_rob_again));
            buttonButton.setBackgroundResource(R.drawable.shield_popup_1_button_1);
        }


    }

    /**
     * Builds the same dialog as showChargePopup, always in its two-button form, with res as the
     * message.
     */
    public void attackFailed(String res) {
        tittle_tv.setVisibility(View.INVISIBLE);
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.activity_thiefpopup);

        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.9268), (int) (App.screenHeight * 0.331));
        params.addRule(RelativeLayout.CENTER_IN_PARENT);
        dialog.findViewById(R.id.ll_popup).setLayoutParams(params);

        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
        UIUtils.applyCustomFont(dialog.findViewById(R.id.ll_popup), myTypeface);

        ((TextView) dialog.findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.034));
        ((TextView) dialog.findViewById(R.id.txt_2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        ((Button) dialog.findViewById(R.id.save_it)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
        ((Button) dialog.findViewById(R.id.lets_revenge)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));

        // This padding is overwritten further down, before the dialog is shown.
        dialog.findViewById(R.id.txt_1).setPadding(0, (int) (App.screenHeight * 0.095), 0, 0);
        dialog.findViewById(R.id.txt_2).setPadding((int) (App.screenWidth * 0.149), 0, (int) (App.screenWidth * 0.149), 0);

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.371), (int) (App.screenWidth * 0.371 * 0.224));
        params1.gravity = Gravity.CENTER;
        params1.rightMargin = (int) (App.screenWidth * 0.015);
        dialog.findViewById(R.id.save_it).setLayoutParams(params1);

        dialog.findViewById(R.id.save_it).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialog = false;
                setResult(RESULT_CANCELED);
                finish();
            }
        });

        LinearLayout.LayoutParams params2 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.371), (int) (App.screenWidth * 0.371 * 0.224));
        params2.gravity = Gravity.CENTER;
        dialog.findViewById(R.id.lets_revenge).setLayoutParams(params2);

        dialog.findViewById(R.id.lets_revenge).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showDialog = false;
                setResult(RESULT_OK);
                finish();
            }
        });

        // Replaces the earlier txt_1 padding and text size with the smaller style used for the
        // server's message.
        dialog.findViewById(R.id.txt_1).setPadding((int) (App.screenWidth * 0.05), (int) (App.screenHeight * 0.12), (int) (App.screenWidth * 0.05), 0);
        ((TextView) dialog.findViewById(R.id.txt_1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.024));
        ((TextView) dialog.findViewById(R.id.txt_1)).setText(res);
        dialog.findViewById(R.id.ll_popup).setBackgroundResource(R.drawable.thief_popup_1);
        ((TextView) dialog.findViewById(R.id.txt_2)).setText("");

        Button button = ((Button) dialog.findViewById(R.id.lets_revenge));
        button.setText(getResources().getString(R.string.ho_well));
        button.setBackgroundResource(R.drawable.shield_popup_1_button_2);

        // save_it, labeled to try another target, returns RESULT_CANCELED; lets_revenge returns
        // RESULT_OK.
        Button buttonButton = ((Button) dialog.findViewById(R.id.save_it));
        buttonButton.setText(getResources().getString(R.string.try_another_one));
        buttonButton.setBackgroundResource(R.drawable.shield_popup_1_button_1);

        // Shown last, after all texts are set, under the same showDialog guard as the other popup.
        if (!dialog.isShowing() && !showDialog) {
            dialog.show();
            showDialog = true;
        }
    }
}
