/*
 * Collects a user's display name, gender, birth date and optional profile picture on one screen
 * and saves them to the server. onCreate sizes the views as fractions of App.screenWidth and
 * App.screenHeight, fills the form from a "details" map passed in the intent (or starts a fresh
 * sign-up map), and wires listeners that write each choice into that shared map and call
 * checkValid. checkValid enables the continue button only when the date, gender and name all pass.
 * Pressing continue first checks that no other user has the name; setDetails then sends the map,
 * reloads the user details and either walks the sign-up steps (terms, tutorial, location, asset
 * download) or returns the picture path to the caller.
 */
package activity;

import adapter.SpinnerAdapter;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemSelectedListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.selrelix.library.controller.ImageCapture;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.utils.Utils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.io.File;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Random;

import web.GetNanasAssets;
import web.GetUserDetails;
import web.SetUserDetails;
import web.UserFullNameExistBesidesThisUser;

public class AboutYouActivity extends BaseActivity {

    LinearLayout wrap_all;
    EditText nickname_et;
    TextView male_tv, female_tv;
    Spinner mm, dd, year;
    Button conti;

    /**
     * Form state sent to SetUserDetails, read by key: SignUp, userGender, userDateOfBirth,
     * userFullName and ImageFile. It comes from the "details" extra or, when that is absent,
     * starts with only SignUp set to "true", which sends setDetails down the sign-up route.
     */
    HashMap<String, Object> map;
    Date date;
    /**
     * The three spinner choices are zero-padded strings, or null while a spinner shows its
     * placeholder. sDate is built from them in day-month-year order, the shape
     * App.convertDateString is given everywhere in this class.
     */
    String mm_select, dd_select, year_select, sDate;
    /**
     * isImageEdit marks a picture taken on this screen and isURLimage marks one shown from a
     * server URL. On continue, these two flags decide whether ImageFile is sent.
     */
    Boolean isImageEdit = false, isURLimage = false, isImage = false;
    Boolean isDate = false;
    /**
     * Stays true through onCreate's first checkValid so that pre-filled spinners are not
     * recoloured before the user touches them; it is cleared right after that call.
     */
    Boolean isFirst = true;
    /**
     * Starts at 0 until a gender is chosen, then holds 1 for male or 2 for female. checkValid
     * requires a value above 0.
     */
    int flag_male = 0;
    /**
     * Request code used when opening the app settings screen from the storage dialog; that
     * screen's result arrives in onActivityResult.
     */
    private int STORAGE = 111;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The translucent status bar lets content draw beneath it, which is why the header below
        // gets a top margin.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_about_you);
        Bundle b = getIntent().getExtras();

        // The cast is unchecked, and getSerializable must return a HashMap or this line throws
        // ClassCastException.
        if (b != null)
            map = (HashMap<String, Object>) b.getSerializable("details");

        // Without incoming details the screen runs as sign-up: only SignUp is set, the fields
        // start empty and setDetails follows the sign-up route.
        if (map == null) {
            map = new HashMap<String, Object>();
            map.put("SignUp", "true");
        }

        wrap_all = (LinearLayout) findViewById(com.selrelix.library.R.id.warp_all);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        // Sizes are fractions of the screen. On a 2000 px tall screen the header is 196 px high
        // with 66 px margins above and below, so the layout scales with the device.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                (int) (App.screenHeight * 0.098));
        layoutParams.setMargins(0, (int) (App.screenHeight * 0.03330), 0, (int) (App.screenHeight * 0.03330));
        header.setLayoutParams(layoutParams);

        TextView about_you = (TextView) findViewById(R.id.about_you);
        about_you.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        about_you.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        final ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Each dimension is the sum of two separately truncated fractions; on a 1000 px wide
        // screen the width is 29 + 40 = 69 px.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(layoutParams2);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Placeholder picture, hidden whenever a real image is shown in profile_img.
        final ImageView profile_picture = (ImageView) findViewById(R.id.profile_picture);
        // Height is the width times 1.054, so on a 1000 px wide screen the placeholder is 274 by
        // 288 px.
        RelativeLayout.LayoutParams layoutParams3 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.274), (int) ((App.screenWidth * 0.2740) * 1.054));
        layoutParams3.addRule(RelativeLayout.CENTER_IN_PARENT);
        profile_picture.setLayoutParams(layoutParams3);

        final RelativeLayout layot_picture = (RelativeLayout) findViewById(R.id.layot_picture);
        // Square frame whose width and height are both 0.443 of the screen width.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.443), (int) (App.screenWidth * 0.443));
        layoutParams1.setMargins(0, (int) (App.screenHeight * 0.007), 0, (int) (App.screenHeight * 0.010));
        layot_picture.setLayoutParams(layoutParams1);

        final SuperImageView profile_img = (SuperImageView) findViewById(R.id.profile_img);

        ImageView add_button = (ImageView) findViewById(R.id.add_button);
        // Starts a picture capture and, once a picture arrives, swaps it into the form, deleting
        // the earlier picture file.
        add_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Any exception from reading storage or starting the capture lands in the catch
                // below and is reported as a missing storage permission.
                try {
                    File root = Environment.getExternalStorageDirectory();
                    // Built only for its side effect: StatFs throws when the storage path cannot
                    // be read, which diverts to the permission dialog instead of the capture.
                    StatFs statFs = new StatFs(root.getPath());
                    // The output file is User plus a random number from 0 to 99 plus .jpg in the
                    // app directory, so two captures can pick the same name; the 400 by 400
                    // rectangle is handed to ImageCapture as the target size.
                    ImageCapture imageCapture = new ImageCapture(AboutYouActivity.this,
                            new File(StorageUtils.getAppDir() + "/User" + new Random().nextInt(100) + ".jpg"),
                            new DimensionsRect(400, 400));
                    imageCapture.start(new ImageCapture.ImageCaptureComplete() {
                        @Override
                        public void complete(File result) {
                            // A null result means no picture came back, and the form keeps its
                            // current image and flags.
                            if (result != null) {
                                // isURLimage is cleared so that continue sends this local file
                                // rather than removing ImageFile.
                                isImageEdit = true;
                                isURLimage = false;
                                isImage = true;
                                profile_img.clean();
                                profile_img.setImageFile(result);

                                // Delete the previous picture if it exists
                                try {

                                    // The previous image may be held as a String path or as a
                                    // File. When there was none, the cast yields null, the path
                                    // comparison throws, and the empty catch ignores it. A previous
                                    // file at the same path as the new picture is kept.
                                    File previous;
                                    if (map.get("ImageFile") instanceof String)
                                        previous = new File((String) map.get("ImageFile"));
                                    else
                                        previous = (File) map.get("ImageFile");
                                    if (!previous.getAbsolutePath().equals(result.getAbsolutePath()))
                                        previous.delete();
                                }catch (Exception e){
                                }

                                // Stored as a File, which setDetails later casts to read the path
                                // it returns as imagePath.
                                map.put("ImageFile", result);
                                profile_picture.setVisibility(View.GONE);
                            }

                        }
                    });

                } catch (Exception e) {
                    e.printStackTrace();

                    // The dialog has only a positive button, which leads to the system settings
                    // for this app.
                    AlertDialog.Builder builder = new AlertDialog.Builder(AboutYouActivity.this);
                    builder.setMessage("Please turn on Storage permission")

                            .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // open the app details settings screen
                                    Intent intent = new Intent();
                                    // Opens this app's details page in system settings, where the
                                    // permission can be granted. The result comes back to
                                    // onActivityResult under the STORAGE request code.
                                    intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                                    Uri uri = Uri.fromParts("package", AboutYouActivity.this.getPackageName(), null);
                                    intent.setData(uri);
                                    AboutYouActivity.this.startActivityForResult(intent, STORAGE);

                                    dialog.dismiss();
                                }
                            });

                    builder.show();

                }

            }
        });

        TextView nickname_tv = (TextView) findViewById(R.id.nicname_tv);
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams4.bottomMargin = (int) (App.screenHeight * 0.006);
        layoutParams4.gravity = Gravity.CENTER;
        nickname_tv.setLayoutParams(layoutParams4);
        nickname_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
        nickname_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.nickname_et)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (App.screenHeight * 0.027));
        ((TextView) findViewById(R.id.nickname_et))
                .setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        nickname_et = (EditText) findViewById(R.id.nickname_et);
        // Keeps the name field at least 0.28 of the screen width even when it is empty or short.
        nickname_et.setMinimumWidth((int) (App.screenWidth * 0.28));

        TextView i_am = (TextView) findViewById(R.id.i_am);
        LinearLayout.LayoutParams layoutParams6 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams6.topMargin = (int) (App.screenHeight * 0.02);
        layoutParams6.bottomMargin = (int) (App.screenHeight * 0.006);
        layoutParams6.gravity = Gravity.CENTER;
        i_am.setLayoutParams(layoutParams6);
        i_am.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
        i_am.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        final ImageView female_button_off = (ImageView) findViewById(R.id.female_button_off);

        final ImageView male_button_off = (ImageView) findViewById(R.id.male_button_off);
        LinearLayout.LayoutParams layoutParams7 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1430),
                (int) (App.screenWidth * 0.1430));
        layoutParams7.setMargins(0, 0, 0, (int) (App.screenHeight * 0.008));
        layoutParams7.gravity = Gravity.CENTER;
        male_button_off.setLayoutParams(layoutParams7);
        // Tapping male while male is already chosen switches to female rather than clearing the
        // choice, so once a gender is picked flag_male never returns to 0. The female button
        // mirrors this.
        male_button_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // 1 = man, 2 = women

                if (flag_male != 1) {
                    male_button_off.setBackgroundResource(R.drawable.male_button_on);
                    female_button_off.setBackgroundResource(R.drawable.female_button_off);
                    male_tv.setTextColor(Color.parseColor("#ff7302"));
                    female_tv.setTextColor(Color.parseColor("#ffa009"));
                    flag_male = 1;
                } else {
                    male_button_off.setBackgroundResource(R.drawable.male_button_off);
                    female_button_off.setBackgroundResource(R.drawable.female_button_on);
                    female_tv.setTextColor(Color.parseColor("#ff7302"));
                    male_tv.setTextColor(Color.parseColor("#ffa009"));
                    flag_male = 2;
                }
                // Stored as the string "1" or "2", the same form the pre-fill code reads back in
                // onCreate.
                map.put("userGender", String.valueOf(flag_male));

                checkValid();
            }
        });

        LinearLayout.LayoutParams layoutParams8 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1430),
                (int) (App.screenWidth * 0.1430));
        layoutParams8.gravity = Gravity.CENTER;
        layoutParams8.bottomMargin = (int) (App.screenHeight * 0.008);
        female_button_off.setLayoutParams(layoutParams8);
        female_button_off.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Same toggle as the male button with the roles swapped: from 0 or 1 it selects
                // female, and from 2 it selects male.
                if (flag_male != 2) {
                    male_button_off.setBackgroundResource(R.drawable.male_button_off);
                    female_button_off.setBackgroundResource(R.drawable.female_button_on);
                    female_tv.setTextColor(Color.parseColor("#ff7302"));
                    male_tv.setTextColor(Color.parseColor("#ffa009"));
                    flag_male = 2;
                } else {
                    male_button_off.setBackgroundResource(R.drawable.male_button_on);
                    female_button_off.setBackgroundResource(R.drawable.female_button_off);
                    male_tv.setTextColor(Color.parseColor("#ff7302"));
                    female_tv.setTextColor(Color.parseColor("#ffa009"));
                    flag_male = 1;
                }
                map.put("userGender", String.valueOf(flag_male));
                checkValid();

            }
        });

        // These fields are assigned before any click can reach the gender listeners above, so
        // those listeners see the views rather than null.
        male_tv = (TextView) findViewById(R.id.male_tv);
        female_tv = (TextView) findViewById(R.id.female_tv);

        ((TextView) findViewById(R.id.male_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (App.screenHeight * 0.023));
        ((TextView) findViewById(R.id.male_tv))
                .setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        ((TextView) findViewById(R.id.female_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX,
                (float) (App.screenHeight * 0.023));
        ((TextView) findViewById(R.id.female_tv))
                .setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        TextView b_day = (TextView) findViewById(R.id.b_day);
        LinearLayout.LayoutParams layoutParams10 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams10.topMargin = (int) (App.screenHeight * 0.02);
        layoutParams10.gravity = Gravity.CENTER;
        b_day.setLayoutParams(layoutParams10);
        b_day.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
        b_day.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        mm = (Spinner) findViewById(R.id.mm);
        LinearLayout.LayoutParams layoutParams11 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.0840),
                (int) (App.screenHeight * 0.0430));
        layoutParams11.setMargins((int) (App.screenWidth * 0.014), 0, (int) (App.screenWidth * 0.014),
                0);
        mm.setLayoutParams(layoutParams11);
        // Index 0 holds the "mm" placeholder and indexes 1 to 12 hold "01" to "12", so a spinner
        // position equals its month number.
        final ArrayList<String> arr_m = new ArrayList<String>();
        arr_m.add("mm");
        for (int i = 1; i < 13; i++)
            if (i < 10)
                arr_m.add("0" + i);
            else
                arr_m.add(i + "");
        SpinnerAdapter adapter1 = new SpinnerAdapter(AboutYouActivity.this, 0, arr_m);
        mm.setAdapter(adapter1);

        mm.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Position 0 is the placeholder: it sets mm_select back to null but does not call
                // checkValid.
                if (position != 0) {
                    // getChildAt(0) is the spinner's displayed view. If it is missing or is not a
                    // TextView, the exception is ignored and only the colouring is skipped.
                    try {
                        ((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#9B7C00"));
                    } catch (Exception e) {
                    }

                    mm_select = arr_m.get(position);
                    checkValid();
                } else {
                    mm_select = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        dd = (Spinner) findViewById(R.id.dd);
        LinearLayout.LayoutParams layoutParams12 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.0840),
                (int) (App.screenHeight * 0.0430));
        dd.setLayoutParams(layoutParams12);
        // Every month offers days "01" to "31"; an impossible combination is left to
        // func_check_date, which rejects whatever App.convertDateString cannot parse.
        final ArrayList<String> arr_d = new ArrayList<String>();
        arr_d.add("dd");
        for (int i = 1; i < 32; i++)
            if (i < 10)
                arr_d.add("0" + i);
            else
                arr_d.add(i + "");
        SpinnerAdapter adapter11 = new SpinnerAdapter(AboutYouActivity.this, 0, arr_d);
        dd.setAdapter(adapter11);
        dd.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Same placeholder rule as the month spinner: position 0 sets dd_select to null
                // without calling checkValid.
                if (position != 0) {
                    try {
                        ((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#9B7C00"));
                    } catch (Exception e) {
                    }

                    dd_select = arr_d.get(position);
                    checkValid();
                } else {
                    dd_select = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        year = (Spinner) findViewById(R.id.year);
        LinearLayout.LayoutParams layoutParams13 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.1504), (int) (App.screenHeight * 0.0430));
        layoutParams13.setMargins(0, 0, (int) (App.screenWidth * 0.014), 0);
        year.setLayoutParams(layoutParams13);
        final ArrayList<String> arr_year = new ArrayList<String>();
        arr_year.add("year");

        // years from 11 to 80 years back
        Calendar prevYear = Calendar.getInstance();
        // The loop below subtracts a year before adding each entry, so with current year Y the
        // list runs from Y-11 down to Y-80: 70 entries after the placeholder, newest first.
        prevYear.add(Calendar.YEAR, -10);

        for (int i = 0; i < 70; i++) {
            prevYear.add(Calendar.YEAR, -1);
            arr_year.add(prevYear.get(Calendar.YEAR) + "");
        }

        SpinnerAdapter adapter111 = new SpinnerAdapter(AboutYouActivity.this, 0, arr_year);
        year.setAdapter(adapter111);

        year.setOnItemSelectedListener(new OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> arg0, View arg1, int position, long arg3) {

                // Same placeholder rule as the other date spinners; a real year is stored as its
                // string from arr_year.
                if (position != 0) {
                    try {
                        ((TextView) arg0.getChildAt(0)).setTextColor(Color.parseColor("#9B7C00"));
                    } catch (Exception e) {
                    }

                    year_select = arr_year.get(position);
                    checkValid();
                } else {
                    year_select = null;
                }

            }

            @Override
            public void onNothingSelected(AdapterView<?> arg0) {

            }

        });

        LinearLayout.LayoutParams layoutParams14 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams14.setMargins(0, (int) (App.screenHeight * 0.026), 0, 0);

        TextView by_continue = (TextView) findViewById(R.id.by_continue);
        by_continue.setLayoutParams(layoutParams14);
        by_continue.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
        by_continue.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        // Sets the text from the by_continuing string resource in code.
        by_continue.setText(getResources().getString(R.string.by_continuing));

        conti = (Button) findViewById(R.id.conti);
        LinearLayout.LayoutParams layoutParams15 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.665), (int) (App.screenHeight * 0.083));
        layoutParams15.setMargins(0, (int) (App.screenHeight * 0.024), 0, 0);
        conti.setLayoutParams(layoutParams15);
        conti.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        conti.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                // Runs checkValid again, so it also refreshes map with the current name and date
                // before anything is sent.
                if (checkValid()) {

                    // Blocks the wrapper while requests run; setDetails makes it clickable again
                    // when the save replies.
                    wrap_all.setClickable(false);
                    // Keeps ImageFile only for a picture taken on this screen. A server URL or an
                    // image left unchanged is removed so that SetUserDetails does not send it
                    // again.
                    if (!isURLimage && isImageEdit)
                        ;
                    else
                        map.remove("ImageFile");

                    displayLoading(-1);

                    //valid if there is another user the same full name
                    new WebExecutor(AboutYouActivity.this, new UserFullNameExistBesidesThisUser(nickname_et.getText().toString()), new OnComplete<Boolean>() {
                        @Override
                        public void complete(Boolean result) {
                            if (!result)//if there is no another user the same name, set the details and continue
                                setDetails();
                            else//stop and show error toast
                                showToast(getResources().getString(R.string.name_exists_error));

                            // Dissmiss loading bar
                            dissmissProgress();
                        }
                    }).showProgress(false)
                            .onError(new OnError() {
                                @Override
                                public void error(String e) {
                                    dissmissProgress();
                                }
                            })
                            .execute();
                }
            }
        });

        // map was made non-null above, so the pre-fill always runs.
        if (map != null) {
            if (map.containsKey("userDateOfBirth")) {
                // Drops everything from "T" onward and splits on "-", so a value shaped like
                // yyyy-mm-dd plus a time part puts the year, month and day in l[0], l[1] and l[2].
                String[] l = (((String) map.get("userDateOfBirth")).split("T")[0]).split("-");
                // Skips a "0001" year and any year older than the last spinner entry (Y-80),
                // leaving the date spinners on their placeholders.
                if (l.length > 1 && !l[0].equals("0001") && Integer.parseInt(l[0]) >= Integer.parseInt(arr_year.get(arr_year.size() - 1))) {

                    isDate = true;

                    // Reordered into the same day-month-year shape that func_check_date builds. If
                    // convertDateString throws, the selections stay unset and only the stack trace
                    // is printed.
                    sDate = l[2] + "-" + l[1] + "-" + l[0];
                    try {
                        App.convertDateString(sDate);
                        dd_select = l[2];
                        mm_select = l[1];
                        year_select = l[0];

                        // Picks the first entry that contains the value. setSelection causes
                        // onItemSelected to run later, and that call repeats checkValid.
                        for (int i = 0; i < arr_d.size(); i++) {
                            if (arr_d.get(i).contains(dd_select)) {
                                dd.setSelection(i);
                                break;
                            }
                        }
                        for (int i = 0; i < arr_m.size(); i++) {
                            if (arr_m.get(i).contains(mm_select)) {
                                mm.setSelection(i);
                                break;
                            }
                        }
                        for (int i = 0; i < arr_year.size(); i++) {
                            if (arr_year.get(i).contains(year_select)) {
                                year.setSelection(i);
                                break;
                            }
                        }

                    } catch (ParseException e) {
                        e.printStackTrace();
                    }

                }
            }
            // Any value other than "1" shows female and sets flag_male to 2.
            if (map.containsKey("userGender")) {
                if (((String) map.get("userGender")).equals("1")) {
                    male_button_off.setBackgroundResource(R.drawable.male_button_on);
                    female_button_off.setBackgroundResource(R.drawable.female_button_off);
                    male_tv.setTextColor(Color.parseColor("#ff7302"));
                    female_tv.setTextColor(Color.parseColor("#ffa009"));
                    flag_male = 1;
                } else {
                    male_button_off.setBackgroundResource(R.drawable.male_button_off);
                    female_button_off.setBackgroundResource(R.drawable.female_button_on);
                    female_tv.setTextColor(Color.parseColor("#ff7302"));
                    male_tv.setTextColor(Color.parseColor("#ffa009"));
                    flag_male = 2;
                }

            }

            if (map.containsKey("ImageFile") && map.get("ImageFile") != null)
                try {

                    // For sign-up, ImageFile is a local File or a path string and is shown only if
                    // the file exists. Otherwise it is taken as a URL string from the server and
                    // loaded from there.
                    if (map.get("SignUp").equals("true")) {
                        File f = null;
                        if (map.get("ImageFile") instanceof File)
                            f = (File) map.get("ImageFile");
                        else
                            f = new File((String) map.get("ImageFile"));

                        if (f.exists()) {
                            isImage = true;
                            isURLimage = false;
                            final File uf = f;
                            // onCreate already runs on the UI thread, so runOnUiThread executes
                            // these runnables immediately.
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    profile_img.clean();
                                    profile_img.setImageFile(uf);
                                    profile_picture.setVisibility(View.GONE);
                                }
                            });
                        }
                    } else {
                        isImage = true;
                        isURLimage = true;

                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                profile_img.clean();
                                profile_img.setImageUrl((String) map.get("ImageFile"));
                                profile_picture.setVisibility(View.GONE);
                            }
                        });
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

            // An imagePath extra replaces the displayed picture but changes neither map nor the
            // image flags.
            if (getIntent().getStringExtra("imagePath") != null) {
                profile_img.setImageFile(new File(getIntent().getStringExtra("imagePath")));
                profile_picture.setVisibility(View.GONE);
            }

            // First validation, run while isFirst is still true so spinner text is not recoloured.
            // Every later call may turn the spinners red or gold.
            checkValid();
            isFirst = false;
        }

        // The name comes from preferences first, then from the map, then from a server fetch.
        String name = App.sharedPreferences.getString("userFullName", "");//get the name from preferences

        if (name.isEmpty()) {//if there is no value in pref name, get it from map
            Object fullName = map.get("userFullName");
            name = fullName != null ? fullName.toString() : null;
        }

        //if there is no name in pref and in map, get the user details
        if (name == null || name.isEmpty()) {
            // The callback reads userFullName from preferences once the request finishes. Because
            // the text watcher is attached by then, that text is validated and coloured.
            new WebExecutor(this, new GetUserDetails(), new OnComplete<Boolean>() {
                @Override
                public void complete(Boolean result) {
                    //get the name from pref and set it to edit text
                    nickname_et.setText(App.sharedPreferences.getString("userFullName", ""));
                }
            }).showProgress(false)
                    .execute();
        }

        // Set before the watcher is attached, so this text does not trigger colouring or
        // checkValid.
        nickname_et.setText(name);
        nickname_et.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                // Empty text skips both the colouring and checkValid.
                if (nickname_et.getText().toString().length() > 0) {

                    boolean isValid = Utils.validateNickName(nickname_et.getText().toString());
                    // Shows the name in the normal colour when Utils.validateNickName accepts it
                    // and in red otherwise; checkValid applies the same test to the button.
                    nickname_et.setTextColor(isValid ? Color.parseColor("#154c76") : Color.RED);
                    checkValid();

                }
            }
        });


    }

    /**
     * Saves the map, then reloads the user details before choosing where to go next. Each branch
     * dismisses the progress and finishes this activity, except the error callbacks, which only
     * dismiss the progress.
     */
    private void setDetails() {
        displayLoading(-1);
        new WebExecutor(this, new SetUserDetails(map), new OnComplete<Boolean>() {

            @Override
            public void complete(Boolean arg0) {

                // A false save result is reported to the user as no connection, and the form stays
                // open with the wrapper clickable.
                if (arg0) {
                    // Navigation happens only after this second request completes; its own Boolean
                    // result is not checked.
                    new WebExecutor(AboutYouActivity.this, new GetUserDetails(), new OnComplete<Boolean>() {

                        @Override
                        public void complete(Boolean arg0) {

                            wrap_all.setClickable(true);

                            // Sign-up steps are checked in order: terms agreement, tutorial, GPS
                            // enabled, known last location, then the ranks return or asset
                            // download. The first step still pending is where the user goes.
                            if (map.get("SignUp").equals("true")) {
                                // pass from sign in and send user to TOS page

                                if (!App.sharedPreferences.getBoolean("TOS_AGREEMENT", false)) {

                                    String url = "https://app.example/TextFile/tos_en.htm";

                                    startActivity(new Intent(AboutYouActivity.this, TosActivity.class)
                                            .putExtra("SignUp", 1).putExtra("url", url)
                                            .putExtra("header", getResources().getString(R.string.tos)));
                                    overridePendingTransition(R.anim.enter, R.anim.exit);
                                    dissmissProgress();
                                    AboutYouActivity.this.finish();
                                } else {

                                    // The terms are already agreed here, so the tutorial comes
                                    // next if it has not been viewed.
                                    if (!App.sharedPreferences.getBoolean("Tutorial_viewd", false)) {
                                        // launch tutorial activity
                                        dissmissProgress();
                                        startActivity(new Intent(AboutYouActivity.this, TutorialActivity.class).putExtra("SignUp", 1));
                                        AboutYouActivity.this.finish();
                                    } else {

                                        // check if location is enabled and known

                                        LocationManager lm = (LocationManager) App.appContext.getSystemService(Context.LOCATION_SERVICE);

                                        // GPS off sends the user to AllowLocationActivity plainly.
                                        // GPS on with no last known location sends them there with
                                        // permission set to "yes".
                                        boolean gps_enabled = lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
                                        if (!gps_enabled) {
                                            startActivity(new Intent(AboutYouActivity.this, AllowLocationActivity.class));
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                            dissmissProgress();
                                            AboutYouActivity.this.finish();
                                        } else if (App.getLastKnownLocation() == null) {
                                            startActivity(new Intent(AboutYouActivity.this, AllowLocationActivity.class).putExtra("permission", "yes"));
                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                            dissmissProgress();
                                            AboutYouActivity.this.finish();

                                        } else {

                                            // When opened from ranks, the activity returns to its
                                            // caller rather than moving on to assets or the
                                            // camera.
                                            if (getIntent().getBooleanExtra("fromRanks", false)) {

                                                Intent intentImg = new Intent();
                                                try {
                                                    // The cast fails when ImageFile was removed or is a
                                                    // String; the empty catch then leaves imagePath out
                                                    // of the result.
                                                    intentImg.putExtra("imagePath", ((File) map.get("ImageFile")).getPath());
                                                } catch (Exception e) {
                                                }

                                                if (isImageEdit) {
                                                    setResult(RESULT_OK, intentImg);
                                                }
                                                finish();
                                            } else {
                                                new WebExecutor(AboutYouActivity.this, new GetNanasAssets(), new OnComplete<String>() {

                                                    @Override
                                                    public void complete(String arg0) {
                                                        dissmissProgress();
                                                        // A response of two characters or fewer, such as an
                                                        // empty JSON array, counts as nothing to download
                                                        // and goes to the camera. Anything longer is passed
                                                        // to DownloadActivity as json.
                                                        if (arg0.length() > 2) {

                                                            startActivity(new Intent(AboutYouActivity.this, DownloadActivity.class)
                                                                    .putExtra("json", arg0));
                                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                                            AboutYouActivity.this.finish();
                                                        } else {
                                                            // Clears App.isLoadingNanas and calls
                                                            // App.closeCameraAcyivity before a new
                                                            // CameraActivity is started.
                                                            App.isLoadingNanas = false;
                                                            App.closeCameraAcyivity();
                                                            dissmissProgress();
                                                            // no assets to download, move to camera
                                                            startActivity(new Intent(AboutYouActivity.this, CameraActivity.class));
                                                            overridePendingTransition(R.anim.enter, R.anim.exit);
                                                            AboutYouActivity.this.finish();

                                                        }
                                                    }
                                                }).onError(new OnError() {
                                                    @Override
                                                    public void error(String arg0) {
                                                        dissmissProgress();
                                                    }
                                                })
                                                        .showProgress(false).execute();
                                            }
                                        }
                                    }
                                }
                            } else {
                                // For an existing profile the screen just returns to its caller
                                // after the save.
                                wrap_all.setClickable(true);
                                dissmissProgress();
                                Intent intent = new Intent();
                                try {
                                    intent.putExtra("imagePath", ((File) map.get("ImageFile")).getPath());
                                } catch (Exception e) {
                                }

                                // Only a picture taken on this screen returns RESULT_OK with
                                // imagePath; otherwise finish leaves the default canceled result.
                                if (isImageEdit) {
                                    setResult(RESULT_OK, intent);
                                }
                                overridePendingTransition(R.anim.enter, R.anim.exit);
                                AboutYouActivity.this.finish();
                            }
                        }
                    }).showProgress(false).execute();
                } else {
                    wrap_all.setClickable(true);
                    showToast("no internet connection");
                    dissmissProgress();
                }
            }
        })
                .showProgress(false)
                .onError(new OnError() {
                    @Override
                    public void error(String arg0) {
                        dissmissProgress();
                    }
                })
                .execute();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Applies the left-to-right slide after the default back handling finishes the activity.
        overridePendingTransition(R.anim.left_to_right, R.anim.right_to_left);
    }

    /**
     * Enables the continue button only when the date parses, a gender is chosen and the name
     * passes Utils.validateNickName; otherwise the button is disabled and dimmed to half opacity.
     */
    private boolean checkValid() {

        boolean res = true;

        // func_check_date runs first and also rebuilds sDate and colours the spinners, even when a
        // later test fails.
        if (!func_check_date() || !(flag_male > 0) || !Utils.validateNickName(nickname_et.getText().toString())) {
            res = false;
            conti.setAlpha((float) 0.5);
            conti.setEnabled(false);
        } else {
            // Only a fully valid form writes the date and name into map, so the values sent are
            // those from the last successful check.
            map.put("userDateOfBirth", sDate);
            map.put("userFullName", nickname_et.getText().toString());
            conti.setAlpha(1);
            conti.setEnabled(true);
        }

        return res;

    }

    /**
     * Returns true when all three date parts are chosen and their day-month-year string parses.
     * After start-up it also colours the spinners gold on success and red on failure.
     */
    public boolean func_check_date() {

        boolean res = true;

        if (mm_select == null || dd_select == null || year_select == null)
            res = false;

        if (res) {
            // For example, day "05", month "03" and year Y give "05-03-Y".
            sDate = dd_select + "-" + mm_select + "-" + year_select;
            try {
                // Called only for its ParseException; the parsed value is discarded.
                App.convertDateString(sDate);

                if (!isFirst) {
                    try {
                        ((TextView) year.getChildAt(0)).setTextColor(Color.parseColor("#9B7C00"));
                    } catch (Exception e) {
                    }
                    try {
                        ((TextView) mm.getChildAt(0)).setTextColor(Color.parseColor("#9B7C00"));
                    } catch (Exception e) {
                    }
                    try {
                        ((TextView) dd.getChildAt(0)).setTextColor(Color.parseColor("#9B7C00"));
                    } catch (Exception e) {
                    }
                }

            } catch (ParseException e) {
                res = false;
                // These calls have no try, unlike the success branch, so a missing or non-TextView
                // child would throw here.
                if (!isFirst) {
                    ((TextView) year.getChildAt(0)).setTextColor(Color.RED);
                    ((TextView) mm.getChildAt(0)).setTextColor(Color.RED);
                    ((TextView) dd.getChildAt(0)).setTextColor(Color.RED);
                }

            }

        }

        return res;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the base handling runs, including for the STORAGE request code from the settings
        // screen.
        super.onActivityResult(requestCode, resultCode, data);
    }
}
