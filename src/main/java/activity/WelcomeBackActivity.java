/*
 * Lets a returning user sign in with email and password, sizing most views as fractions of
 * App.screenHeight and App.screenWidth when the screen is created. Focus, text and editor-action
 * listeners recolour the two inputs, show or hide their error labels and call checkValid.
 * checkValid enables the continue button only when the email validates and the password has at
 * least 8 characters. Tapping continue sends SignIn through WebExecutor. A "1" reply chains
 * GetUserDetails and then picks the next screen from stored preferences, GPS state and, last, a
 * GetNanasAssets call. A global-layout listener pads the form by the keyboard height so the form
 * is not hidden behind the soft keyboard.
 */
package activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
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
import com.google.firebase.analytics.FirebaseAnalytics;

import web.GetNanasAssets;
import web.GetUserDetails;
import web.SignIn;

/**
 * View fields are bound in onCreate and then read by the listeners and checkValid, so those
 * listeners rely on onCreate having assigned them first.
 */
public class WelcomeBackActivity extends BaseActivity {


    /**
     * Static labels above the two inputs; onCreate sets only their size, margins and font.
     */
    TextView name;
    TextView password;
    /**
     * The two inputs whose text checkValid tests and whose current values are sent to SignIn.
     */
    EditText name_et;
    EditText password_et;

    /**
     * Its enabled state and dimming are changed only through checkValid, and its click starts the
     * sign-in request.
     */
    Button conti;
    /**
     * Set unclickable while a sign-in request runs and clickable again when a reply or an error
     * arrives.
     */
    LinearLayout wrap_all;

    /**
     * One listener is shared by both inputs, so a focus change on either one rechecks both fields,
     * not just the one that changed.
     */
    View.OnFocusChangeListener focusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View v, boolean hasFocus) {

            // An empty field only hides its error label and skips recolouring and checkValid; a
            // single character such as "x" already goes through validation.
            if (name_et.getText().toString().length() > 0) {
                name_et.setTextColor((Utils.validateEmail(name_et.getText().toString())) ? Color.parseColor("#9C7D02") : Color.RED);
                findViewById(R.id.email_error).setVisibility((Utils.validateEmail(name_et.getText().toString()) ? View.GONE : View.VISIBLE));
                checkValid();

            } else
                findViewById(R.id.email_error).setVisibility(View.GONE);

            if (password_et.getText().toString().length() > 0) {
                // The password is colour-coded and its label toggled by Utils.validatePassword,
                // called with 8 and 30 as its bounds.
                password_et.setTextColor((Utils.validatePassword(password_et.getText().toString(), 8, 30) ? Color.parseColor("#9C7D02") : Color.RED));
                findViewById(R.id.password_error).setVisibility((!Utils.validatePassword(password_et.getText().toString(), 8, 30) ? View.VISIBLE : View.GONE));
                checkValid();
            } else
                findViewById(R.id.password_error).setVisibility(View.GONE);

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw under it, which is why the header gets its
        // own top margin below.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_welcome_back);

        // This library id is looked up again near the end of onCreate for the keyboard padding.
        wrap_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);


        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);

        // The header is 9.8% of screen height with 3.33% margins; at screenHeight 1920 that is
        // (int)188.16 = 188 px tall with margins of (int)63.936 = 63 px.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, (int) (App.screenHeight * 0.0333));
        header.setLayoutParams(layoutParams);

        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        // Pixel units tie the size to the screen height (1920 gives 96 px) and ignore the user's
        // font scale.
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // The box is the icon size plus the padding set below, and each part is truncated
        // separately: at width 1080, (int)31.428 + (int)43.2 = 31 + 43 = 74 px.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // Left padding is 2.5% of width (27 px at 1080) and bottom padding is 1.9% of height, so
        // the icon sits in the lower-left of its enlarged touch area.
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams2);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes this screen and returns to whatever started it, starting nothing new.
                finish();
            }
        });

        name_et = (EditText) findViewById(R.id.name_et);
        // Each input is 78.1% of screen width and 4.6% of screen height.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.781), (int) (App.screenHeight * 0.046));
        name_et.setLayoutParams(layoutParams1);
        name_et.setOnFocusChangeListener(focusChanged);
        name_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));

        // While typing, only the text colour and the button state change. The email error label is
        // hidden here when the field is emptied and is shown only by the focus listener.
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (name_et.getText().toString().length() > 0) {

                    name_et.setTextColor((Utils.validateEmail(name_et.getText().toString()) ? Color.parseColor("#9C7D02") : Color.RED));
                    checkValid();
                } else
                    findViewById(R.id.email_error).setVisibility(View.GONE);
            }
        });

        password_et = (EditText) findViewById(R.id.password_et);
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.781), (int) (App.screenHeight * 0.046));

        password_et.setLayoutParams(layoutParams3);
        password_et.setOnFocusChangeListener(focusChanged);
        password_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));

        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {


            }

            @Override
            public void afterTextChanged(Editable s) {
                // The colour uses a plain length test that matches the minimum in checkValid:
                // "abcdefg" (7 chars) turns red and "abcdefgh" (8) takes the accent colour.
                if (password_et.getText().toString().length() > 0) {

                    password_et.setTextColor((password_et.getText().toString().length() > 7 ? Color.parseColor("#9C7D02") : Color.RED));

                    checkValid();
                } else
                    findViewById(R.id.password_error).setVisibility(View.GONE);
            }
        });

        // The keyboard's editor action, such as Done, runs the fuller check that also toggles the
        // password error label.
        password_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (password_et.getText().toString().length() > 0) {

                    password_et.setTextColor((password_et.getText().toString().length() > 7 ? Color.parseColor("#9C7D02") : Color.RED));

                    findViewById(R.id.password_error).setVisibility((Utils.validatePassword(password_et.getText().toString(), 8, 30) ? View.GONE : View.VISIBLE));

                    checkValid();
                } else
                    findViewById(R.id.password_error).setVisibility(View.GONE);
                // Returning false leaves the action unconsumed, so the system still applies its
                // default handling for it.
                return false;
            }
        });

        name = (TextView) findViewById(R.id.name);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Labels get an 8.5% left indent to line up with the error labels and the inputs' visual
        // edge.
        layoutParams4.setMargins((int) (App.screenWidth * 0.085), (int) (App.screenHeight * 0.032), 0, (int) (App.screenHeight * 0.01));
        name.setLayoutParams(layoutParams4);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        password = (TextView) findViewById(R.id.password);
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams5.setMargins((int) (App.screenWidth * 0.085), (int) (App.screenHeight * 0.01), 0, (int) (App.screenHeight * 0.01));
        password.setLayoutParams(layoutParams5);
        password.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        password.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        // One LayoutParams object is shared by both error labels, giving each the same 8.5% left
        // indent and 0.6% top gap.
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams6.setMargins((int) (App.screenWidth * 0.085), (int) (App.screenHeight * 0.006), 0, 0);

        findViewById(R.id.email_error).setLayoutParams(layoutParams6);
        findViewById(R.id.password_error).setLayoutParams(layoutParams6);

        ((TextView) findViewById(R.id.email_error)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
        ((TextView) findViewById(R.id.password_error)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));


        // This row opens ResetPasswordActivity. This screen is not finished, so back returns here.
        LinearLayout layot_f = (LinearLayout) findViewById(R.id.layot_f);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.0613));

        layoutParams7.setMargins(0, (int) (App.screenHeight * 0.01), 0, 0);
        layot_f.setLayoutParams(layoutParams7);

        layot_f.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(WelcomeBackActivity.this, ResetPasswordActivity.class));
                overridePendingTransition(R.anim.enter, R.anim.exit);

            }
        });


        ImageView next_button = (ImageView) findViewById(R.id.next_button);
        // The same 0.0291 × 0.0231 fractions as the base of the back button's box, with a small
        // left gap after the forgot-password text.
        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.0291), (int) (App.screenHeight * 0.0231));
        layoutParams8.setMargins((int) (App.screenWidth * 0.012), 0, 0, 0);

        next_button.setLayoutParams(layoutParams8);

        ((TextView) findViewById(R.id.forgot_pass)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.forgot_pass)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        conti = (Button) findViewById(R.id.conti);

        // The button is 66.5% of width by 8.3% of height, with a 16.2% top margin pushing it well
        // below the inputs.
        LinearLayout.LayoutParams layoutParams9 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.083));

        layoutParams9.setMargins(0, (int) (App.screenHeight * 0.162), 0, (int) (App.screenHeight * 0.01));
        conti.setLayoutParams(layoutParams9);
        conti.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validity is rechecked at tap time, so a tap on an invalid form does nothing.
                if (checkValid()) //Conti Button is enabled

                {
                    // Taps on the form are blocked while a request runs. They are re-enabled
                    // when a sign-in reply or error reaches this screen.
                    wrap_all.setClickable(false);
                    // This screen's own loading indicator is shown, and the WebExecutor calls
                    // below pass showProgress(false). Each reply path below ends by calling
                    // dissmissProgress.
                    displayLoading(-1);
                    // SignIn receives the current email and password text and the
                    // FirebaseAnalytics instance.
                    new WebExecutor(WelcomeBackActivity.this, new SignIn(name_et.getText().toString(), password_et.getText().toString(), FirebaseAnalytics.getInstance(WelcomeBackActivity.this)), new OnComplete<String>() {
                        @Override
                        public void complete(String response) {
                            // The reply is handled only when activity_2's class name equals this
                            // class's name. Otherwise nothing runs, including restoring
                            // clickability and dismissing progress.
                            if (activity_2.getClass().getName().equals(WelcomeBackActivity.class.getName())) {

                                wrap_all.setClickable(true);
                                // Reply "2" shows an incorrect-credentials toast, "1" continues to
                                // user details, and any other text is shown verbatim in a dialog.
                                if (response.equals("2")) {
                                    showToast("Email or password are incorrect");
                                    dissmissProgress();
                                } else if (response.equals("1")) {
                                    // After the details call completes, the first failing check
                                    // picks the next screen in this order: birth date, terms
                                    // agreement, tutorial flag, GPS. Only when all pass are assets
                                    // requested.
                                    new WebExecutor(WelcomeBackActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {
                                        @Override
                                        public void complete(Boolean result) {
                                            // A missing key defaults to "0001-01-01", so a missing
                                            // birth date is treated the same as that placeholder
                                            // and leads to AboutYouActivity.
                                            if (App.sharedPreferences.getString("userDateOfBirth", "0001-01-01").equals("0001-01-01")) {
                                                // NEW_TASK with CLEAR_TASK empties the back stack,
                                                // so back from the next screen cannot return to
                                                // sign-in, and finish ends this one as well.
                                                startActivity(new Intent(WelcomeBackActivity.this, AboutYouActivity.class).putExtra("SignUp", 1).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                                dissmissProgress();
                                                finish();
                                            } else if (!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)) {

                                                // The terms page address is passed as an extra,
                                                // together with the tos string as the header.
                                                String url = "https://tos-host.example/TextFile/tos_en.htm";
                                            startActivity(new Intent(WelcomeBackActivity.this, TosActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("SignUp", 1).putExtra("url", url).putExtra("header", getResources().getString(R.string.tos)));
                                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                                dissmissProgress();
                                                finish();
                                            } else if (!App.sharedPreferences.getBoolean("Tutorial_viewd", false)) {
                                                dissmissProgress();
                                                startActivity(new Intent(WelcomeBackActivity.this, TutorialActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("SignUp", 1));
                                                finish();
                                            } else {
                                                // Only the GPS provider is checked; with it off, the
                                                // user goes to AllowLocationActivity instead of
                                                // loading assets.
                                                LocationManager locationManager = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);
                                                boolean isGpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                                if (!isGpsEnabled) {
                                                    startActivity(new Intent(WelcomeBackActivity.this, AllowLocationActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                                    dissmissProgress();
                                                    finish();
                                                } else
                                                    new WebExecutor(WelcomeBackActivity.this, new GetNanasAssets(), new OnComplete<String>() {
                                                        @Override
                                                        public void complete(String json) {
                                                            dissmissProgress();

                                                            // A body of 2 characters or fewer, such as "[]",
                                                            // counts as nothing to download and goes straight to
                                                            // the camera. A longer body is handed to
                                                            // DownloadActivity in the "json" extra.
                                                            if (json.length() > 2) {
                                                                startActivity(new Intent(WelcomeBackActivity.this, DownloadActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK).putExtra("json", json));
                                                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                finish();

                                                            } else {
                                                                // Both App calls run before CameraActivity starts in
                                                                // a cleared task.
                                                                App.isLoadingNanas = false;
                                                                App.closeCameraAcyivity();
                                                                startActivity(new Intent(WelcomeBackActivity.this, CameraActivity.class).setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK));
                                                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                                                finish();
                                                            }
                                                        }
                                                    }).showProgress(false).onError(new OnError() {
                                                        @Override
                                                        public void error(String message) {
                                                            // On an asset error only the progress is dismissed.
                                                            // The form was already made clickable when the
                                                            // sign-in reply arrived, so the user can retry.
                                                            dissmissProgress();

                                                        }
                                                    }).execute();
                                            }
                                        }
                                    }).showProgress(false).onError(new OnError() {
                                        @Override
                                        public void error(String message) {
                                            // A failed details call also just dismisses the
                                            // progress and leaves the user on this screen.
                                            dissmissProgress();
                                        }
                                    }).execute();


                                } else {

                                    // The dialog is built inside runOnUiThread. Its only button
                                    // has an empty handler and closes the dialog through
                                    // AlertDialog's default behaviour.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {

                                            final AlertDialog.Builder builder = new AlertDialog.Builder(WelcomeBackActivity.this);
                                            builder.setMessage(response)
                                                    .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                        public void onClick(DialogInterface dialog, int which) {


                                                        }
                                                    })
                                                    .show();
                                        }
                                    });
                                    // Progress is dismissed right after posting the dialog, not
                                    // when the dialog is closed.
                                    dissmissProgress();
                                }
                            }
                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String message) {
                            // On a sign-in error the form is re-enabled and progress dismissed,
                            // without the activity_2 check applied to normal replies.
                            wrap_all.setClickable(true);
                            dissmissProgress();
                        }
                    }).execute();
                }
            }
        });


        // The soft keyboard is forced open on entry, which is why the padding listener below is
        // needed.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        final LinearLayout warp_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);
        root = (ViewGroup) this.findViewById(android.R.id.content);
        // On each layout pass, the visible frame bottom is compared with App.screenHeight. At
        // screenHeight 1920 with a frame bottom of 1200, the form gets 720 px of bottom padding;
        // when the keyboard closes, the padding goes back to 0.
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);

                if (r.bottom < App.screenHeight) {
                    int keyboardHeight = App.screenHeight - r.bottom;
                    warp_all.setPadding(0, 0, 0, keyboardHeight);
                } else {
                    warp_all.setPadding(0, 0, 0, 0);
                }
            }
        });


    }


    /**
     * Applies the button state as a side effect and returns the same verdict. The email must pass
     * Utils.validateEmail, and the password is tested by length alone, so 8 characters is enough
     * here.
     */
    private boolean checkValid() {

        boolean flag = true;
        if (!Utils.validateEmail(name_et.getText().toString()) || password_et.getText().toString().length() < 8) {
            flag = false;
            // An invalid form is shown at half opacity and disabled, so taps cannot start a
            // request.
            conti.setAlpha((float) 0.5);
            conti.setEnabled(false);

        } else {
            // Both fields are valid, so full opacity and the enabled state are restored together.
            conti.setAlpha(1);
            conti.setEnabled(true);


        }

        return flag;
    }


}
