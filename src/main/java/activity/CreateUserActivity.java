/*
 * Runs the sign-up form. It sizes the header, labels, fields and button as fractions of
 * App.screenHeight and App.screenWidth, recolors each field as the user types, and uses one shared
 * focus listener to show or hide the matching error labels. checkValid walks the fields in a fixed
 * order and dims or brightens the continue button. When checkValid passes, a press of that button
 * chains three WebExecutor requests (name taken, email taken, then sign-up), each started from the
 * previous one's callback, and on success opens AboutYouActivity with the collected details. A
 * global layout listener pads the content by the height the keyboard covers.
 */
package activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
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

import java.util.HashMap;

import web.SignUp;
import web.UserEmailExist;
import web.UserFullNameExist;

public class CreateUserActivity extends BaseActivity {

    /**
     * Content container whose clickability is turned off while the requests run and turned back on
     * in their completion and error callbacks; it is looked up with the same id as the warp_all
     * local in onCreate.
     */
    LinearLayout wrap_all;
    /**
     * The four inputs read by the text, focus and editor listeners and by checkValid; password_et
     * is assigned after the repeat field's listeners are registered, which works because those
     * listeners only run on later user input.
     */
    EditText name_et, email_et, re_enter_pass_et, password_et;
    /**
     * Continue button: its alpha shows validity (0.5 when a field fails, 1 when checkValid passes)
     * and its click starts the request chain.
     */
    Button conti;

    /**
     * Filled only after both existence checks return false; the same map is sent with the sign-up
     * request and passed on as the "details" extra.
     */
    HashMap<String, Object> map;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The translucent status flag lets the content extend under the status bar.
        Window w = getWindow();
        w.setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The layout must be set before any findViewById call below, or those lookups would find
        // no views.
        setContentView(R.layout.activity_create_user);

        // Looked up with an id from the library's R class rather than the app's own.
        wrap_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // Header height is 9.8% of screen height, e.g. 1920 px gives (int) 188.16 = 188 px, with
        // 3.33% margins above and below ((int) 63.9 = 63 px each).
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, (int) (App.screenHeight * 0.0333));
        header.setLayoutParams(layoutParams);

        TextView tv = (TextView) findViewById(R.id.create_user);
        // Size is given in raw pixels at 5% of screen height, so it scales with the display rather
        // than with the user's font size setting.
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        // The same asset font is loaded again for each label and for the button below.
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Each dimension sums two separately truncated products: for a width of 1080, (int) 31.4 +
        // (int) 43.2 = 31 + 43 = 74 px; the left and bottom padding set next is taken from inside
        // this box.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04),
                (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams2);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Closes the screen; nothing typed is kept.
                finish();
            }
        });

        tv = (TextView) findViewById(R.id.name);
        // One params object serves the four field labels below; the later fields get a fresh
        // object rather than a changed one, so these labels keep this size and margin.
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins((int) (App.screenWidth * 0.085), (int) (App.screenHeight * 0.014), 0, (int) (App.screenHeight * 0.01));
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        tv = (TextView) findViewById(com.selrelix.library.R.id.email);
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        tv = (TextView) findViewById(R.id.password);
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        tv = (TextView) findViewById(R.id.re_enter_pass);
        tv.setLayoutParams(layoutParams);
        tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ImageView visibility_button = (ImageView) findViewById(R.id.visibility_button);
        visibility_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches the password field to plain text input so its characters are displayed.
                password_et.setInputType(InputType.TYPE_CLASS_TEXT);
            }
        });

        name_et = (EditText) findViewById(R.id.name_et);
        // Name, email and repeat fields share these params: 78.1% of width and 4.6% of height,
        // e.g. (int) 843.48 x (int) 88.32 = 843 x 88 px on a 1080 x 1920 screen.
        layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.781), (int) (App.screenHeight * 0.046));
        name_et.setLayoutParams(layoutParams);
        name_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));

        // focusChanged is a field initialised when the activity object is constructed, so it
        // already exists here; the same listener goes on all four fields and revalidates all of
        // them whenever any of them gains or loses focus.
        name_et.setOnFocusChangeListener(focusChanged);

        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The watcher only recolors. It never shows the error label, which is the focus
                // listener's job, and hides it when the field is emptied so a cleared field keeps
                // no stale error.
                if (name_et.getText().toString().length() > 0) {
                    boolean valid = Utils.validateNickName(name_et.getText().toString());
                    // Gold when valid, red when not; checkValid may then repaint whichever field
                    // fails first red, which can be a different field.
                    name_et.setTextColor(valid ? Color.parseColor("#9C7D02") : Color.RED);

                    checkValid();

                } else {
                    findViewById(R.id.name_error).setVisibility(View.GONE);
                }
            }
        });

        email_et = (EditText) findViewById(R.id.email_et);
        email_et.setLayoutParams(layoutParams);
        email_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        email_et.setOnFocusChangeListener(focusChanged);

        email_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same pattern as the name field, using the email validator.
                if (email_et.getText().toString().length() > 0) {

                    boolean valid = Utils.validateEmail(email_et.getText().toString());
                    email_et.setTextColor(valid ? Color.parseColor("#9C7D02") : Color.RED);
                    checkValid();

                } else {
                    findViewById(R.id.email_error).setVisibility(View.GONE);
                }
            }
        });

        re_enter_pass_et = (EditText) findViewById(R.id.re_enter_pass_et);
        re_enter_pass_et.setLayoutParams(layoutParams);
        re_enter_pass_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));

        re_enter_pass_et.setOnFocusChangeListener(focusChanged);
        re_enter_pass_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (re_enter_pass_et.getText().toString().length() > 0) {

                    // A repeat counts as valid only with at least 8 characters (length > 7) that
                    // equal the password exactly: "abcdefgh" against "abcdefgh" passes, "abcdefg"
                    // fails on length.
                    boolean valid = re_enter_pass_et.getText().toString().length() > 7 && re_enter_pass_et.getText().toString().equals(password_et.getText().toString());
                    re_enter_pass_et.setTextColor(valid ? Color.parseColor("#9C7D02") : Color.RED);
                    checkValid();

                } else {
                    findViewById(R.id.repeat_password_error).setVisibility(View.GONE);
                }
            }
        });
        // Reacts to Enter from a hardware key (event not null) or the Done action from the soft
        // keyboard, where event may be null, hence the null check before getKeyCode.
        re_enter_pass_et.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (((event != null) && (event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) || (actionId == EditorInfo.IME_ACTION_DONE)) {
                    if (re_enter_pass_et.getText().toString().length() > 0) {

                        boolean valid = re_enter_pass_et.getText().toString().length() > 7 && re_enter_pass_et.getText().toString().equals(password_et.getText().toString());
                        re_enter_pass_et.setTextColor(valid ? Color.parseColor("#9C7D02") : Color.RED);
                        // Unlike the text watcher, this path also shows or hides the repeat error,
                        // so submitting from the keyboard gives feedback without a focus change.
                        findViewById(R.id.repeat_password_error).setVisibility(valid == true ? View.GONE : View.VISIBLE);
                        checkValid();

                    } else {
                        findViewById(R.id.repeat_password_error).setVisibility(View.GONE);
                    }
                }
                // Returning false leaves the action unconsumed, so the default handling for Done
                // still runs.
                return false;
            }
        });

        LinearLayout layot_pass = (LinearLayout) findViewById(R.id.layot_pass);

        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.781), (int) (App.screenHeight * 0.046));
        // The row is given the same 78.1% width as the other fields, while the password field set
        // next gets 66.5% of screen width.
        layot_pass.setLayoutParams(layoutParams3);

        password_et = (EditText) findViewById(R.id.password_et);
        layoutParams3 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.046));
        password_et.setLayoutParams(layoutParams3);
        password_et.setOnFocusChangeListener(focusChanged);
        password_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));

        password_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (password_et.getText().toString().length() > 0) {

                    // The bounds 8 and 30 are repeated in the focus listener and in checkValid, so
                    // all three places must change together.
                    boolean valid = Utils.validatePassword(password_et.getText().toString(), 8, 30);
                    password_et.setTextColor(valid ? Color.parseColor("#9C7D02") : Color.RED);
                    checkValid();

                } else {
                    findViewById(R.id.password_error).setVisibility(View.GONE);
                }
                // Runs after password_error may have been hidden just above; isShown is true only
                // when the error and all its ancestors are visible, so here the hint and the error
                // are not shown together.
                findViewById(R.id.pass_must).setVisibility(findViewById(R.id.password_error).isShown() == true ? View.GONE : View.VISIBLE);
            }
        });

        TextView pass_must = (TextView) findViewById(R.id.pass_must);
        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.006), 0, 0);
        pass_must.setLayoutParams(layoutParams);
        pass_must.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));

        layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        // Fresh params for the four error labels, with the 8.5% left indent of the field labels
        // and a small top gap; one object is shared by all four.
        layoutParams.setMargins((int) (App.screenWidth * 0.085), (int) (App.screenHeight * 0.006), 0, 0);

        findViewById(R.id.name_error).setLayoutParams(layoutParams);
        findViewById(R.id.email_error).setLayoutParams(layoutParams);
        findViewById(R.id.password_error).setLayoutParams(layoutParams);
        findViewById(R.id.repeat_password_error).setLayoutParams(layoutParams);

        ((TextView) findViewById(R.id.name_error)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
        ((TextView) findViewById(R.id.email_error)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
        ((TextView) findViewById(R.id.password_error)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
        ((TextView) findViewById(R.id.repeat_password_error)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));

        conti = (Button) findViewById(R.id.conti);

        // Button is 66.5% of width and 8.3% of height, e.g. (int) 718.2 x (int) 159.36 = 718 x 159
        // px on 1080 x 1920.
        layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.083));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.035), 0, (int) (App.screenHeight * 0.01));

        conti.setLayoutParams(layoutParams);

        conti.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validity is checked again on press, since checkValid only lowers the alpha on
                // failure; a press with an invalid field recolors the first failing one and sends
                // nothing.
                if (checkValid()) {

                    // Blocks taps on the container while requests run; the callbacks below dismiss
                    // the loading indicator and unblock it.
                    wrap_all.setClickable(false);
                    displayLoading(-1);


                    // First request asks whether the nickname is taken; the email check starts
                    // only inside its callback, so the requests run one after another rather than
                    // in parallel.
                    new WebExecutor(CreateUserActivity.this, new UserFullNameExist(name_et.getText().toString()), new OnComplete<Boolean>() {
                        @Override
                        public void complete(Boolean aBoolean) {
                            // false means the name is free, so the chain moves on to the email
                            // check; true ends it with the name error.
                            if (!aBoolean) {

                                new WebExecutor(CreateUserActivity.this, new UserEmailExist(email_et.getText().toString()), new OnComplete<Boolean>() {
                                    @Override
                                    public void complete(Boolean aBoolean) {
                                        // Email is free too, so the details are collected from the
                                        // fields at this moment for the sign-up call.
                                        if (!aBoolean) {
                                            map = new HashMap<>();
                                            map.put("userEmail", email_et.getText().toString());
                                            map.put("userPassword", password_et.getText().toString());
                                            map.put("userFullName", name_et.getText().toString());
                                            map.put("SignUp", "true");

                                            // The sign-up request gets the map and the
                                            // FirebaseAnalytics instance; its result is a string,
                                            // with "true" taken as success and anything else shown
                                            // as a message.
                                            new WebExecutor(CreateUserActivity.this, new SignUp(map, FirebaseAnalytics.getInstance(CreateUserActivity.this)), new OnComplete<String>() {
                                                @Override
                                                public void complete(final String aBoolean) {
                                                    // only react while this screen is still the current one
                                                    if (activity_2.getClass().getName().equals(CreateUserActivity.class.getName())) {

                                                    } else {
                                                        return;
                                                    }
                                                    dissmissProgress();
                                                    wrap_all.setClickable(true);

                                                    // Only the exact string "true" counts as success;
                                                    // any other reply text becomes the dialog message.
                                                    if (aBoolean.equals("true")) {

                                                        Intent intent = new Intent(CreateUserActivity.this, AboutYouActivity.class);
                                                        // HashMap is Serializable, so the whole map travels
                                                        // as one extra under "details".
                                                        intent.putExtra("details", map);
                                                        // NEW_TASK with CLEAR_TASK clears the existing task,
                                                        // so Back from the next screen does not return to
                                                        // this form.
                                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                                        startActivity(intent);
                                                        overridePendingTransition(R.anim.enter, R.anim.exit);


                                                    } else {
                                                        // The dialog is posted to the UI thread; its message
                                                        // is the reply text as received, and the button only
                                                        // dismisses it.
                                                        runOnUiThread(new Runnable() {
                                                            @Override
                                                            public void run() {
                                                                AlertDialog.Builder builder = new AlertDialog.Builder(CreateUserActivity.this);
                                                                builder.setMessage(aBoolean)
                                                                        .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                                                            public void onClick(DialogInterface dialog, int which) {
                                                                            }
                                                                        })
                                                                        .show();

                                                            }
                                                        });
                                                    }


                                                }

                                            }).showProgress(false).onError(new OnError() {
                                                @Override
                                                public void error(String msg) {
                                                    // A failed sign-up request unblocks the form so the
                                                    // user can try again; no error text is shown.
                                                    wrap_all.setClickable(true);
                                                    dissmissProgress();
                                                }
                                            }).execute();

                                        } else {
                                            // Email taken: the form is unblocked, the email error
                                            // shows the taken-email text and a toast is shown.
                                            dissmissProgress();
                                            wrap_all.setClickable(true);
                                            findViewById(R.id.email_error).setVisibility(View.VISIBLE);
                                            ((TextView) findViewById(R.id.email_error)).setText(getResources().getString(R.string.email_exists_error));
                                            showToast("user mail exists");
                                        }
                                    }
                                }).showProgress(false).onError(new OnError() {
                                    @Override
                                    public void error(String msg) {
                                        // A failed email check unblocks the form without changing
                                        // any label.
                                        dissmissProgress();
                                        wrap_all.setClickable(true);
                                    }
                                }).execute();


                            } else {
                                // Name taken: same handling as a taken email, using the name error
                                // label.
                                dissmissProgress();
                                wrap_all.setClickable(true);
                                findViewById(R.id.name_error).setVisibility(View.VISIBLE);
                                ((TextView) findViewById(R.id.name_error)).setText(getResources().getString(R.string.name_exists_error));
                                showToast("user name exists");
                            }
                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String msg) {
                            // A failed name check unblocks the form without changing any label.
                            dissmissProgress();
                            wrap_all.setClickable(true);
                        }
                    }).execute();

                }
            }
        });

        // Asks for the soft keyboard to be shown whenever this window gains focus.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        // Same id as wrap_all, held in a final local so the anonymous listener below can reach it.
        final LinearLayout warp_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);
        // root is not declared in this class; here it is set to the window's content view and
        // observed for layout changes.
        root = (ViewGroup) findViewById(android.R.id.content);

        // pad the layout by the keyboard height while the keyboard is shown
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                // A visible frame ending above the screen height means the bottom is covered: with
                // a 1920 px screen and r.bottom of 1100, the padding becomes 820 px.
                if (r.bottom < App.screenHeight) {
                    int keyboardHeight = App.screenHeight - r.bottom;

                    warp_all.setPadding(0, 0, 0, keyboardHeight);
                } else {
                    // The listener runs on every layout pass, so the padding is reset as soon as
                    // the visible frame reaches the screen bottom again.
                    warp_all.setPadding(0, 0, 0, 0);
                }
            }
        });
    }

    /**
     * Shared by all four fields. On any focus gain or loss it revalidates every non-empty field,
     * sets its color and error label, and hides the label of each empty one; this is where errors
     * become visible.
     */
    View.OnFocusChangeListener focusChanged = new View.OnFocusChangeListener() {
        @Override
        public void onFocusChange(View view, boolean b) {

            if (name_et.getText().toString().length() > 0) {
                name_et.setTextColor(Utils.validateNickName(name_et.getText().toString()) ? Color.parseColor("#9C7D02") : Color.RED);
                // The nickname error text is set after the visibility, replacing the name-taken
                // text left by a failed request.
                findViewById(R.id.name_error).setVisibility(Utils.validateNickName(name_et.getText().toString()) ? View.GONE : View.VISIBLE);
                ((TextView) findViewById(R.id.name_error)).setText(getResources().getString(R.string.nickname_error));

                checkValid();

            } else {
                findViewById(R.id.name_error).setVisibility(View.GONE);
            }

            if (email_et.getText().toString().length() > 0) {
                email_et.setTextColor(Utils.validateEmail(email_et.getText().toString()) ? Color.parseColor("#9C7D02") : Color.RED);
                // Same as the name block, using the email validator and the email error text.
                findViewById(R.id.email_error).setVisibility(Utils.validateEmail(email_et.getText().toString()) ? View.GONE : View.VISIBLE);
                ((TextView) findViewById(R.id.email_error)).setText(getResources().getString(R.string.email_error));

                checkValid();

            } else {
                findViewById(R.id.email_error).setVisibility(View.GONE);

            }

            if (password_et.getText().toString().length() > 0) {

                password_et.setTextColor(Utils.validatePassword(password_et.getText().toString(), 8, 30) ? Color.parseColor("#9C7D02") : Color.RED);
                // Error shown or hidden by the same validator and bounds as the watcher.
                findViewById(R.id.password_error).setVisibility(Utils.validatePassword(password_et.getText().toString(), 8, 30) ? View.GONE : View.VISIBLE);


                checkValid();

            } else {
                findViewById(R.id.password_error).setVisibility(View.GONE);
            }

            // Placed after the password error is updated, because it reads that error's
            // visibility.
            findViewById(R.id.pass_must).setVisibility(findViewById(R.id.password_error).isShown() == true ? View.GONE : View.VISIBLE);

            if (re_enter_pass_et.getText().toString().length() > 0) {

                re_enter_pass_et.setTextColor(re_enter_pass_et.getText().toString().length() > 7 && re_enter_pass_et.getText().toString().equals(password_et.getText().toString()) ?
                        Color.parseColor("#9C7D02") : Color.RED);
                // Same rule as the repeat watcher: at least 8 characters and an exact match with
                // the password.
                findViewById(R.id.repeat_password_error).setVisibility(re_enter_pass_et.getText().toString().length() > 7 && re_enter_pass_et.getText().toString().equals(password_et.getText().toString()) == true ?
                        View.GONE : View.VISIBLE);
                checkValid();

            } else {
                findViewById(R.id.repeat_password_error).setVisibility(View.GONE);
            }
        }
    };

    /**
     * Checks the fields in a fixed order and stops at the first failure, so each call turns at
     * most one field red. It returns true only when the nickname and email pass their validators,
     * the password passes its validator and the repeat matches it exactly. In that case the
     * button is also set to full alpha.
     */
    private boolean checkValid() {
        // Stays false unless the final branch is reached.
        boolean ret = false;

        // The order is name, email, password, repeat: with both name and email invalid, only the
        // name turns red on this call.
        if (!Utils.validateNickName(name_et.getText().toString())) {
            name_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);


        } else if (!Utils.validateEmail(email_et.getText().toString())) {
            email_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);

        } else if (!Utils.validatePassword(password_et.getText().toString(), 8, 30)) {
            password_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);

        } else if (!password_et.getText().toString().equals(re_enter_pass_et.getText().toString())) {
            // Reached when the repeat differs from the password; only equality is tested here, not
            // the repeat's own length.
            re_enter_pass_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);

        } else {
            // Full alpha marks the button as ready.
            conti.setAlpha(1);
            conti.setEnabled(true);
            ret = true;
        }

        return ret;
    }
}
