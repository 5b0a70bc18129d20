/*
 * Collects a coupon winner's name, first name, house number, street address, city and phone
 * number, and sends them with the coupon's ID and coordinates through WebExecutor. Every size,
 * margin and text size is a fraction of App.screenWidth or App.screenHeight, so the layout scales
 * with the device. Each field has a TextWatcher that recolours its own text and then calls
 * checkValid, which enables or disables the conti button. A click on conti checks the fields again
 * before sending. When the request completes the activity always finishes, and it reports
 * RESULT_OK with the incoming "index" extra only when the server returns success.
 */
package activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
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

import classes.CuponObject;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import web.SetCrazyNanasWinnerFormData;

/**
 * The launching intent must carry a serializable "cuponObject" extra; an "index" string extra is
 * optional and is passed back unchanged in the result.
 */
public class AddressActivity extends BaseActivity {

    /**
     * All six fields are assigned in onCreate before their watchers are attached, so checkValid
     * never sees an unassigned field when a watcher fires.
     */
    EditText name_et, first_name_et, home_number_et, address_et, city_et, phone_et;
    Button conti;
    /**
     * Read once from the intent; its latitude, longitude and ID are used only when the form is
     * sent, so it must be present by the time conti is pressed.
     */
    CuponObject cuponObject;
    /**
     * Looked up by the same id as the final local warp_all below; only the submit handler uses
     * this field, to block clicks while the request runs.
     */
    LinearLayout wrap_all;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_address);
        wrap_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);

        // getSerializableExtra returns null when the extra is absent.
        cuponObject = (CuponObject) getIntent().getSerializableExtra("cuponObject");


        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // Header height and vertical margins come from screen height; on a 1920 px screen that is
        // (int)188.16 = 188 px tall with (int)63.936 = 63 px above and below.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.0333), 0, (int) (App.screenHeight * 0.0333));
        header.setLayoutParams(layoutParams);

        TextView create_user = (TextView) findViewById(R.id.create_user);
        create_user.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        create_user.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        final ImageView back_button = (ImageView) findViewById(R.id.back_button);

        // Each part is truncated on its own before the sum; on a 1080 x 1920 screen the width is
        // 31 + 43 = 74 px and the height is 44 + 38 = 82 px, and the padding leaves the image 27
        // px from the left and 36 px from the bottom.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams2);

        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No setResult is called on this path, so the caller receives RESULT_CANCELED.
                finish();
            }
        });


        // The stored "userFullName" preference defaults to an empty string, so a missing name
        // leaves an empty slot in the greeting instead of throwing.
        String tittleStr = getResources().getString(R.string.hii) + " " + App.sharedPreferences.getString("userFullName", "") + ",\n" + getResources().getString(R.string.good_lock) + "!  " + getResources().getString(R.string.please_fill);
        TextView tittle = (TextView) findViewById(R.id.tittle_tv);
        tittle.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.019));
        tittle.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams1.setMargins((int) (App.screenWidth * 0.13), (int) (App.screenHeight * 0.014), (int) (App.screenWidth * 0.123), (int) (App.screenHeight * 0.01));
        tittle.setLayoutParams(layoutParams1);
        tittle.setText(tittleStr);


        findViewById(R.id.scroll).setPadding((int) (App.screenWidth * 0.096), 0, (int) (App.screenWidth * 0.096), 0);
        TextView name = (TextView) findViewById(R.id.name);
        // This one LayoutParams instance is given to all six label TextViews below.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams3.setMargins(0, (int) (App.screenHeight * 0.014), (int) (App.screenWidth * 0.025), (int) (App.screenHeight * 0.01));
        name.setLayoutParams(layoutParams3);
        name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        name.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.first_name)).setLayoutParams(layoutParams3);
        ((TextView) findViewById(R.id.first_name)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.first_name)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.home_number)).setLayoutParams(layoutParams3);
        ((TextView) findViewById(R.id.home_number)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.home_number)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.address)).setLayoutParams(layoutParams3);
        ((TextView) findViewById(R.id.address)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.address)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.city)).setLayoutParams(layoutParams3);
        ((TextView) findViewById(R.id.city)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.city)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.phone_number)).setLayoutParams(layoutParams3);
        ((TextView) findViewById(R.id.phone_number)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        ((TextView) findViewById(R.id.phone_number)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        // The height is derived from the width (4.6% of it), not from screen height, so the image
        // keeps a fixed aspect ratio; at 1080 px wide it is 793 x 36 px.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (App.screenWidth * (0.735)), (int) (App.screenWidth * (0.735) * 0.046));
        findViewById(R.id.warning_iv).setLayoutParams(layoutParams4);


        name_et = (EditText) findViewById(R.id.name_et);
        name_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Text of 0 or 1 characters is red and 2 or more takes the #9C7D02 colour, which
                // matches the length < 2 rule in checkValid.
                if (name_et.getText().toString().length() > 0) {
                    name_et.setTextColor(name_et.getText().toString().length() > 1 ? Color.parseColor("#9C7D02") : Color.RED);
                } else {
                    name_et.setTextColor(Color.RED);
                }
                // Called after the colour change; if another field fails first, checkValid paints
                // that field red and leaves this one as set here.
                checkValid();
            }
        });

        first_name_et = (EditText) findViewById(R.id.first_name_et);
        first_name_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        first_name_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Same rule as the name field: 2 or more characters are shown as valid.
                if (first_name_et.getText().toString().length() > 0) {
                    first_name_et.setTextColor(first_name_et.getText().toString().length() > 1 ? Color.parseColor("#9C7D02") : Color.RED);
                } else {
                    first_name_et.setTextColor(Color.RED);
                }
                checkValid();

            }
        });
        home_number_et = (EditText) findViewById(R.id.home_number_et);
        home_number_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        home_number_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Any non-empty house number is shown as valid, which matches the length == 0 rule
                // in checkValid.
                if (home_number_et.getText().toString().length() > 0) {
                    home_number_et.setTextColor(home_number_et.getText().toString().length() > 0 ? Color.parseColor("#9C7D02") : Color.RED);
                } else {
                    home_number_et.setTextColor(Color.RED);
                }
                checkValid();

            }
        });

        address_et = (EditText) findViewById(R.id.address_et);
        address_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        address_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The street address needs 2 or more characters, as in checkValid.
                if (address_et.getText().toString().length() > 1) {
                    address_et.setTextColor(address_et.getText().toString().length() > 1 ? Color.parseColor("#9C7D02") : Color.RED);
                } else {
                    address_et.setTextColor(Color.RED);
                }
                checkValid();
            }
        });
        city_et = (EditText) findViewById(R.id.city_et);
        city_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        city_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // The text takes the #9C7D02 colour only at 3 or more characters, so a 2-character
                // city stays red, which matches the length < 3 rule in checkValid.
                if (city_et.getText().toString().length() > 2) {
                    city_et.setTextColor(city_et.getText().toString().length() > 1 ? Color.parseColor("#9C7D02") : Color.RED);
                } else {
                    city_et.setTextColor(Color.RED);
                }
                checkValid();
            }
        });

        phone_et = (EditText) findViewById(R.id.phone_number_et);
        phone_et.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.021));
        phone_et.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // This colour uses only length (10 or more characters), while checkValid uses
                // Utils.validatePhone. When every earlier field passes, checkValid runs right
                // after and repaints the phone text red if validatePhone rejects it, so the final
                // colour follows validatePhone.
                if (phone_et.getText().toString().length() > 9) {
                    phone_et.setTextColor(Color.parseColor("#9C7D02"));
                } else {
                    phone_et.setTextColor(Color.RED);
                }
                checkValid();
            }
        });

        conti = (Button) findViewById(R.id.conti);
        // The button is 66.5% of screen width and 8.3% of screen height; at 1080 x 1920 that is
        // 718 x 159 px.
        LinearLayout.LayoutParams layoutParams5 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.083));
        layoutParams5.setMargins(0, (int) (App.screenHeight * 0.035), 0, (int) (App.screenHeight * 0.01));
        conti.setLayoutParams(layoutParams5);
        conti.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        conti.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Validation runs again at click time, so the request goes out only if all six
                // rules pass at that moment.
                if (checkValid()) {

                    // Clicks are blocked and the loading view is shown before the request starts;
                    // the complete handler only dismisses progress, because the activity finishes
                    // there.
                    wrap_all.setClickable(false);
                    displayLoading(-1);
                    // The full name is first name, a space, then name, and the address is street,
                    // house number and city joined by single spaces. For example "Main", "12" and
                    // "Town" become "Main 12 Town".
                    new WebExecutor(AddressActivity.this,
                            new SetCrazyNanasWinnerFormData(cuponObject.getLatitude(), cuponObject.getLongitude(),
                                    first_name_et.getText().toString() + " " + name_et.getText().toString(), phone_et.getText().toString(),
                                    cuponObject.getID(),
                                    address_et.getText().toString() + " " + home_number_et.getText().toString()+ " " + city_et.getText().toString()),
                            new OnComplete<Boolean>() {
                                @Override
                                public void complete(Boolean success) {
                                    // On every completion, success or not, progress is dismissed,
                                    // the "index" extra is copied into the result intent, and the
                                    // activity finishes.
                                    dissmissProgress();
                                    Intent intent = new Intent();
                                    intent.putExtra("index", getIntent().getStringExtra("index"));
                                    // With success false, setResult is skipped and the caller
                                    // receives RESULT_CANCELED, even though the form was sent.
                                    if (success) {
                                        setResult(RESULT_OK, intent);
                                    }
                                    finish();

                                }
                            })
                            .showProgress(true)
                            .onError(new OnError() {
                                @Override
                                public void error(String errorMessage) {
                                    // On error the activity stays open with the entered text kept,
                                    // and only the progress view is dismissed.
                                    dissmissProgress();
                                }
                            })
                            .showProgress(false)
                            .execute();
                }
            }
        });


        // The keyboard is requested as soon as the window is shown, so the keyboard padding below
        // is in effect from the start.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        final LinearLayout warp_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);

        root = (ViewGroup) findViewById(android.R.id.content);
        // Pad the content by the keyboard height so the fields stay visible
        root.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            @Override
            public void onGlobalLayout() {
                // The visible frame shrinks when the keyboard appears. For example, with
                // screenHeight 1920 and r.bottom 1100, the bottom padding becomes 820 px. Once
                // r.bottom reaches screenHeight again, the padding goes back to 0.
                Rect r = new Rect();
                root.getWindowVisibleDisplayFrame(r);
                if (r.bottom < App.screenHeight) {
                    int keypadHeight = App.screenHeight - r.bottom;
                    warp_all.setPadding(0, 0, 0, keypadHeight);

                } else {
                    warp_all.setPadding(0, 0, 0, 0);
                }
            }
        });

    }


    /**
     * Checks the fields in a fixed order: name, first name, house number, address, city, then
     * phone. It stops at the first field that fails, paints only that field red, dims conti to
     * half opacity and disables it. Because the first failing field is painted whatever field is
     * being edited, typing into city on an empty form turns the name field red. Fields that pass
     * are never recoloured here; their watchers do that.
     */
    private boolean checkValid() {
        if (name_et.getText().toString().length() < 2) {
            name_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);
            conti.setEnabled(false);
            return false;
        }

        if (first_name_et.getText().toString().length() < 2) {
            first_name_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);
            conti.setEnabled(false);
            return false;
        }


        if (home_number_et.getText().toString().length() == 0) {
            home_number_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);
            conti.setEnabled(false);
            return false;
        }

        if (address_et.getText().toString().length() < 2) {
            address_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);
            conti.setEnabled(false);
            return false;
        }

        if (city_et.getText().toString().length() < 3) {
            city_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);
            conti.setEnabled(false);
            return false;
        }


        // The phone rule belongs entirely to Utils.validatePhone, so it can differ from the length
        // > 9 colour rule in the phone watcher.
        if (!Utils.validatePhone(phone_et.getText().toString())) {
            phone_et.setTextColor(Color.RED);
            conti.setAlpha(0.5f);
            conti.setEnabled(false);
            return false;
        }


        // Full opacity and the enabled state come back only when all six checks pass, and this is
        // the only path that returns true.
        conti.setAlpha(1f);
        conti.setEnabled(true);
        return true;
    }


}
