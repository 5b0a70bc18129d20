/*
 * Shows a reset-password screen in which every view is sized from App.screenWidth and
 * App.screenHeight, so each dimension is a pixel fraction of the screen. A text watcher recolors
 * the email label and enables or dims the reset button as the typed address passes or fails
 * Utils.validateEmail. Pressing the button checks the field again. Only when the field is
 * non-empty and matches the platform email pattern does it send a ResetPasswordRequest through
 * WebExecutor. Success closes the screen, an error is shown as a toast, and the back arrow simply
 * finishes the activity.
 */
package activity;

import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Patterns;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import web.ResetPasswordRequest;

public class ResetPasswordActivity extends BaseActivity {
    /**
     * Assigned near the end of onCreate; the text watcher reads it only when the email text
     * changes, which happens after onCreate has set it.
     */
    Button btn_reset_pass;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_reset_password);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // Header height is 9.8% of screen height, with 3.33% margins above and below; on a 2000 px
        // tall screen that is 196 px tall with 66 px margins, since each product is truncated to
        // int.
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        params.setMargins(0, (int) (App.screenHeight * 0.0333), 0, (int) (App.screenHeight * 0.0333));
        header.setLayoutParams(params);

        TextView reset_pass = (TextView) findViewById(R.id.reset_pass);
        reset_pass.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        Typeface myTypeface = Typeface.createFromAsset(getAssets(), "fonts/nickname.otf");
        reset_pass.setTypeface(myTypeface);

        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Width and height each add two separately truncated products; at 1080x1920 that is 31 +
        // 43 = 74 px wide and 44 + 38 = 82 px tall, and the padding set next (27 px left, 36 px
        // bottom) sits inside that box.
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        TextView enter_you_email = (TextView) findViewById(R.id.enter_you_email);
        LinearLayout.LayoutParams paramsOfEnterEmail = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsOfEnterEmail.setMargins(0, (int) (App.screenHeight * 0.0163), 0, (int) (App.screenHeight * 0.0217));
        enter_you_email.setLayoutParams(paramsOfEnterEmail);
        enter_you_email.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));

        final EditText email_et = (EditText) findViewById(R.id.email_et);
        LinearLayout.LayoutParams paramsOfEmailET = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.781), (int) (App.screenHeight * 0.046));

        email_et.setLayoutParams(paramsOfEmailET);
        email_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));

        // Only afterTextChanged does work; the other two callbacks are required by TextWatcher and
        // left empty.
        email_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // An empty field leaves the label color and the button state as they were.
                if (email_et.getText().toString().length() > 0) {
                    // A valid address turns the email label gold and makes the button enabled at
                    // full opacity; an invalid one turns the label red and disables the button at
                    // half opacity.
                    if (Utils.validateEmail(email_et.getText().toString().toString())) {
                        ((TextView) findViewById(com.selrelix.library.R.id.email)).setTextColor(Color.parseColor("#9C7D02"));
                        btn_reset_pass.setEnabled(true);
                        btn_reset_pass.setAlpha(1.0f);
                    } else {
                        ((TextView) findViewById(com.selrelix.library.R.id.email)).setTextColor(Color.RED);
                        btn_reset_pass.setEnabled(false);
                        btn_reset_pass.setAlpha(0.5f);
                    }
                }
            }
        });

        TextView email = (TextView) findViewById(com.selrelix.library.R.id.email);
        LinearLayout.LayoutParams paramsOfEmailTV = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        paramsOfEmailTV.setMargins((int) (App.screenWidth * 0.11), 0, 0, (int) (App.screenHeight * 0.01));
        email.setLayoutParams(paramsOfEmailTV);
        email.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        email.setTypeface(myTypeface);

        btn_reset_pass = (Button) findViewById(R.id.btn_reset_pass);
        // Button is 66.5% of screen width by 8.3% of screen height, pushed down by a top margin of
        // 21.5% of screen height.
        LinearLayout.LayoutParams paramsOfBTN = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.083));
        paramsOfBTN.setMargins(0, (int) (App.screenHeight * 0.215), 0, 0);

        btn_reset_pass.setLayoutParams(paramsOfBTN);
        btn_reset_pass.setTypeface(myTypeface);

        btn_reset_pass.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click validates again, apart from the watcher: an empty field and an address
                // rejected by isValidEmail each show their own toast and send nothing.
                if (email_et.getText().toString().length() == 0) {
                    showToast(getString(R.string.enter_email));
                } else if (!isValidEmail(email_et.getText().toString())) {
                    showToast(getString(R.string.error_email));
                } else {
                    // The activity's own loading indicator is shown here and the executor's
                    // progress is turned off below, so both callbacks call dissmissProgress to
                    // hide it.
                    displayLoading(-1);
                    new WebExecutor(ResetPasswordActivity.this, new ResetPasswordRequest(email_et.getText().toString()), new OnComplete<Boolean>() {
                        @Override
                        public void complete(Boolean data) {
                            // Any completed call closes the screen; the Boolean result is not
                            // inspected.
                            dissmissProgress();
                            finish();
                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String error) {
                            // On failure the screen stays open with the typed address, so the user
                            // can try again.
                            dissmissProgress();
                            showToast(error);
                        }
                    }).execute();
                }
            }
        });

        // Asks for the soft keyboard to be shown whenever this window gains focus, so the email
        // field is ready for typing.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
    }

    /**
     * Returns false for null; otherwise returns whether the whole text matches
     * Patterns.EMAIL_ADDRESS, so an address followed by a space fails.
     */
    public boolean isValidEmail(CharSequence target) {
        if (target == null)
            return false;
        else
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
    }
}
