/*
 * Shows the signed-in user's following or followers list in a pull-to-refresh list with a search
 * box, and hosts an overlay for choosing and sending a moji to a friend or for viewing a received
 * one. onCreate sizes most views from App.screenWidth and App.screenHeight, wires the listeners,
 * asks for user details to refresh the tab counts, and then clicks the following tab to start the
 * first load. List requests go through load(page, showProgress, callback). isFollowing picks which
 * list is requested, and q1 or q2 holds each tab's search text. Page-1 replies replace the adapter
 * contents through loadDataIsExists, and later pages are appended through the callback. The
 * overlay methods share emojis, indexEmoji, nanaMojiID, recieverUserID and friend, and the send
 * button's current text decides what a click on it does.
 */
package activity;

import adapter.EndlessFriendsadapter;
import adapter.FrindsAdapter;
import adapter.MojisAdapter;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.Emoji;
import classes.FriendsObject;

import com.selrelix.library.controller.KeyboardManager;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

import web.GetFollowersList;
import web.GetFollowingsList;
import web.GetUserDetails;
import web.SetNewNanaMojiSending;
import web.setNewNanaMojiRead;

public class FriendsActivity extends BaseActivity {
    /**
     * The last page-1 result handed to loadDataIsExists; later pages go straight into the adapter
     * and are not added here.
     */
    protected ArrayList<FriendsObject> arrayList;
    PullToRefreshListView list;
    FrindsAdapter adapter;
    private View v;
    private ProgressBar progress;
    private ImageView new_notification_img;
    /**
     * The largest trailing timestamp accepted from a list reply so far, shared by both tabs; a
     * reply whose timestamp is below it is dropped without touching the list.
     */
    long lastTime = 0;
    /**
     * The page most recently requested. Tab switches, pull-to-refresh and search edits reset it to
     * 1, and the adapter's loadMore increments it.
     */
    int page = 1;
    protected boolean loadingMore = false;
    TextView following_btn, followers_btn;
    /**
     * True while the following tab is active. It starts false, so the performClick at the end of
     * onCreate passes the tab's guard and triggers the first load.
     */
    boolean isFollowing;
    private View no_result_img;
    EndlessFriendsadapter endlessFriendsadapter;
    /**
     * q1 keeps the following tab's search text and q2 the followers tab's. Each is written back
     * into search_ed when its tab is selected, and each stays null until the user types on that
     * tab.
     */
    String q, q1, q2;
    EditText search_ed;
    /**
     * Set only for paged requests, which carry a callback, and cleared when a reply or error
     * arrives; loadMore checks it so that a second page request is not started while one is
     * pending.
     */
    boolean isLoading;
    LinearLayout ll_popup;

    private TextView txt;
    /**
     * Counts shown in the tab labels. They are read from shared preferences as strings and parsed
     * to long, and they are adjusted locally when the adapter reports an add or a remove.
     */
    long userCountFollowers, userCountFollowing;


    RelativeLayout main_mojis_rl;
    RelativeLayout rl_popup;
    ImageView moji_iv;
    TextView text_tv;
    TextView transparent_tv;
    private Button close_mojis_btn;
    TextView cancel_btn;
    TextView send_btn;

    ImageView prev_iv;
    ImageView next_iv;
    RelativeLayout rl_mojis;
    /**
     * Position in emojis of the moji shown in the overlay; displayNotification sets it to -1 so
     * that the following next-arrow click lands on 0.
     */
    private int indexEmoji = 0;
    /**
     * Received mojis that the arrows page through; displayNotification replaces it with a
     * one-element list.
     */
    private ArrayList<Emoji> emojis = new ArrayList<>();
    /**
     * Id sent with SetNewNanaMojiSending. A grid tap sets it to the 1-based cell position, and
     * replaceEmojiGet sets it to the type of the displayed moji.
     */
    private String nanaMojiID;
    /**
     * Receiver of a sent moji, taken from the friend passed to openEmojis.
     */
    private String recieverUserID;

    /**
     * Builds and sizes the screen, wires all listeners, starts the first list load, prepares the
     * friend loader dialog, and one second later forwards a pending notification to EmojyActivity
     * if the intent carries one.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Records this screen as the current one in App; onResume writes the same value back.
        App.iCurrentActivity = 3;
        setContentView(R.layout.activity_friends);

        // The window is laid out beneath a translucent status bar, and the header's top margin
        // below places it lower on the screen.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
                WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // The bottom bar height is 13.2% of screen height; on a 1920 px tall screen this gives
        // (int)(253.44) = 253 px.
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomBar btm_bar = ((BottomBar) findViewById(R.id.btm_bar));
        findViewById(R.id.btm).setLayoutParams(params);

        v = findViewById(R.id.v);
        progress = (ProgressBar) findViewById(R.id.progress);
        txt = (TextView) findViewById(R.id.txt);
        no_result_img = (ImageView) findViewById(R.id.no_result_img);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        p.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        header.setLayoutParams(p);


        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // The width and height are each the sum of two separately truncated fractions; on a 1080
        // px wide screen the width is (int)31.428 + (int)43.2 = 31 + 43 = 74 px.
        p = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(p);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The back button keeps its listener but is hidden, so leaving this screen goes through
        // onBackPressed.
        back_button.setVisibility(View.GONE);

        ImageView add_button = (ImageView) findViewById(R.id.add_button);
        p = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0776), (int) (App.screenWidth * 0.0776));
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p.setMargins(0, 0, (int) (App.screenWidth * 0.0427), (int) (App.screenHeight * 0.0153));
        add_button.setLayoutParams(p);


        // warp_add is a full-height tap area, 14.5% of screen width, on the right edge, and it is
        // wider than the add icon it contains.
        RelativeLayout.LayoutParams warpAdd = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.145), ViewGroup.LayoutParams.MATCH_PARENT);
        warpAdd.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        findViewById(R.id.warp_add).setLayoutParams(warpAdd);

        RelativeLayout.LayoutParams warpEmoji = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.1), ViewGroup.LayoutParams.MATCH_PARENT);
        warpEmoji.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        // A right margin equal to warp_add's width places warp_emoji directly to the left of it.
        warpEmoji.rightMargin = (int) (App.screenWidth * 0.145);
        findViewById(R.id.warp_emoji).setLayoutParams(warpEmoji);


        // Opening the invite screen also finishes this activity, so coming back means a fresh
        // onCreate and a fresh load.
        findViewById(R.id.warp_add).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendsActivity.this, InvaiteFriendsActivity.class));
                FriendsActivity.this.overridePendingTransition(R.anim.enter, R.anim.exit);
                FriendsActivity.this.finish();
            }
        });

        ImageView emoji_button = (ImageView) findViewById(R.id.emoji_button);
        p = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0776), (int) (App.screenWidth * 0.0776));
        p.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);
        p.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0153));
        emoji_button.setLayoutParams(p);


        // Unlike the invite button, the emoji screen is opened on top of this one with no
        // transition, and this activity stays alive.
        findViewById(R.id.warp_emoji).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                startActivity(new Intent(FriendsActivity.this, EmojyActivity.class));
                FriendsActivity.this.overridePendingTransition(0, 0);
            }
        });


        new_notification_img = (ImageView) findViewById(R.id.new_notification_img);

        RelativeLayout.LayoutParams p_new_notification_img = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.054), (int) (App.screenWidth * 0.054));
        p_new_notification_img.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        p_new_notification_img.addRule(RelativeLayout.CENTER_VERTICAL);
        new_notification_img.setLayoutParams(p_new_notification_img);
        setNotificationsVisability();

        // Fetches user details in the background. On completion the counts are re-read from shared
        // preferences and the badge and tab labels are redrawn, but only while activity_2 is a
        // FriendsActivity.
        new WebExecutor(this, new GetUserDetails(), new OnComplete<Boolean>() {

            @Override
            public void complete(Boolean existThisEmail) {
                if (activity_2.getClass().getName().equals(FriendsActivity.class.getName())) {
                    userCountFollowers = Long.parseLong(App.sharedPreferences.getString("userCountFollowers", "0"));
                    userCountFollowing = Long.parseLong(App.sharedPreferences.getString("userCountFollowing", "0"));
                    setNotificationsVisability();
                    setFolowings();
                }
            }
        }).showProgress(false).execute();

        RelativeLayout.LayoutParams topWarp = new RelativeLayout.LayoutParams(
                App.screenWidth, (int) (App.screenHeight * 0.0625));
        topWarp.addRule(RelativeLayout.BELOW, R.id.header);
        findViewById(R.id.warp_top).setLayoutParams(topWarp);


        following_btn = (TextView) findViewById(R.id.following_btn);
        following_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        following_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        RelativeLayout.LayoutParams pfo = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.4907), (int) (App.screenHeight * 0.0625));
        pfo.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        following_btn.setLayoutParams(pfo);
        // The click does something only when the tab actually changes, so tapping the active tab
        // does not reload.
        following_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!isFollowing) {
                    // isFollowing is flipped before search_ed.setText, because setText fires
                    // afterTextChanged, which stores the text into q1 or q2 based on isFollowing
                    // and then calls load itself.
                    isFollowing = true;
                    following_btn.setBackground(getResources().getDrawable(R.drawable.tab_left_preesed));
                    followers_btn.setBackground(getResources().getDrawable(R.drawable.tab_right_unpreesed));
                    search_ed.setText(q1);
                    page = 1;
                    isLoading = false;
                    load(1, false);
                }
            }
        });
        followers_btn = (TextView) findViewById(R.id.followers_btn);


        followers_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        followers_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        RelativeLayout.LayoutParams pfe = new RelativeLayout.LayoutParams(
                (int) (App.screenWidth * 0.4907), (int) (App.screenHeight * 0.0625));
        pfe.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        followers_btn.setLayoutParams(pfe);
        followers_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // This mirrors the following tab. isFollowing is cleared before setText so that
                // the text watcher writes the restored query into q2 rather than q1.
                if (isFollowing) {
                    isFollowing = false;
                    page = 1;
                    following_btn.setBackground(getResources().getDrawable(R.drawable.tab_left_unpreesed));
                    followers_btn.setBackground(getResources().getDrawable(R.drawable.tab_right_preesed));
                    search_ed.setText(q2);
                    isLoading = false;
                    load(1, false);
                }
            }
        });

        list = (PullToRefreshListView) findViewById(R.id.list_friends);

        RelativeLayout.LayoutParams p_list = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p_list.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        p_list.addRule(RelativeLayout.BELOW, R.id.v);
        list.setLayoutParams(p_list);
        // Pull-to-refresh reloads page 1 of the active tab; each completion and error path of load
        // calls onRefreshComplete to stop the indicator.
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                page = 1;
                isLoading = false;
                load(1, false);
            }
        });

        // This local variable shadows the txt field but finds the same view by the same id, so the
        // styling applies to the view that setPageFull and setPageEmpty change.
        TextView txt = (TextView) findViewById(R.id.txt);


        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        txt.setPadding(0, 0, 0, (int) (App.screenHeight * 0.1748));
        RelativeLayout.LayoutParams p_text = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        p_text.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        p_text.addRule(RelativeLayout.BELOW, R.id.warp_top);
        txt.setLayoutParams(p_text);
        txt.setText(getString(R.string.friends_back_text));


        search_ed = (EditText) findViewById(R.id.search_ed);
        RelativeLayout.LayoutParams params_search_ed = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.6657), (int) (App.screenHeight * 0.0343));
        params_search_ed.setMargins(0, (int) (App.screenHeight * 0.01311), 0, (int) (App.screenHeight * 0.0109));
        params_search_ed.addRule(RelativeLayout.BELOW, R.id.warp_top);
        params_search_ed.addRule(RelativeLayout.CENTER_HORIZONTAL);
        search_ed.setLayoutParams(params_search_ed);
        search_ed.setCursorVisible(false);
        search_ed.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        search_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        // Each finished edit, including a programmatic setText, sends a page-1 request with no
        // delay between keystrokes, so several replies can be in flight at once.
        search_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start,
                                      int before, int count) {


            }

            @Override
            public void beforeTextChanged(CharSequence s, int start,
                                          int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The active tab decides which query field the text belongs to, so each tab keeps
                // its own search when the user switches back and forth.
                if (isFollowing) {
                    q1 = search_ed.getText().toString();
                } else {
                    q2 = search_ed.getText().toString();
                }
                page = 1;
                isLoading = false;
                load(1, false);
            }
        });


        RelativeLayout.LayoutParams paramsNo_result_img = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
        paramsNo_result_img.setMargins(0, (int) (App.screenHeight * 0.03), 0, 0);
        findViewById(R.id.no_result_img).setLayoutParams(paramsNo_result_img);

        // Cached counts are shown right away, before the user-details request completes. A missing
        // key falls back to "0", which the labels display as "-".
        userCountFollowers = Long.parseLong(App.sharedPreferences.getString("userCountFollowers", "0"));
        userCountFollowing = Long.parseLong(App.sharedPreferences.getString("userCountFollowing", "0"));
        /********************************* emoji dialog *****************************************/
        main_mojis_rl = (RelativeLayout) findViewById(R.id.main_mojis_rl);
        // The views below make up the moji overlay; main_mojis_rl is the whole overlay, rl_popup
        // the centred card and ll_popup the card's lower part holding the text and buttons.
        rl_popup = (RelativeLayout) findViewById(R.id.rl_popup);
        ll_popup = (LinearLayout) findViewById(R.id.ll_popup);

        moji_iv = (ImageView) findViewById(R.id.moji_iv);
        cancel_btn = (TextView) findViewById(R.id.cancel_btn);
        send_btn = (TextView) findViewById(R.id.send_btn);
        text_tv = (TextView) findViewById(R.id.text_tv);
        transparent_tv = (TextView) findViewById(R.id.transparent_tv);
        close_mojis_btn = (Button) findViewById(R.id.close_mojis_btn);

        prev_iv = (ImageView) findViewById(R.id.prev_iv);
        next_iv = (ImageView) findViewById(R.id.next_iv);


        // The moji image is a square whose side is 50.9% of screen width.
        RelativeLayout.LayoutParams pMoji = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.509), (int) (App.screenWidth * 0.509));
        pMoji.addRule(RelativeLayout.CENTER_HORIZONTAL);
        moji_iv.setLayoutParams(pMoji);


        RelativeLayout.LayoutParams pimgx = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0711), (int) (App.screenWidth * 0.0711));
        pimgx.setMargins((int) (App.screenWidth * 0.02), (int) (App.screenHeight * 0.0109), 0, 0);
        findViewById(R.id.close_mojis_btn).setLayoutParams(pimgx);
        findViewById(R.id.close_mojis_btn).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                closeEmoji();
            }
        });


        text_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        text_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        // Both action buttons keep a fixed aspect ratio; on a 1080 px wide screen each one is
        // (int)312.12 = 312 px wide and (int)(312.12 × 0.223) = 69 px tall.
        LinearLayout.LayoutParams cancelLP = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.289), (int) (App.screenWidth * 0.289 * 0.223));
        cancelLP.leftMargin = (int) (App.screenWidth * 0.011);
        cancel_btn.setLayoutParams(cancelLP);

        LinearLayout.LayoutParams sendLP = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.289), (int) (App.screenWidth * 0.289 * 0.223));
        send_btn.setLayoutParams(sendLP);


        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEmoji();
            }
        });

        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The button's text, set by the grid tap or by displayNotification, chooses the
                // action: send posts the chosen moji, reply opens the chooser addressed to the
                // sender, and close hides the overlay.
                if (send_btn.getText().equals(getResources().getString(R.string.send))) {
                    displayLoading(-1);
                    SetNewNanaMojiSending setNewNanaMojiSending = new SetNewNanaMojiSending(nanaMojiID, recieverUserID);
                    new WebExecutor(FriendsActivity.this, setNewNanaMojiSending, new OnComplete<String>() {

                        @Override
                        public void complete(String response) {
                            if (activity_2.getClass().getName().equals(FriendsActivity.class.getName())) {
                                dissmissProgress();
                                // The overlay closes only when the reply text is exactly "ok"; any
                                // other reply dismisses the loader but leaves the popup open.
                                if (response.equals("ok")) {
                                    // closeEmoji starts view animations, so it is posted to the UI
                                    // thread rather than run on whatever thread the completion
                                    // arrives on.
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            closeEmoji();
                                        }
                                    });
                                }
                            }
                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String message) {
                            dissmissProgress();
                        }
                    }).execute();
                } else if (send_btn.getText().equals(getResources().getString(R.string.reply))) {
                    // A minimal FriendsObject carrying the current sender's name and ID is enough
                    // for openEmojis, which reads only the user ID and the full name.
                    FriendsObject friendsObject = new FriendsObject();
                    friendsObject.setUserFullName(emojis.get(indexEmoji).getUserFullName());
                    friendsObject.setUserID(emojis.get(indexEmoji).getSenderUserID());
                    openEmojis(friendsObject);
                } else if (send_btn.getText().equals(getResources().getString(R.string.close))) {
                    closeEmoji();
                }
            }
        });

        cancel_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
        cancel_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        send_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
        send_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        RelativeLayout.LayoutParams paramsOpenEmoji = (RelativeLayout.LayoutParams) prev_iv.getLayoutParams();
        paramsOpenEmoji.height = paramsOpenEmoji.width = (int) (App.screenWidth * 0.055);
        paramsOpenEmoji.leftMargin = (int) (App.screenWidth * 0.06);
        paramsOpenEmoji.topMargin = (int) (App.screenHeight * 0.3);
        prev_iv.setLayoutParams(paramsOpenEmoji);

        RelativeLayout.LayoutParams paramsOpenEmoji2 = (RelativeLayout.LayoutParams) next_iv.getLayoutParams();
        paramsOpenEmoji2.height = paramsOpenEmoji2.width = (int) (App.screenWidth * 0.055);
        paramsOpenEmoji2.topMargin = (int) (App.screenHeight * 0.3);
        paramsOpenEmoji2.rightMargin = (int) (App.screenWidth * 0.06);
        next_iv.setLayoutParams(paramsOpenEmoji2);
        // Moves to the next received moji, redraws it with replaceEmojiGet, and reports it as read
        // with its ID; the read request's result is ignored.
        next_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indexEmoji++;
                replaceEmojiGet(indexEmoji);
                new WebExecutor(FriendsActivity.this, new setNewNanaMojiRead(emojis.get(indexEmoji).getID()

                ), new OnComplete<Boolean>() {
                    @Override
                    public void complete(Boolean response) {
                    }
                }).showProgress(false).execute();
                if (indexEmoji == emojis.size()) {
                    indexEmoji--;
                }

            }
        });
        // Moves back one moji and redraws it, then keeps indexEmoji from staying below zero.
        prev_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                indexEmoji--;
                replaceEmojiGet(indexEmoji);
                if (indexEmoji < 0) {
                    indexEmoji = 0;
                }
            }
        });
        // The moji grid panel is 35.6% of screen height and starts parked at 99% of screen height,
        // below the visible area, until animatMojis slides it up.
        rl_mojis = (RelativeLayout) findViewById(R.id.rl_mojis);
        RelativeLayout.LayoutParams rl_mojis_params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.356));
        findViewById(R.id.rl_mojis).setLayoutParams(rl_mojis_params);
        rl_mojis.setY((float) (App.screenHeight * 0.99));

        GridView gridview = (GridView) findViewById(com.selrelix.library.R.id.gridview);
        // The eight grid images are looked up by name, emuji_01 to emuji_08; getIdentifier returns
        // 0 for any name that is not a drawable in this package.
        int[] uris = new int[8];
        for (int i = 1; i < 9; i++) {
            uris[i - 1] = getResources().getIdentifier("emuji_0" + i, "drawable", getPackageName());
        }

        MojisAdapter mojisAdapter = new MojisAdapter(this, uris);
        gridview.setAdapter(mojisAdapter);
        gridview.setPadding((int) (App.screenWidth * 0.02), (int) (App.screenHeight * 0.05), (int) (App.screenWidth * 0.02), 0);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v,
                                    int position, long id) {
                // Grid positions are 0-based and moji ids are 1-based; tapping the third cell
                // (position 2) sets nanaMojiID to "3" and shows emuji_03_big.
                nanaMojiID = "" + (position + 1);
                close_mojis_btn.setVisibility(View.GONE);
                cancel_btn.setVisibility(View.VISIBLE);
                send_btn.setVisibility(View.VISIBLE);
                cancel_btn.setText(getResources().getString(R.string.cancel));
                send_btn.setText(getResources().getString(R.string.send));
                moji_iv.setVisibility(View.VISIBLE);
                moji_iv.setBackgroundResource(getResources().getIdentifier("emuji_0" + (position + 1) + "_big", "drawable", getPackageName()));
                LinearLayout.LayoutParams txtTv = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
                txtTv.setMargins((int) (App.screenWidth * 0.027), (int) (App.screenHeight * 0.09), (int) (App.screenWidth * 0.027), (int) (App.screenHeight * 0.014));
                text_tv.setLayoutParams(txtTv);
                // friend is the person chosen in openEmojis, so this confirmation text names the
                // user that SetNewNanaMojiSending will target.
                text_tv.setText(getResources().getString(R.string.you_are_about) + "\n" + friend.getUserFullName() + "\n" + getResources().getString(R.string.nanamoji));
                next_iv.setVisibility(View.GONE);
                prev_iv.setVisibility(View.GONE);

                // The card height is the lower panel plus 65% of the moji image; on a 1080 px wide
                // screen this gives (int)(521.856 + 357.318) = 879 px tall and (int)815.4 = 815 px
                // wide.
                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.755), (int) (App.screenWidth * 0.755 * 0.64 + App.screenWidth * 0.509 * 0.65));
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                p.topMargin = (int) (App.screenHeight * 0.18);
                rl_popup.setLayoutParams(p);

                RelativeLayout.LayoutParams pBottomLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenWidth * 0.755 * 0.64));
                pBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll_popup.setLayoutParams(pBottomLayout);
                ll_popup.setBackgroundResource(R.drawable.nana_moji_popup_bg);
            }
        });

        TextView mojis_tv = (TextView) findViewById(R.id.mojis_tv);

        mojis_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.045));
        mojis_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        mojis_tv.setPadding(0, (int) (App.screenHeight * 0.03), 0, 0);
        // The labels are drawn from the cached counts, and the simulated tab click then switches
        // to the following tab and issues its page-1 load.
        setFolowings();
        following_btn.performClick();


        // The friend loader is an untitled dialog with a transparent background showing the
        // pre_loader layout, whose image displayLoadingFriend cycles through.
        progressFriend = new Dialog(this);
        progressFriend.requestWindowFeature(Window.FEATURE_NO_TITLE);
        progressFriend.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        progressFriend.setContentView(R.layout.pre_loader);
        RelativeLayout.LayoutParams paramrPreLoader = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.203), (int) (App.screenWidth * 0.203));
        paramrPreLoader.addRule(RelativeLayout.CENTER_IN_PARENT);
        progressFriend.findViewById(R.id.pre_loader_iv).setLayoutParams(paramrPreLoader);

        RelativeLayout.LayoutParams paramrPreLoader2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.309), (int) (App.screenWidth * 0.309 * 0.132));

        paramrPreLoader2.addRule(RelativeLayout.CENTER_HORIZONTAL);
        paramrPreLoader2.addRule(RelativeLayout.BELOW, progressFriend.findViewById(R.id.pre_loader_iv).getId());
        paramrPreLoader2.topMargin = (int) (App.screenHeight * 0.03);
        progressFriend.findViewById(R.id.text_tv).setLayoutParams(paramrPreLoader2);


        // One second after creation, unless the activity has been destroyed, an intent carrying
        // param1 is passed on to EmojyActivity with type 1, its message and ids, and
        // NotificationRead set to "false".
        new Handler().postDelayed(new Runnable() {

            @Override
            public void run() {
                if (!onDestroy) {
                    if (getIntent().getStringExtra("param1") != null) {
                        startActivity(new Intent(FriendsActivity.this, EmojyActivity.class)
                                .putExtra("messege", getIntent().getStringExtra("messege"))
                                .putExtra("type", 1)
                                .putExtra("actionOnParamID", getIntent().getStringExtra("actionOnParamID"))
                                .putExtra("param2", getIntent().getStringExtra("param2"))
                                .putExtra("param1", getIntent().getStringExtra("param1"))
                                .putExtra("NotificationRead", "false")
                        );
                        FriendsActivity.this.overridePendingTransition(0, 0);
                    }
                }
            }
        }, 1000);
    }

    @Override
    protected void onResume() {
        super.onResume();
        App.iCurrentActivity = 3; // back from NanasGridActivity (a gift), which set 2
        // The badge is re-read from shared preferences each time the screen comes back to the
        // front.
        setNotificationsVisability();
    }

    /**
     * The indexEmoji parameter shadows the field, and the end-action runnables capture it, so they
     * draw the moji chosen at call time even if the field changes during the 500 ms fade.
     */
    private void replaceEmojiGet(final int indexEmoji) {

        nanaMojiID = "" + emojis.get(indexEmoji).getNanaMojiTypeID();

        // The arrows show only where there is somewhere to go; with three mojis, index 1 shows
        // both arrows and index 2 hides next.
        prev_iv.setVisibility(indexEmoji > 0 ? View.VISIBLE : View.GONE);
        next_iv.setVisibility(indexEmoji != emojis.size() - 1 ? View.VISIBLE : View.GONE);

        text_tv.clearAnimation();
        cancel_btn.clearAnimation();
        send_btn.clearAnimation();
        moji_iv.clearAnimation();

        // Each view fades to 0 over 500 ms, has its content swapped when the fade ends, and then
        // fades back to 1 over another 500 ms, so a change takes about one second.
        text_tv.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                text_tv.setText(emojis.get(indexEmoji).getUserFullName() + "\n" + getResources().getString(R.string.sent_you_this));
                text_tv.animate().alpha(1).setDuration(500).start();
            }
        }).start();

        moji_iv.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                moji_iv.setVisibility(View.VISIBLE);
                moji_iv.setBackgroundResource(getResources().getIdentifier("emuji_0" + emojis.get(indexEmoji).getNanaMojiTypeID() + "_big", "drawable", getPackageName()));
                moji_iv.animate().alpha(1).setDuration(500).start();
            }
        }).start();


        cancel_btn.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                cancel_btn.animate().alpha(1).setDuration(500).start();
            }
        }).start();
        send_btn.animate().alpha(0).setDuration(500).withEndAction(new Runnable() {
            @Override
            public void run() {
                send_btn.animate().alpha(1).setDuration(500).start();
            }
        }).start();


    }

    /**
     * The badge is visible only when the stored userCountNanaMoji is above zero; a stored "2"
     * shows it, and "0" or a missing key hides it.
     */
    public void setNotificationsVisability() {
        long userCountNanaMoji = Long.parseLong(App.sharedPreferences.getString("userCountNanaMoji", "0"));
        new_notification_img.setVisibility((userCountNanaMoji > 0) ? View.VISIBLE : View.GONE);
    }

    /**
     * isShown is true only when the panel and all its ancestors are visible. In that case the
     * panel slides back to 99% of screen height before the overlay is hidden; otherwise the
     * overlay is hidden at once.
     */
    private void closeEmoji() {
        if (rl_mojis.isShown()) {
            rl_mojis.clearAnimation();
            rl_mojis.animate().translationY((float) (App.screenHeight * 0.99)).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    rl_mojis.setVisibility(View.GONE);
                    main_mojis_rl.setVisibility(View.GONE);
                }
            }).start();
        } else {
            main_mojis_rl.setVisibility(View.GONE);
        }
    }

    /**
     * The labels are set through runOnUiThread, so network completions can call this method. A
     * count of 0 is shown as "(-)", and any other count is formatted with Utils.getNumberFormat.
     */
    private void setFolowings() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                following_btn.setText(getString(R.string.following_txt) + " (" + (userCountFollowing == 0 ? "-" : Utils.getNumberFormat().format(userCountFollowing)) + ")");
                followers_btn.setText(getString(R.string.followers_txt) + " (" + (userCountFollowers == 0 ? "-" : Utils.getNumberFormat().format(userCountFollowers)) + ")");
            }
        });
    }

    Dialog progressFriend;
    /**
     * True while no loader animation is running; displayLoadingFriend(-1) clears it and
     * dissmissProgressFriend sets it again.
     */
    private boolean stopFriends = true;

    /**
     * Clearing the loop by setting stopFriends stops the frame chain at its next step. The dialog
     * is dismissed, and it can still be shown again.
     */
    public void dissmissProgressFriend() {
        stopFriends = true;
        progressFriend.dismiss();
    }

    /**
     * Frame -1 shows the dialog as non-cancelable and starts the chain at frame 0. Each later
     * frame sets image frame % 9 and schedules the next frame 90 ms later, so frame 10 shows the
     * second image and a full cycle takes 810 ms.
     */
    public void displayLoadingFriend(final int frame) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // The chain stops once the activity is destroyed, so no frame touches the dialog
                // after that.
                if (onDestroy == true) return;
                if (frame == -1) {
                    progressFriend.setCancelable(false);
                    progressFriend.show();
                    stopFriends = false;
                    displayLoadingFriend(0);
                } else {
                    if (!stopFriends) {
                        progressFriend.findViewById(R.id.pre_loader_iv).setBackgroundResource(IMAGE_RESOURCES_pre_loader[frame % 9]);
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                displayLoadingFriend(frame + 1);
                            }
                        }, 90);
                    }
                }
            }
        });
    }

    /**
     * There must be exactly nine frames here, because displayLoadingFriend picks an image with
     * frame % 9.
     */
    private final int[] IMAGE_RESOURCES_pre_loader = {
            R.drawable.preloader0001, R.drawable.preloader0002, R.drawable.preloader0003, R.drawable.preloader0004, R.drawable.preloader0005,
            R.drawable.preloader0006, R.drawable.preloader0007, R.drawable.preloader0008, R.drawable.preloader0009,};


    /**
     * Without a callback, isLoading is left unchanged and only a page-1 reply has any effect,
     * through loadDataIsExists.
     */
    protected void load(final int p, boolean showProgress) {
        load(p, showProgress, null);
    }

    /**
     * A non-empty list shows the list views and either builds the adapter on first use or clears
     * and refills the existing one. An empty list switches to the empty page.
     */
    private void loadDataIsExists(final ArrayList<FriendsObject> c) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                arrayList = c;
                if (arrayList.size() > 0) {
                    setPageFull();
                    if (adapter == null) {
                        // The adapter is created once. isFollowing is passed at creation, and
                        // later loads update it with setIsFolowing; setFinish(false) re-enables
                        // paging after a reload.
                        adapter = new FrindsAdapter(FriendsActivity.this, 0, c, isFollowing) {
                            @Override
                            public void loadMore() {
                                // The isLoading check keeps one page request pending at a time.
                                // The footer progress bar stays visible until the callback appends
                                // the page, or until the error path hides it.
                                if (!isLoading) {
                                    page++;
                                    progress.setVisibility(View.VISIBLE);
                                    load(page, false, new EndlessFriendsadapter.Callback() {
                                        @Override
                                        public void callback(ArrayList<FriendsObject> c) {
                                            progress.setVisibility(View.GONE);
                                            adapter.add(c);
                                        }
                                    });
                                }

                            }

                            @Override
                            public void openMojis(FriendsObject friend) {
                                // Despite sharing the name of this activity's private openEmojis,
                                // this override opens EmojyActivity for the friend with type 2
                                // instead of the in-screen overlay.
                                startActivity(new Intent(FriendsActivity.this, EmojyActivity.class).putExtra("friend", friend).putExtra("type", 2));
                                FriendsActivity.this.overridePendingTransition(0, 0);
                            }

                            @Override
                            public void addProgress() {
                                displayLoadingFriend(-1);
                            }

                            // After an add or remove in the list, the following count moves by one
                            // locally, the labels are redrawn and the loader is stopped, without a
                            // new request.
                            @Override
                            public void dissmissProgress(boolean isAdd) {
                                if (isAdd) {
                                    userCountFollowing += 1;
                                } else {
                                    userCountFollowing -= 1;
                                }
                                setFolowings();
                                dissmissProgressFriend();
                            }

                            @Override
                            public void noObjects() {
                                // The no-result image is shown on the following tab only; on the
                                // followers tab this call does nothing.
                                if (isFollowing) no_result_img.setVisibility(View.VISIBLE);
                            }
                        };
                        list.setAdapter(adapter);
                    } else {
                        adapter.clear();
                        adapter.setIsFolowing(isFollowing);
                        adapter.setFinish(false);
                        adapter.add(c);
                    }
                } else {
                    // runOnUiThread runs setPageEmpty's runnable at once here because this code is
                    // already on the UI thread. setPageEmpty then shows the no-result image, and
                    // on the followers tab the line below hides it again, so only an empty
                    // following tab shows it.
                    setPageEmpty();
                    if (!isFollowing)
                        no_result_img.setVisibility(View.GONE);
                }
            }
        });
    }


    /**
     * The friend last passed to openEmojis; the grid tap reads its name for the confirmation text.
     */
    private FriendsObject friend;

    /**
     * Turns the overlay into the chooser: it targets the given friend, fades in the backdrop, uses
     * a shorter card with only the close button and a prompt, and slides the moji grid up.
     */
    private void openEmojis(final FriendsObject friend) {
        this.friend = friend;
        recieverUserID = this.friend.getUserID();

        animatTransparent();
        // The chooser card is shorter than the confirmation card, with a height ratio of 0.535 of
        // its width instead of the larger sum used after a grid tap.
        RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.755), (int) (App.screenWidth * 0.755 * 0.535));
        p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        p.addRule(RelativeLayout.CENTER_HORIZONTAL);

        p.topMargin = (int) (App.screenHeight * 0.263);
        rl_popup.setLayoutParams(p);

        next_iv.setVisibility(View.GONE);
        prev_iv.setVisibility(View.GONE);

        RelativeLayout.LayoutParams pBottomLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.755), ViewGroup.LayoutParams.MATCH_PARENT);
        pBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll_popup.setLayoutParams(pBottomLayout);
        ll_popup.setBackgroundResource(R.drawable.choose_user_name_popup_bg);

        close_mojis_btn.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams closeL = (RelativeLayout.LayoutParams) close_mojis_btn.getLayoutParams();
        closeL.topMargin = 0;
        close_mojis_btn.setLayoutParams(closeL);

        moji_iv.setVisibility(View.GONE);
        cancel_btn.setVisibility(View.GONE);
        send_btn.setVisibility(View.GONE);

        LinearLayout.LayoutParams textTVlp = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
        textTVlp.setMargins((int) (App.screenWidth * 0.06), (int) (App.screenHeight * 0.09), (int) (App.screenWidth * 0.06), 0);
        text_tv.setLayoutParams(textTVlp);

        text_tv.setText(getResources().getString(R.string.choose_nanamoji) + " " + friend.getUserFullName());

        animatMojis();
    }

    /**
     * The panel is reset to its parked position before the slide, so the panel rises from below
     * even if an earlier animation left it elsewhere. The target on a 1920 px screen is 1920 −
     * 683.52 = 1236.48.
     */
    private void animatMojis() {
        rl_mojis.setVisibility(View.VISIBLE);
        rl_mojis.setY((float) (App.screenHeight * 0.99));
        rl_mojis.clearAnimation();
        rl_mojis.animate().translationY((float) (App.screenHeight - App.screenHeight * 0.356)).setDuration(500).start();
    }

    /**
     * The soft keyboard is hidden before the overlay appears, and the backdrop fades from 0 to
     * half opacity over 500 ms.
     */
    private void animatTransparent() {
        if (KeyboardManager.isKeyboardShown()) {
            KeyboardManager.hideKeyboard();
        }
        main_mojis_rl.setVisibility(View.VISIBLE);
        transparent_tv.setAlpha(0);
        transparent_tv.clearAnimation();
        transparent_tv.animate().setDuration(500).alpha(0.5f).start();
    }

    /**
     * A request carries the active tab's query, the stored IDUser (empty if absent) and the page.
     * Replies are split, checked against lastTime, parsed with Gson and sent to loadDataIsExists
     * for page 1 and to the callback for paged loads.
     */
    public void load(final int p, final boolean showProgress, final EndlessFriendsadapter.Callback callback) {
        if (showProgress)
            displayLoading(-1);
        page = p;
        if (isFollowing) {
            if (callback != null) {
                isLoading = true;
            }
            new WebExecutor(this, new GetFollowingsList(q1, App.sharedPreferences.getString("IDUser", ""), page), new OnComplete<String>() {

                @Override
                public void complete(String response) {
                    isLoading = false;
                    // the response ends with "-<timestamp>"; older responses than the last one are ignored
                    long lastUpdate = Long.parseLong(response.substring(response.lastIndexOf("-") + 1));
                    response = response.substring(0, response.lastIndexOf("-"));
                    if (lastTime <= lastUpdate) {
                        lastTime = lastUpdate;
                        if (activity_2.getClass().getName().equals(FriendsActivity.class.getName())) {

                            list.onRefreshComplete();
                            ArrayList<FriendsObject> arrayList = new ArrayList<>();
                            arrayList = new Gson().fromJson(response, new TypeToken<ArrayList<FriendsObject>>() {
                            }.getType());
                            // The page is taken from the request, not read when the reply arrives.
                            // Only a reply to a page-1 request replaces the list.
                            if (p == 1) {
                                loadDataIsExists(arrayList);
                            }
                            // The callback receives its own freshly parsed list, separate from the
                            // one given to loadDataIsExists, so appending it does not share
                            // objects with arrayList.
                            if (callback != null) {
                                callback.callback(new Gson().fromJson(response, new TypeToken<ArrayList<FriendsObject>>() {
                                }.getType()));
                            }
                            if (showProgress)
                                dissmissProgress();
                        }
                    }
                }
            }).showProgress(false).onError(new OnError() {
                // On failure every flag and indicator that the request set is undone: isLoading,
                // the footer progress bar for paged loads, the optional loader, and the
                // pull-to-refresh state.
                @Override
                public void error(String message) {
                    isLoading = false;
                    if (callback != null)
                        progress.setVisibility(View.GONE);
                    if (showProgress)
                        dissmissProgress();
                    list.onRefreshComplete();
                }
            }).execute();
        } else {
            if (callback != null) {
                isLoading = true;
            }

            // The followers branch mirrors the following branch but sends q2 with
            // GetFollowersList, and it calls onRefreshComplete after the data has been handed on
            // rather than before.
            new WebExecutor(this, new GetFollowersList(q2, App.sharedPreferences.getString("IDUser", ""), page), new OnComplete<String>() {

                @Override
                public void complete(String response) {
                    isLoading = false;
                    long lastUpdate = Long.parseLong(response.substring(response.lastIndexOf("-") + 1));
                    response = response.substring(0, response.lastIndexOf("-"));
                    if (lastTime <= lastUpdate) {
                        lastTime = lastUpdate;
                        if (activity_2.getClass().getName().equals(FriendsActivity.class.getName())) {
                            ArrayList<FriendsObject> arrayList = new ArrayList<>();
                            arrayList = new Gson().fromJson(response, new TypeToken<ArrayList<FriendsObject>>() {
                            }.getType());
                            if (p == 1) {
                                loadDataIsExists(arrayList);
                            }
                            if (callback != null) {
                                callback.callback(new Gson().fromJson(response, new TypeToken<ArrayList<FriendsObject>>() {
                                }.getType()));
                            }
                            list.onRefreshComplete();
                            if (showProgress)
                                dissmissProgress();
                        }
                    }
                }
            }).showProgress(false).onError(new OnError() {
                @Override
                public void error(String message) {
                    isLoading = false;
                    if (callback != null)
                        progress.setVisibility(View.GONE);
                    if (showProgress)
                        dissmissProgress();
                    list.onRefreshComplete();
                }
            }).execute();
        }
    }

    /**
     * Shows the list and its divider, restores the info text and hides the no-result image, all on
     * the UI thread.
     */
    public void setPageFull() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.VISIBLE);
                list.setVisibility(View.VISIBLE);
                txt.setText(R.string.friends_back_text);
                no_result_img.setVisibility(View.GONE);
            }
        });
    }

    /**
     * Hides the list and clears the text on the UI thread, but shows the no-result image directly,
     * which requires a call from the UI thread.
     */
    public void setPageEmpty() {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                v.setVisibility(View.GONE);
                list.setVisibility(View.GONE);
                txt.setText("");
            }
        });
        no_result_img.setVisibility(View.VISIBLE);
    }

    /**
     * Back leaves for the camera screen: App.iCurrentActivity is set to 1, App's camera activity
     * is closed, a new CameraActivity starts without animation, and finishAffinity finishes this
     * activity and those below it in its task that share its affinity.
     */
    @Override
    public void onBackPressed() {
        App.iCurrentActivity = 1;
        App.closeCameraAcyivity();
        startActivity(new Intent(this, CameraActivity.class)
                .addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finishAffinity();
    }

    /**
     * Shows a single received moji in the overlay. The sender's name is the message text before
     * "sent", so a message "X sent ..." gives "X ". The send button offers reply, and the cancel
     * button, labelled done, closes the overlay.
     */
    public void displayNotification(final String messege, final String senderUserID, final String type, final String id) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animatTransparent();
                // The grid panel is hidden because this popup only displays a received moji and
                // has nothing to choose.
                rl_mojis.setVisibility(View.GONE);

                close_mojis_btn.setVisibility(View.GONE);
                cancel_btn.setVisibility(View.VISIBLE);
                send_btn.setVisibility(View.VISIBLE);
                send_btn.setText(getResources().getString(R.string.reply));
                cancel_btn.setText(getResources().getString(R.string.done));
                indexEmoji = -1;
                text_tv.setText(messege.substring(0, messege.indexOf("sent")) + "\n" + getResources().getString(R.string.sent_you_this));
                LinearLayout.LayoutParams textTVlp = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
                textTVlp.setMargins((int) (App.screenWidth * 0.027), (int) (App.screenHeight * 0.1), (int) (App.screenWidth * 0.027), (int) (App.screenHeight * 0.034));
                text_tv.setLayoutParams(textTVlp);
                next_iv.setVisibility(View.GONE);
                prev_iv.setVisibility(View.GONE);

                RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.755), (int) (App.screenWidth * 0.755 * 0.64 + App.screenWidth * 0.509 * 0.65));
                p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                p.addRule(RelativeLayout.CENTER_HORIZONTAL);
                p.topMargin = (int) (App.screenHeight * 0.18);
                rl_popup.setLayoutParams(p);

                RelativeLayout.LayoutParams pBottomLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenWidth * 0.755 * 0.64));
                pBottomLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll_popup.setLayoutParams(pBottomLayout);
                ll_popup.setBackgroundResource(R.drawable.nana_moji_popup_bg);

                // A one-element list with indexEmoji at -1 lets the next arrow's handler move to
                // index 0, draw the moji with replaceEmojiGet, and report it as read.
                emojis = new ArrayList<>();
                indexEmoji = -1;
                Emoji e = new Emoji();
                e.setUserFullName(messege.substring(0, messege.indexOf("sent")));
                e.setSenderUserID(senderUserID);
                e.setID(id);
                e.setNanaMojiTypeID(type);
                emojis.add(e);
                // performClick runs the next arrow's listener even though the arrow was hidden
                // just above.
                next_iv.performClick();
            }
        });
    }
}
