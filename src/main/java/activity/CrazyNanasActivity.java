/*
 * Shows a paged set of CrazyNanasList entries fetched with a GetCrazyNanas web request, one
 * ViewPager page per list with a matching tab. onCreate sizes the header, help overlay and bottom
 * area as fractions of the screen size, wires a page listener that retitles the header from the
 * ranks_types string array, and starts loadData(). loadData() parses the JSON reply with Gson,
 * pads each list and the number of lists, then builds a CustomPagerAdapter and passes it to
 * setupTabLayout, which gives each tab a locked or unlocked icon from the saved userWorldLevel.
 * onBackPressed first closes the help overlay, and otherwise restarts MapActivity or
 * CameraActivity depending on the comeFrom extra.
 */
package activity;

import adapter.CustomPagerAdapter;

import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.StateListDrawable;
import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.CrazyNana;
import classes.CrazyNanasList;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import web.GetCrazyNanas;

public class CrazyNanasActivity extends BaseActivity {
    private ViewPager pager;
    /**
     * tittle_tv is the header title; it is set from ranks_types at startup and again on each page
     * change.
     */
    TextView tittle_tv, counter_tv;
    TabLayout tabLayout;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        setContentView(R.layout.activity_crazy_nanas);

        RelativeLayout.LayoutParams  bottom_param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
        bottom_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        // The computed size is applied to the btm view; mBottomBar is looked up but left unchanged
        // here.
        BottomBar mBottomBar = (BottomBar) findViewById(R.id.btm_bar);
        findViewById(R.id.btm).setLayoutParams(bottom_param);

        tabLayout = (TabLayout) findViewById(R.id.sliding_tabs);
        ((TextView) findViewById(R.id.msg_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        ((TextView) findViewById(R.id.msg_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        // Padding scales with the screen: a 1080 px width gives 41 px on the left and 51 px on the
        // right.
        findViewById(R.id.msg_tv).setPadding((int) (App.screenWidth*0.038), 0,(int) (App.screenWidth*0.048), (int) (App.screenHeight*0.02));

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        param.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        header.setLayoutParams(param);
        tittle_tv = (TextView) findViewById(R.id.welcome_back);
        tittle_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        tittle_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        RelativeLayout.LayoutParams back = new RelativeLayout.LayoutParams(((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04)), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        back.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(back);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back_button.setVisibility(View.GONE);

        ImageView help_button = (ImageView) findViewById(R.id.help_button);
        // Both sides are taken from screenWidth so the button stays square: a 1080 px width gives
        // 84 x 84 px.
        RelativeLayout.LayoutParams help = new RelativeLayout.LayoutParams(((int) (App.screenWidth * 0.078)), (int) (App.screenWidth * 0.078));
        help.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        help.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        help.setMargins(0,0, (int) (App.screenWidth * 0.035), (int) (App.screenHeight * 0.01));
        help_button.setLayoutParams(help);
        // The help button shows the rl_help_crazy overlay; the close button and the back key are
        // the two ways to hide it again.
        help_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_help_crazy).setVisibility(View.VISIBLE);
            }
        });
        findViewById(R.id.close_popup_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_help_crazy).setVisibility(View.GONE);
            }
        });
        RelativeLayout.LayoutParams close = new RelativeLayout.LayoutParams(((int) (App.screenWidth * 0.0703)), (int) (App.screenWidth * 0.0703));
        close.setMargins((int) (App.screenWidth * 0.035), (int) (App.screenHeight * 0.05),0,0);
        findViewById(R.id.close_popup_btn).setLayoutParams(close);
        RelativeLayout.LayoutParams param1 =  new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.074));
        param1.addRule(RelativeLayout.BELOW, R.id.msg_tv);
        findViewById(R.id.world_rl).setLayoutParams(param1);

        pager = (ViewPager) findViewById(R.id.pager);
        // onPageSelected indexes ranks_types by page position, so the array needs an entry for
        // every page the adapter supplies.
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
             tittle_tv.setText(getResources().getStringArray(R.array.ranks_types)[position]);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
        pager.setPadding((int) (App.screenWidth * 0.013), 0, (int) (App.screenWidth * 0.013), 0);
        // The existing layout params from the XML are reused, so their rules survive and only the
        // bottom margin (10% of the screen height) changes.
        RelativeLayout.LayoutParams testParam = (RelativeLayout.LayoutParams) pager.getLayoutParams();
        testParam.bottomMargin = (int) (App.screenHeight * 0.1);
        pager.setLayoutParams(testParam);
        // loadData() finishes later on another path, so page 0's title is set here to give the
        // header text before any data arrives.
        loadData();
        tittle_tv.setText(getResources().getStringArray(R.array.ranks_types)[0]);
    }

    @Override
    public void onBackPressed() {
        // isShown() is true only when the overlay and all its ancestors are visible, so back first
        // dismisses an open help overlay.
        if (findViewById(R.id.rl_help_crazy).isShown()) {
            findViewById(R.id.rl_help_crazy).setVisibility(View.GONE);
        } else {
            Intent intt;
            // A missing comeFrom extra gives null, which never equals the name, so that case falls
            // through to CameraActivity.
            if (MapActivity.class.getSimpleName().equals(getIntent().getStringExtra("comeFrom"))) {
                intt = new Intent(this, MapActivity.class);
                App.iCurrentActivity = 6;
            } else {
                intt = new Intent(this, CameraActivity.class);
                App.iCurrentActivity = 1;
            }
            App.closeCameraAcyivity();
            // FLAG_ACTIVITY_NO_ANIMATION together with overridePendingTransition(0, 0) switches
            // screens with no transition on either side.
            intt.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            startActivity(intt);
            overridePendingTransition(0, 0);
            // finishAffinity() also finishes the activities below this one in the task that share
            // its affinity, so back does not return to them.
            finishAffinity();
            finish();
        }
    }

    private void  loadData() {
        // The activity shows its own loading view, which is why the executor's progress is turned
        // off; the error path and the success path each dismiss it.
        displayLoading(-1);
        new WebExecutor(this, new GetCrazyNanas(), new OnComplete<String>() {

            @Override
            public void complete(String result) {
                if (result != null) {
                    // Parsing and the adapter change run on the UI thread, because the pager and
                    // tabs may only be touched there.
                    runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            // The pager is built only while activity_2 is an instance of this
                            // class, so a reply that comes after the user has moved on leaves the
                            // views untouched.
                            if (activity_2.getClass().getName().equals(CrazyNanasActivity.class.getName())) {
                                ArrayList<CrazyNanasList> nanas = new ArrayList<>(11);
                                nanas = new Gson().fromJson(result, new TypeToken<ArrayList<CrazyNanasList>>() {}.getType());
                                int i, j;
                                // pad every list up to a multiple of 3 with empty entries
                                for (i = 0; i < nanas.size(); i++) {
                                    // For a list of 7 entries, 7 % 3 = 1, so 3 - 1 = 2 empty
                                    // CrazyNana(true) entries are added, giving 9; a list of 6
                                    // gets none.
                                    int numToAdd = nanas.get(i).getNanasList().size() % 3;
                                    if (numToAdd > 0) {
                                        for (j = 0; j < 3 - numToAdd; j++) {
                                            CrazyNana crazyNana = new CrazyNana(true);
                                            nanas.get(i).getNanasList().add(crazyNana);
                                        }
                                    }
                                }
                                // The number of lists is topped up to 11 with empty CrazyNanasList
                                // objects: 8 lists from the server gain 3, and 11 or more are left
                                // as they are.
                                for (i = nanas.size(); i < 11; i++) {
                                    nanas.add(new CrazyNanasList());
                                }

                                CustomPagerAdapter pagerAdapter = new CustomPagerAdapter(CrazyNanasActivity.this, nanas);
                                pager.setAdapter(pagerAdapter);
                                // setupTabLayout must follow setAdapter, because
                                // setupWithViewPager creates the tabs from the pager's adapter.
                                setupTabLayout(pager, pagerAdapter);
                                dissmissProgress();
                            }
                        }
                    });
                }

            }
        }).showProgress(false).onError(new OnError() {

            @Override
            public void error(String message) {
                dissmissProgress();
            }
        }).execute();
    }

    /**
     * StateListDrawable uses the first state set that matches, so enabled views draw res_on and
     * every other view falls to the -state_enabled entry and draws res_off.
     */
    private StateListDrawable setEnableState(int res_on, int res_off) {
        StateListDrawable states = new StateListDrawable();
        states.addState(new int[]{android.R.attr.state_enabled},
                ContextCompat.getDrawable(getApplicationContext(), res_on));
        states.addState(new int[]{-android.R.attr.state_enabled},
                ContextCompat.getDrawable(getApplicationContext(), res_off));
        return states;
    }

    private void setupTabLayout(ViewPager viewPager, CustomPagerAdapter viewPagerAdapter) {
        tabLayout.setupWithViewPager(viewPager);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        View view;
        int i;
        int length = tabLayout.getTabCount();
        // The stored level defaults to "1", so with nothing saved only the first tab is unlocked;
        // a non-numeric value makes parseInt throw NumberFormatException.
        int level = Integer. parseInt(App.sharedPreferences.getString("userWorldLevel", "1"));
        for (i = 0; i < length; i++) {
            view = viewPagerAdapter.getTabView(i);
            LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, (int) (App.screenHeight * 0.074));
            view.setLayoutParams(param);
            // Drawable names are built from the 1-based tab number, such as locked_icon_1 for tab
            // 0; getIdentifier returns 0 when no drawable has that name.
            int res_off =  getResources().getIdentifier("locked_icon_" + (i + 1), "drawable",  getPackageName());
            int res_on =  getResources().getIdentifier("unlocked_icon_" + (i + 1), "drawable",  getPackageName());
            view.findViewById(R.id.img).setBackground(setEnableState(res_on, res_off));
            // With level 3, tabs 0, 1 and 2 are enabled and show unlocked icons, and the rest show
            // locked icons.
            view.findViewById(R.id.img).setEnabled(i<level);
            tabLayout.getTabAt(i).setCustomView(view);
            tabLayout.getTabAt(i).getCustomView().setPadding(0, 0, 0, 0);
        }
        // The first child of the TabLayout holds one view per tab, and zeroing its children's
        // padding lets each custom tab view fill its whole slot.
        ViewGroup test = (ViewGroup) tabLayout.getChildAt(0);
        i=0;
        int tabLen = test.getChildCount();
        while(i<tabLen){
            test.getChildAt(i).setPadding(0,0,0,0);
            i++;
        }

    }
}
