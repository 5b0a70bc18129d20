/*
 * Builds the profile-and-rank screen. onCreate sizes almost every view as a fraction of
 * App.screenWidth or App.screenHeight, wires the click handlers, and fills the texts from strings
 * saved in App.sharedPreferences. setContentPage is the shared refresh step: it derives myIndex
 * from the stored world level and redraws the rank images, labels and counters. It runs from
 * onCreate, from onResume and after a successful edit result. The edit button and the inventory
 * list launch other activities, and onActivityResult reacts to how they end before rewriting the
 * name. Pressing back finishes this task's activities and starts CameraActivity again.
 */
package activity;

import adapter.Inventoryadapter;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.InventoryObject;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import popup.SurePopupActivity;
import popup.UseBatteryPopupActivity;

import utils.HorizontalListView;
import utils.RenksGlobals;

public class ProfileRankActivity extends BaseActivity {

    private SuperImageView profile_img;
    private ImageView bg_profile_img;
    private ImageView type_img;
    /**
     * Holds the same header view as the local welcome_back in onCreate, so that setContentPage and
     * onActivityResult can rewrite the user's name later.
     */
    TextView name_tv;
    private TextView total_tv1;
    private TextView total_tv;
    /**
     * Kept as a field so onResume can call notifyDataSetChanged on it; onCreate creates it, and
     * the platform runs onCreate before onResume.
     */
    Inventoryadapter adapter;
    /**
     * Zero-based rank position, set only by setContentPage as userWorldLevel minus one. It indexes
     * the RenksGlobals arrays and the ranks string arrays, so a stored level of 3 gives index 2.
     */
    private int myIndex;
    /**
     * Request code for the edit-profile launch. onActivityResult never compares against it and
     * handles every code other than App.SURE_POPUP in its second branch.
     */
    protected final int EDIT_PROFILE = 115;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A translucent status bar lets the layout draw beneath it, so the header below is given a
        // top margin of about 3.3% of the screen height.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        setContentView(R.layout.activity_profile_rank);

        UIUtils.applyCustomFont(findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        LinearLayout.LayoutParams params0 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.078));
        params0.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        header.setLayoutParams(params0);

        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        welcome_back.setText(App.sharedPreferences.getString("userFullName", ""));
        name_tv = welcome_back;

        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Width and height are each the sum of two separately truncated fractions; with
        // screenWidth 1080 the width is 31 + 43 = 74 px. The padding set below shrinks the
        // drawable inside that box.
        RelativeLayout.LayoutParams relativeParams1 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04),
                (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        relativeParams1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(relativeParams1);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Routed through onBackPressed, so the on-screen arrow and the hardware back key
                // take the same path.
                onBackPressed();
            }
        });

        // HEADER
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) findViewById(R.id.edit_iv).getLayoutParams();
        params.width = params.height = (int) (App.screenWidth * 0.109);
        params.rightMargin = (int) (App.screenWidth * 0.027);
        findViewById(R.id.edit_iv).setLayoutParams(params);
        findViewById(R.id.edit_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Copies the saved profile fields into a HashMap, which is Serializable and so
                // travels as the single "details" extra. SignUp is the string "false", not a
                // boolean, and fromRanks tells the receiving screen where the launch came from.
                HashMap<String, Object> hashMap = new HashMap<>();
                hashMap.put("userEmail", App.sharedPreferences.getString("userEmail", ""));
                hashMap.put("userPassword", App.sharedPreferences.getString("userPassword", ""));
                hashMap.put("userFullName", App.sharedPreferences.getString("userFullName", ""));
                hashMap.put("userDateOfBirth", App.sharedPreferences.getString("userDateOfBirth", ""));
                hashMap.put("ImageFile", App.sharedPreferences.getString("ImageFile", ""));
                hashMap.put("userGender", App.sharedPreferences.getString("userGender", ""));
                hashMap.put("SignUp", "false");
                Intent nextPage = new Intent(ProfileRankActivity.this, AboutYouActivity.class);
                nextPage.putExtra("details", hashMap);
                nextPage.putExtra("fromRanks", true);
                startActivityForResult(nextPage, EDIT_PROFILE);
                overridePendingTransition(R.anim.enter, R.anim.exit);
            }
        });

        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.357), (int) (App.screenWidth * 0.354));
        params1.gravity = Gravity.CENTER;
        findViewById(R.id.profile_rl).setLayoutParams(params1);
        profile_img = (SuperImageView) findViewById(R.id.profile_img);
        bg_profile_img = (ImageView) findViewById(R.id.bg_profile_img);
        type_img = (ImageView) findViewById(R.id.type_profile_img);

        RelativeLayout.LayoutParams paramsM1 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.34), (int) (App.screenWidth * 0.34));
        paramsM1.topMargin = paramsM1.leftMargin = (int) (App.screenWidth * 0.01);
        paramsM1.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        findViewById(R.id.profile_img).setLayoutParams(paramsM1);

        RelativeLayout.LayoutParams paramsM2 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.354), (int) (App.screenWidth * 0.354));
        paramsM2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        findViewById(R.id.bg_profile_img).setLayoutParams(paramsM2);

        RelativeLayout.LayoutParams paramsM3 = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
        paramsM3.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        paramsM3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        paramsM3.bottomMargin = (int) (App.screenHeight * 0.007);
        findViewById(R.id.type_profile_img).setLayoutParams(paramsM3);

        findViewById(R.id.text_ll).setPadding((int) (App.screenWidth * 0.08), (int) (App.screenHeight * 0.029), (int) (App.screenWidth * 0.08), 0);
        //MIDDLE
        LinearLayout.LayoutParams params3 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.120), (int) (App.screenWidth * 0.120));
        // The single params3 instance is given to all three icons, so they share it, and any later
        // change to params3 resizes all three together.
        params3.rightMargin = (int) (App.screenWidth * 0.027);
        params3.gravity = Gravity.CENTER_VERTICAL;
        findViewById(R.id.rank_img).setLayoutParams(params3);
        findViewById(R.id.total_img).setLayoutParams(params3);
        findViewById(R.id.rubies_img).setLayoutParams(params3);

        LinearLayout.LayoutParams params4 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.0277), (int) (App.screenHeight * 0.022));
        params4.gravity = Gravity.CENTER_VERTICAL;
        params4.leftMargin = (int) (App.screenWidth * 0.02);
        findViewById(R.id.rank_arrow_img).setLayoutParams(params4);

        // The rank row opens RanksActivity with a plain start, so no result comes back here;
        // onResume refreshes the screen when the user returns.
        findViewById(R.id.rank_ll).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(ProfileRankActivity.this, RanksActivity.class));
            }
        });
        //TWO COVERS
        ((TextView) findViewById(R.id.rank_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.030));
        ((TextView) findViewById(R.id.total_tv1)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.030));
        ((TextView) findViewById(R.id.total_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.030));
        ((TextView) findViewById(R.id.rank_tv2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
        ((TextView) findViewById(R.id.total_tv2)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
        //TWO LINES
        RelativeLayout.LayoutParams paramsj = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.916), (int) (App.screenHeight * 0.00156));
        // Both divider lines share paramsj. With a 1920 px screen height the 0.00156 fraction
        // truncates to a 2 px line.
        paramsj.addRule(RelativeLayout.CENTER_IN_PARENT);
        findViewById(R.id.line_img).setLayoutParams(paramsj);
        findViewById(R.id.line_img1).setLayoutParams(paramsj);
        //BOTTOM
        ((TextView) findViewById(R.id.achievements_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.040));
        ((TextView) findViewById(R.id.inventory_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.040));
        ((TextView) findViewById(R.id.coming_soon_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));

        LinearLayout.LayoutParams params31 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.217), (int) (App.screenWidth * 0.217));
        params31.gravity = Gravity.CENTER;
        // params31 is shared by the three images in the same way, so their size and vertical
        // margins always match.
        params31.topMargin = params31.bottomMargin = (int) (App.screenHeight * 0.013);
        findViewById(R.id.nanas_img).setLayoutParams(params31);
        findViewById(R.id.shield_img).setLayoutParams(params31);
        findViewById(R.id.robberies_img).setLayoutParams(params31);

        ((TextView) findViewById(R.id.nanas_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));
        ((TextView) findViewById(R.id.shield_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));
        ((TextView) findViewById(R.id.robbers_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));

        RelativeLayout.LayoutParams params5 = (RelativeLayout.LayoutParams) findViewById(R.id.prev_iv).getLayoutParams();
        params5.width = params5.height = (int) (App.screenWidth * 0.055);
        params5.leftMargin = (int) (App.screenWidth * 0.060);
        findViewById(R.id.prev_iv).setLayoutParams(params5);

        RelativeLayout.LayoutParams params6 = (RelativeLayout.LayoutParams) findViewById(R.id.next_iv).getLayoutParams();
        params6.width = params6.height = (int) (App.screenWidth * 0.055);
        params6.rightMargin = (int) (App.screenWidth * 0.060);
        findViewById(R.id.next_iv).setLayoutParams(params6);

        // These fields must be assigned before setContentPage runs, because it writes into
        // total_tv1 and total_tv as well as the image fields found above. Calling it earlier would
        // reach null fields.
        total_tv1 = (TextView) findViewById(R.id.total_tv1);
        total_tv = (TextView) findViewById(R.id.total_tv);
        setContentPage();
        findViewById(R.id.total_tv2).setVisibility(View.GONE);

        SpannableString text1 = new SpannableString(getResources().getString(R.string.total_nanas_caought) + ": " + App.sharedPreferences.getString("userNanas", "0"));
        // The colour span starts one character after the first colon and runs to the end, so only
        // the appended count is coloured; for "Label: 12" it covers " 12". A missing userNanas
        // shows 0.
        text1.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), text1.toString().indexOf(":") + 1, text1.toString().length(), 0);
        ((TextView) findViewById(R.id.total_tv1)).setText(text1);
        // Relies on myIndex having been set by setContentPage above. The hidden total_tv2 text
        // joins the previous threshold (or 0 at index 0) to the current one from
        // RenksGlobals.ranksArr, so index 2 gives ranksArr[1]-ranksArr[2]. The rank message then
        // loses as many leading characters as the opens_the string has.
        String rankMes = getResources().getStringArray(R.array.ranks_message)[myIndex];
        ((TextView) findViewById(R.id.total_tv2)).setText(
                ((myIndex == 0) ? "0" : RenksGlobals.ranksArr[myIndex - 1]) + "-" +
                        RenksGlobals.ranksArr[myIndex] + " - " + rankMes.substring(getResources().getString(R.string.opens_the).length()));

        SpannableString text2 = new SpannableString(getResources().getString(R.string.rubies) + ": " + App.sharedPreferences.getString("userRubies", "0"));
        text2.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), text2.toString().indexOf(":") + 1, text2.toString().length(), 0);
        total_tv.setText(text2);


        // FOURTH
        LinearLayout.LayoutParams params11 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.234), (int) (App.screenWidth * 0.234 * 0.474));
        params11.rightMargin = (int) (App.screenWidth * 0.046);
        params11.gravity = Gravity.CENTER;
        findViewById(R.id.rubies_btn).setLayoutParams(params11);
        findViewById(R.id.rubies_btn).setPadding((int) (App.screenWidth * 0.08), 0, 0, 0);


        LinearLayout.LayoutParams params12 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.226), (int) (App.screenWidth * 0.226 * 0.518));
        params12.gravity = Gravity.CENTER;
        findViewById(R.id.shield_btn).setLayoutParams(params12);
        findViewById(R.id.shield_btn).setPadding((int) (App.screenWidth * 0.078), 0, 0, 0);

        LinearLayout.LayoutParams params13 = new LinearLayout.LayoutParams(
                (int) (App.screenWidth * 0.231), (int) (App.screenWidth * 0.231 * 0.528));
        params13.gravity = Gravity.CENTER;
        params13.leftMargin = (int) (App.screenWidth * 0.0466);
        params13.rightMargin = (int) (App.screenWidth * 0.0254);
        findViewById(R.id.thief_btn).setLayoutParams(params13);
        findViewById(R.id.thief_btn).setPadding((int) (App.screenWidth * 0.078), 0, 0, 0);

        HorizontalListView listView;
        listView = (HorizontalListView) findViewById(R.id.hlvCustomList);
        LinearLayout.LayoutParams params14 = (LinearLayout.LayoutParams) findViewById(R.id.inventory_rl).getLayoutParams();
        params14.height = (int) (App.screenWidth * 0.135);
        findViewById(R.id.inventory_rl).setLayoutParams(params14);
        // List positions follow insertion order, so position 0 holds InventoryObject(1) and
        // position 4 holds InventoryObject(0). The click handler below branches on the position,
        // not on the object.
        ArrayList<InventoryObject> inventoryObject = new ArrayList<>();
        inventoryObject.add(new InventoryObject(1));
        inventoryObject.add(new InventoryObject(2));
        inventoryObject.add(new InventoryObject(3));
        inventoryObject.add(new InventoryObject(4));
        inventoryObject.add(new InventoryObject(0));
        adapter = new Inventoryadapter(this, 0, inventoryObject);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // Position 0 needs a stored userMagnets count above zero; at zero nothing happens.
                // Integer.parseInt throws NumberFormatException if the stored string is not a
                // whole number.
                if (i == 0) {
                    int count = Integer.parseInt(App.sharedPreferences.getString("userMagnets", "0"));
                    if (count > 0) {
                        // Only this launch asks for a result, under App.SURE_POPUP, so that
                        // onActivityResult can open MapMagneticActivity when the popup returns
                        // RESULT_OK.
                        startActivityForResult(new Intent(ProfileRankActivity.this, SurePopupActivity.class), App.SURE_POPUP);
                        overridePendingTransition(0, 0);
                    }
                } else if (i == 1) {
                    int count = Integer.parseInt(App.sharedPreferences.getString("userBatteries", "0"));
                    if (count > 0) {
                        // With batteries available, an ElectricalCatcher value above 4 opens the
                        // sure popup with isMagnet set, and 4 or less opens the battery popup; "5"
                        // picks the first and "4" the second. Neither launch returns a result
                        // here.
                        if (Integer.parseInt(App.sharedPreferences.getString("ElectricalCatcher", "0")) > 4) {
                            startActivity(new Intent(ProfileRankActivity.this, SurePopupActivity.class).putExtra("isMagnet", true));
                            overridePendingTransition(0, 0);
                        } else {
                            startActivity(new Intent(ProfileRankActivity.this, UseBatteryPopupActivity.class));
                            overridePendingTransition(0, 0);
                        }
                    }
                } else if (i == 2) {
                    // Positions 2 and 3 open their screens without any check, tagged with
                    // from=profile. Position 4 matches no branch, so tapping it does nothing.
                    startActivity(new Intent(ProfileRankActivity.this, ThiefActivity.class).putExtra("from","profile"));
                    overridePendingTransition(0, 0);
                } else if (i == 3) {
                    startActivity(new Intent(ProfileRankActivity.this, ShildsActivity.class).putExtra("from","profile"));
                    overridePendingTransition(0, 0);
                }
            }
        });

    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // There are two paths. An OK from the sure popup opens MapMagneticActivity with push
        // animations, and any other request code that returns RESULT_OK is treated as a finished
        // profile edit.
        if (requestCode == App.SURE_POPUP) {
            if (resultCode == Activity.RESULT_OK) {
                startActivity(new Intent(ProfileRankActivity.this, MapMagneticActivity.class));
                overridePendingTransition(com.selrelix.library.R.anim.push_up, com.selrelix.library.R.anim.push_down);
            }
        } else {
            if (resultCode == Activity.RESULT_OK) {
                // Re-reads the preferences, then replaces the picture with the local file named by
                // the imagePath extra. This means data must carry that extra whenever RESULT_OK
                // arrives for a request that is not the popup.
                setContentPage();
                profile_img.clean();
                profile_img.setImageFile(new File(data.getStringExtra("imagePath")));
            }
        }
        // Runs for every result, cancelled ones included, so the header name always matches the
        // stored userFullName.
        name_tv.setText(App.sharedPreferences.getString("userFullName", ""));
        super.onActivityResult(requestCode, resultCode, data);
    }


    /**
     * Redraws every value that can change while the user is on other screens, reading each one
     * back from App.sharedPreferences. It needs the view fields to be assigned, and it must run
     * before anything reads myIndex.
     */
    private void setContentPage() {

        // A missing userWorldLevel defaults to "1", which gives index 0. A stored "0" would give
        // -1, and the array lookups below would throw ArrayIndexOutOfBoundsException.
        myIndex = Integer.parseInt(App.sharedPreferences.getString("userWorldLevel", "1")) - 1;
        profile_img.setImageUrl(App.sharedPreferences.getString("ImageFile", ""));
        bg_profile_img.setBackgroundResource(RenksGlobals.ranksBorderImageMainArr[myIndex]);
        type_img.setBackgroundResource(RenksGlobals.ranksImageArr[myIndex]);
        SpannableString text = new SpannableString(getResources().getString(R.string.rank) + " - " + getResources().getStringArray(R.array.ranks_types)[myIndex] + " ");
        // Colours everything after the first hyphen, which is the rank type name plus the trailing
        // space.
        text.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), text.toString().indexOf("-") + 1, text.toString().length(), 0);
        ((TextView) findViewById(R.id.rank_tv1)).setText(text);
        ((TextView) findViewById(R.id.rank_tv2)).setText(getResources().getStringArray(R.array.ranks_message)[myIndex]);
        findViewById(R.id.rank_img).setBackgroundResource(RenksGlobals.ranksImageArr[myIndex]);
        name_tv.setText(App.sharedPreferences.getString("userFullName", ""));

        SpannableString text1 = new SpannableString(getResources().getString(R.string.total_nanas_caought) + ": " + App.sharedPreferences.getString("userNanas", "0"));
        text1.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), text1.toString().indexOf(":") + 1, text1.toString().length(), 0);
        total_tv1.setText(text1);

        SpannableString text2 = new SpannableString(getResources().getString(R.string.rubies) + ": " + App.sharedPreferences.getString("userRubies", "0"));
        text2.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), text2.toString().indexOf(":") + 1, text2.toString().length(), 0);
        // The three button counters set next fall back to empty text when a value is missing,
        // whereas these labelled totals fall back to 0.
        total_tv.setText(text2);
        ((TextView) findViewById(R.id.rubies_btn)).setText(App.sharedPreferences.getString("userRubies", ""));
        ((TextView) findViewById(R.id.shield_btn)).setText(App.sharedPreferences.getString("userShields", ""));
        ((TextView) findViewById(R.id.thief_btn)).setText(App.sharedPreferences.getString("userThiefs", ""));
    }

    @Override
    protected void onResume() {
        super.onResume();
        // onResume follows onCreate and every return from a launched screen, so counters changed
        // elsewhere reach the view here, and the adapter is told to redraw its rows.
        adapter.notifyDataSetChanged();
        setContentPage();
    }

    @Override
    public void onBackPressed() {
        // Sets App.iCurrentActivity to 1 and calls App.closeCameraAcyivity before starting a fresh
        // CameraActivity. finishAffinity then finishes this activity and those below it with the
        // same affinity, so back does not lead here again.
        App.iCurrentActivity =1;
        App.closeCameraAcyivity();
        startActivity(new Intent(ProfileRankActivity.this, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finishAffinity();

    }
}
