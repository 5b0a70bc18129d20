/*
 * Runs a single popup screen that either picks and sends a small picture message to a friend or
 * shows the ones received, one at a time, with previous and next arrows. onCreate sizes every view
 * as a fraction of App.screenWidth and App.screenHeight. It then chooses one of three starts from
 * the intent extras: a notification (param1), a chosen friend (friend) or, with neither, a server
 * list fetched through WebExecutor. The send button reads its own label (send, reply or close) to
 * decide what a tap does. The fields friend, recieverUserID, nanaMojiID, emojis and indexEmoji
 * carry the state between the picker grid, the send request and the browsing arrows.
 */
package activity;

import adapter.MojisAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.Emoji;
import classes.FriendsObject;

import com.selrelix.library.controller.KeyboardManager;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;

import web.SetNewNanaMojiSending;
import web.getNanaMojiList;
import web.setNewNanaMojiRead;

public class EmojyActivity extends BaseActivity {

    RelativeLayout main_mojis_rl, rl_mojis, rl_popup;
    LinearLayout ll_popup;
    TextView send_btn, text_tv, cancel_btn, transparent_tv;
    ImageView prev_iv, next_iv, moji_iv;
    /**
     * Friend passed in through the "friend" intent extra; it is only handed to openEmojis, which
     * keeps its own reference in friend.
     */
    FriendsObject friendsObject;
    private Button close_mojis_btn;
    /**
     * Picture type to send: "1".."8" from a grid tap, or the type of the received item being
     * viewed, as set in replaceEmojiGet.
     */
    private String nanaMojiID;
    /**
     * Recipient of the send request, assigned only in openEmojis from the chosen friend.
     */
    private String recieverUserID;
    private TextView txt;
    /**
     * Position in emojis of the item on screen; it is set to -1 before the first next_iv click so
     * that the click lands on 0.
     */
    private int indexEmoji = 0;
    /**
     * Received items, replaced wholesale by the parsed server list or by the one-item list built
     * in displayNotification.
     */
    private ArrayList<Emoji> emojis = new ArrayList<>();
    /**
     * Chosen recipient, assigned only in openEmojis; the grid item click reads its name, so the
     * grid is meant to be opened through openEmojis.
     */
    private FriendsObject friend;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_emojy);

        main_mojis_rl = (RelativeLayout) findViewById(R.id.main_mojis_rl);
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


        // Square picture box whose side is 50.9% of the screen width, e.g. 1080 px wide gives
        // (int) 549.72 = 549 px, centred horizontally.
        RelativeLayout.LayoutParams emojiParams = new RelativeLayout.LayoutParams((int) (App.screenWidth * .509), (int) (App.screenWidth * .509));
        emojiParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        moji_iv.setLayoutParams(emojiParams);

        // Close button of about 7% of the width (76 px at 1080), pushed in 2% of the width from
        // the left and 1.09% of the height from the top.
        RelativeLayout.LayoutParams closeEmoji = new RelativeLayout.LayoutParams((int) (App.screenWidth * .0711), (int) (App.screenWidth * .0711));
        closeEmoji.setMargins((int) (App.screenWidth * .02), (int) (App.screenHeight * .0109), 0, 0);
        findViewById(R.id.close_mojis_btn).setLayoutParams(closeEmoji);
        findViewById(R.id.close_mojis_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEmoji();
            }
        });


        text_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * .025));
        text_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        // Both buttons are 28.9% of the width wide with a 0.223 aspect ratio: at 1080 px that is
        // 312 x (int) 69.6 = 69 px.
        LinearLayout.LayoutParams cancelLayout = new LinearLayout.LayoutParams((int) (App.screenWidth * .289), (int) (App.screenWidth * .289 * .223));
        cancelLayout.leftMargin = (int) (App.screenWidth * .011);
        cancel_btn.setLayoutParams(cancelLayout);

        LinearLayout.LayoutParams sendLayout = new LinearLayout.LayoutParams((int) (App.screenWidth * .289), (int) (App.screenWidth * .289 * .223));
        send_btn.setLayoutParams(sendLayout);

        cancel_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                closeEmoji();
            }
        });


        send_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The label chosen by the current mode decides the action, so each mode must set
                // send_btn's text to send, reply or close for the tap to do anything.
                if (send_btn.getText().equals(getResources().getString(R.string.send))) {
                    // The activity's own loading indicator is used with WebExecutor's disabled; it
                    // is dismissed in the completion (inside the class check) and in the error
                    // callback.
                    displayLoading(-1);
                    new WebExecutor(EmojyActivity.this, new SetNewNanaMojiSending(nanaMojiID, recieverUserID), new OnComplete<String>() {
                        @Override
                        public void complete(String result) {
                            // The result is handled only when the inherited activity reference is
                            // still an EmojyActivity.
                            if (activity.getClass().getName().equals(EmojyActivity.class.getName())) {
                                dissmissProgress();
                                // Only the exact reply "ok" closes the screen; any other reply
                                // dismisses the loader and leaves the confirmation popup open.
                                if (result.equals("ok")) {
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
                        public void error(String error) {
                            dissmissProgress();
                        }
                    }).execute();
                } else if (send_btn.getText().equals(getResources().getString(R.string.reply))) {
                    // Reply turns the sender of the item on screen into the recipient and switches
                    // the popup to the picker through openEmojis.
                    FriendsObject object = new FriendsObject();
                    object.setUserFullName(emojis.get(indexEmoji).getUserFullName());
                    object.setUserID(emojis.get(indexEmoji).getSenderUserID());
                    openEmojis(object);
                } else if (send_btn.getText().equals(getResources().getString(R.string.close))) {
                    closeEmoji();
                }
            }
        });

        cancel_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * .022));
        cancel_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));

        send_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * .022));
        send_btn.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        RelativeLayout.LayoutParams prev_iv_Layout = (RelativeLayout.LayoutParams) prev_iv.getLayoutParams();
        // Arrows are squares of 5.5% of the width (59 px at 1080), placed 30% of the screen height
        // down and 6% of the width in from their side.
        prev_iv_Layout.width = prev_iv_Layout.height = (int) (App.screenWidth * .055);
        prev_iv_Layout.leftMargin = (int) (App.screenWidth * .06);
        prev_iv_Layout.topMargin = (int) (App.screenHeight * .3);
        prev_iv.setLayoutParams(prev_iv_Layout);

        RelativeLayout.LayoutParams next_iv_Layout = (RelativeLayout.LayoutParams) next_iv.getLayoutParams();
        next_iv_Layout.width = next_iv_Layout.height = (int) (App.screenWidth * .055);
        next_iv_Layout.topMargin = (int) (App.screenHeight * .3);
        next_iv_Layout.rightMargin = (int) (App.screenWidth * .06);
        next_iv.setLayoutParams(next_iv_Layout);

        next_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Moves forward before anything else, so from -1 the first tap shows item 0.
                indexEmoji++;
                if (next_iv.isShown() && indexEmoji == emojis.size() - 1) {
                    // Last received nanamoji reached: reset the unread count
                    App.sharedPreferences.edit().putString("userCountNanaMoji", "0").commit();
                }
                replaceEmojiGet(indexEmoji);

                // A read request for the newly shown item goes out unless the intent carries
                // NotificationRead with a value other than "false"; a missing extra counts as
                // unread.
                if (getIntent().getStringExtra("NotificationRead") == null || getIntent().getStringExtra("NotificationRead").equals("false"))
                    new WebExecutor(EmojyActivity.this, new setNewNanaMojiRead(emojis.get(indexEmoji).getID()), new OnComplete<Boolean>() {
                        @Override
                        public void complete(Boolean param) {

                        }
                    }).showProgress(false).execute();

                // Keeps the index from resting one past the end, so a later prev tap steps back
                // from the last item.
                if (indexEmoji == emojis.size())
                    indexEmoji--;
            }
        });

        prev_iv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // replaceEmojiGet receives the decremented value before the clamp below; prev_iv
                // is hidden at index 0 by replaceEmojiGet.
                indexEmoji--;
                replaceEmojiGet(indexEmoji);
                if (indexEmoji < 0)
                    indexEmoji = 0;
            }
        });


        rl_mojis = (RelativeLayout) findViewById(R.id.rl_mojis);

        // The picker panel spans the full width and 35.6% of the screen height.
        RelativeLayout.LayoutParams mojis_Layout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * .356));
        findViewById(R.id.rl_mojis).setLayoutParams(mojis_Layout);
        // The panel starts just below the visible area at 99% of the screen height; animatMojis
        // slides it up.
        rl_mojis.setY((float) (App.screenHeight * .99));

        GridView gridView = (GridView) findViewById(com.selrelix.library.R.id.gridview);

        // Drawable ids of the small nanamoji icons (emuji_01 .. emuji_08)
        int[] emojies = new int[8];
        // Loop i = 1..8 fills slots 0..7, so a grid position p always maps to the resource number
        // p + 1.
        for (int i = 1; i < 9; i++)
            emojies[i - 1] = getResources().getIdentifier("emuji_0" + i, "drawable", getPackageName());
        MojisAdapter adapter = new MojisAdapter(EmojyActivity.this, emojies);
        gridView.setAdapter(adapter);
        gridView.setPadding((int) (App.screenWidth * .02), (int) (App.screenHeight * .05), (int) (App.screenWidth * .02), 0);

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            public void onItemClick(AdapterView<?> parent, View v, final int position, long id) {
                // Grid position 0 becomes type "1" and the large picture "emuji_01_big", matching
                // the small icon in the same slot.
                nanaMojiID = (position + 1) + "";
                close_mojis_btn.setVisibility(View.GONE);
                cancel_btn.setVisibility(View.VISIBLE);
                send_btn.setVisibility(View.VISIBLE);
                cancel_btn.setText(getResources().getString(R.string.cancel));
                send_btn.setText(getResources().getString(R.string.send));
                moji_iv.setVisibility(View.VISIBLE);
                moji_iv.setBackgroundResource(getResources().getIdentifier("emuji_0" + (position + 1) + "_big", "drawable", getPackageName()));

                LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
                textLayout.setMargins((int) (App.screenWidth * .027),
                        (int) (App.screenHeight * .09),
                        (int) (App.screenWidth * .027), (int) (App.screenHeight * .014));
                text_tv.setLayoutParams(textLayout);

                // friend must already be set by openEmojis, because its full name is read here.
                text_tv.setText(getResources().getString(R.string.you_are_about) + "\n" + friend.getUserFullName() + "\n" + getResources().getString(R.string.nanamoji));

                next_iv.setVisibility(View.GONE);
                prev_iv.setVisibility(View.GONE);

                // Popup height is the text area (75.5% of the width x 0.640) plus 0.650 of the
                // picture side: at 1080 px, 521.86 + 357.32 gives (int) 879 px, with the lower 521
                // px given to ll_popup below.
                RelativeLayout.LayoutParams popupLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * .755), (int) ((App.screenWidth * .755) * .640 +
                        (App.screenWidth * .509) * .650));
                popupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                popupLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                popupLayout.topMargin = ((int) (App.screenHeight * .12));
                rl_popup.setLayoutParams(popupLayout);

                RelativeLayout.LayoutParams llLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((App.screenWidth * .755) * .640));
                llLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll_popup.setLayoutParams(llLayout);

                ll_popup.setBackgroundResource(R.drawable.nana_moji_popup_bg);

                loadAnimation(position);
            }

            private void loadAnimation(int position) {

            }
        });

        txt = (TextView) findViewById(R.id.mojis_tv);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * .045));
        txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        txt.setPadding(0, (int) (App.screenHeight * .03), 0, 0);
        // Start selection: notification data wins, then a passed friend, and only without both is
        // the received list fetched.
        if (getIntent().getStringExtra("param1") != null)
            displayNotification(getIntent().getStringExtra("messege"), getIntent().getStringExtra("actionOnParamID"), getIntent().getStringExtra("param2"), getIntent().getStringExtra("param1"));
        else if (getIntent().getSerializableExtra("friend") != null) {
            friendsObject = (FriendsObject) getIntent().getSerializableExtra("friend");
            openEmojis(friendsObject);
        } else {
            displayLoading(-1);
            new WebExecutor(this, new getNanaMojiList(), new OnComplete<String>() {
                @Override
                public void complete(String result) {
                    if (activity.getClass().getName().equals(EmojyActivity.class.getName())) {
                        dissmissProgress();
                        // The JSON body is parsed into a list of Emoji and replaces emojis before
                        // any UI work reads it.
                        emojis = new Gson().fromJson(result, new TypeToken<ArrayList<Emoji>>() {
                        }.getType());
                        // All view changes are posted to the UI thread from inside the callback.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                animatTransparent();
                                rl_mojis.setVisibility(View.GONE);
                                // An empty list gives a close-only popup; otherwise the reply/done
                                // browsing popup is shown and filled from item 0.
                                boolean isEmpty = emojis.size() == 0;
                                if (isEmpty) {
                                    close_mojis_btn.setVisibility(View.GONE);
                                    cancel_btn.setVisibility(View.GONE);
                                    send_btn.setVisibility(View.VISIBLE);
                                    send_btn.setText(getResources().getString(R.string.close));
                                    moji_iv.setVisibility(View.GONE);
                                    text_tv.setText(getResources().getString(R.string.your_nana_emoji_empty));
                                    LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
                                    textLayout.setMargins(0,
                                            (int) (App.screenHeight * .14),
                                            0, (int) (App.screenHeight * .03));
                                    text_tv.setLayoutParams(textLayout);
                                    next_iv.setVisibility(View.GONE);
                                    prev_iv.setVisibility(View.GONE);
                                    // The empty popup is shorter, 75.5% x 0.721 of the width (587
                                    // px at 1080), and is placed 25% of the height down.
                                    RelativeLayout.LayoutParams popupLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * .755), (int) ((App.screenWidth * .755) * .721));
                                    popupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    popupLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    popupLayout.topMargin = ((int) (App.screenHeight * .25));
                                    rl_popup.setLayoutParams(popupLayout);

                                    RelativeLayout.LayoutParams llLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                                    ll_popup.setLayoutParams(llLayout);
                                    ll_popup.setBackgroundResource(R.drawable.nana_moji_empty_popup);
                                } else {
                                    close_mojis_btn.setVisibility(View.VISIBLE);
                                    cancel_btn.setVisibility(View.VISIBLE);
                                    send_btn.setVisibility(View.VISIBLE);
                                    send_btn.setText(getResources().getString(R.string.reply));
                                    cancel_btn.setText(getResources().getString(R.string.done));
                                    indexEmoji = -1;
                                    text_tv.setText(getResources().getString(R.string.sent_you_this));
                                    LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
                                    textLayout.setMargins((int) (App.screenWidth * .027),
                                            (int) (App.screenHeight * .10),
                                            (int) (App.screenWidth * .027),
                                            (int) (App.screenHeight * .034));
                                    text_tv.setLayoutParams(textLayout);
                                    RelativeLayout.LayoutParams closeMojies = (RelativeLayout.LayoutParams) close_mojis_btn.getLayoutParams();
                                    // The close button moves 19% of the height down to sit beside
                                    // the picture; openEmojis puts it back to a top margin of 0.
                                    closeMojies.topMargin = (int) (App.screenHeight * .19);
                                    close_mojis_btn.setLayoutParams(closeMojies);
                                    next_iv.setVisibility(View.VISIBLE);
                                    prev_iv.setVisibility(View.GONE);
                                    RelativeLayout.LayoutParams popupLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * .755), (int) ((App.screenWidth * .755) * .640 +
                                            (App.screenWidth * .509) * .650));
                                    popupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                                    popupLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                                    popupLayout.topMargin = ((int) (App.screenHeight * .12));
                                    rl_popup.setLayoutParams(popupLayout);

                                    RelativeLayout.LayoutParams llLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((App.screenWidth * .755) * .640));
                                    llLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                                    ll_popup.setLayoutParams(llLayout);
                                    ll_popup.setBackgroundResource(R.drawable.nana_moji_popup_bg);

                                    // Advance from -1 to show the first received nanamoji
                                    next_iv.performClick();

                                }
                            }
                        });
                    }
                }
            }).showProgress(false).onError(new OnError() {
                @Override
                public void error(String error) {
                    dissmissProgress();
                }
            }).execute();
        }
    }

    /**
     * Switches the popup into picker mode for one recipient: it records friend and recieverUserID
     * for the later send request, hides the picture, arrows and buttons, shows the choose prompt
     * with the friend's name, and slides up the grid panel. The popup is 75.5% x 0.535 of the
     * width (436 px high at 1080) and sits 26.3% of the height down.
     */
    private void openEmojis(FriendsObject object) {
        friend = object;
        recieverUserID = friend.getUserID();
        animatTransparent();
        RelativeLayout.LayoutParams popupLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * .755), (int) ((App.screenWidth * .755) * .535));
        popupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
        popupLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
        popupLayout.topMargin = ((int) (App.screenHeight * .263));
        rl_popup.setLayoutParams(popupLayout);
        next_iv.setVisibility(View.GONE);
        prev_iv.setVisibility(View.GONE);
        RelativeLayout.LayoutParams llLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * .755), ViewGroup.LayoutParams.MATCH_PARENT);
        llLayout.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        ll_popup.setLayoutParams(llLayout);
        ll_popup.setBackgroundResource(R.drawable.choose_user_name_popup_bg);
        close_mojis_btn.setVisibility(View.VISIBLE);
        RelativeLayout.LayoutParams closeMojies = (RelativeLayout.LayoutParams) close_mojis_btn.getLayoutParams();
        closeMojies.topMargin = 0;
        close_mojis_btn.setLayoutParams(closeMojies);
        moji_iv.setVisibility(View.GONE);
        cancel_btn.setVisibility(View.GONE);
        send_btn.setVisibility(View.GONE);

        LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
        textLayout.setMargins((int) (App.screenWidth * .06), (int) (App.screenHeight * .09), (int) (App.screenWidth * .06), 0);
        text_tv.setLayoutParams(textLayout);
        text_tv.setText(getResources().getString(R.string.choose_nanamoji) + " " + friend.getUserFullName());
        animatMojis();
    }

    /**
     * Places the grid panel at 99% of the screen height and animates its translationY to 64% of
     * the height over 500 ms. At 1920 px that moves from 1900.8 to 1228.8, which leaves the 35.6%
     * tall panel in view at the bottom.
     */
    private void animatMojis() {
        rl_mojis.setVisibility(View.VISIBLE);
        rl_mojis.setY((float) (App.screenHeight * .99));
        rl_mojis.clearAnimation();
        rl_mojis.animate().translationY((float) (App.screenHeight - (App.screenHeight * .36))).setDuration(500).start();

    }

    /**
     * Shows emojis[indexEmoji] and updates the arrows: prev only after the first item, next hidden
     * on the last. The parameter shadows the field and is final, so the delayed runnables draw the
     * index that was passed in even if the field changes afterwards.
     */
    private void replaceEmojiGet(final int indexEmoji) {
        nanaMojiID = emojis.get(indexEmoji).getNanaMojiTypeID() + "";
        prev_iv.setVisibility(indexEmoji > 0 ? View.VISIBLE : View.GONE);
        next_iv.setVisibility(indexEmoji == emojis.size() - 1 ? View.GONE : View.VISIBLE);

        text_tv.clearAnimation();
        cancel_btn.clearAnimation();
        send_btn.clearAnimation();
        moji_iv.clearAnimation();

        // A zero-length fade to transparent runs first, and its end action swaps the content and
        // fades back in over 500 ms, so a new item never appears at full opacity before its fade.
        text_tv.animate().alpha(0f).setDuration(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                text_tv.setText(emojis.get(indexEmoji).getUserFullName() + "\n" + getResources().getString(R.string.sent_you_this));
                moji_iv.setVisibility(View.VISIBLE);
                text_tv.animate().alpha(1f).setDuration(500).start();
            }
        }).start();

        moji_iv.animate().alpha(0f).setDuration(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                // The drawable name is built from the item's type, e.g. type "3" gives
                // "emuji_03_big", the same name the grid uses for position 2.
                moji_iv.setBackgroundResource(getResources().getIdentifier("emuji_0" + emojis.get(indexEmoji).getNanaMojiTypeID() + "_big", "drawable", getPackageName()));
                moji_iv.animate().alpha(1f).setDuration(500).start();
            }
        }).start();

        cancel_btn.animate().alpha(0f).setDuration(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                cancel_btn.animate().alpha(1f).setDuration(500).start();
            }
        }).start();

        send_btn.animate().alpha(0f).setDuration(0).withEndAction(new Runnable() {
            @Override
            public void run() {
                send_btn.animate().alpha(1f).setDuration(500).start();
            }
        }).start();
    }

    /**
     * Closes the screen: when the grid panel is visible it first slides back to 99% of the height
     * over 500 ms and finish runs in the end action; otherwise finish runs at once.
     */
    private void closeEmoji() {
        if (rl_mojis.isShown()) {
            rl_mojis.clearAnimation();
            rl_mojis.animate().translationY((float) (App.screenHeight * .99)).setDuration(500).withEndAction(new Runnable() {
                @Override
                public void run() {
                    rl_mojis.setVisibility(View.GONE);
                    main_mojis_rl.setVisibility(View.GONE);
                    finish();
                }
            }).start();
        } else {
            finish();
        }
    }

    /**
     * Prepares the dimmed backdrop for any popup: it hides the soft keyboard if it is up, shows
     * the main layout and fades transparent_tv from 0 to half opacity over 500 ms.
     */
    private void animatTransparent() {
        if (KeyboardManager.isKeyboardShown()) KeyboardManager.hideKeyboard();
        main_mojis_rl.setVisibility(View.VISIBLE);
        transparent_tv.setAlpha(0);
        transparent_tv.clearAnimation();
        transparent_tv.animate().setDuration(500).alpha(.5f).start();

    }

    @Override
    public void onPause() {
        super.onPause();
        // Passing 0 for both animations turns off the transition when the activity pauses.
        overridePendingTransition(0, 0);
    }

    /**
     * Shows one received item from notification data in reply/done mode. messege gives the
     * sender's name as the text before the first "sent", actionOnParamID the sender's user id,
     * type the picture type and param1 the item id. The whole body runs on the UI thread.
     */
    public void displayNotification(final String messege, final String actionOnParamID, final String type, final String param1) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                animatTransparent();
                rl_mojis.setVisibility(View.GONE);
                close_mojis_btn.setVisibility(View.GONE);
                cancel_btn.setVisibility(View.VISIBLE);
                send_btn.setVisibility(View.VISIBLE);
                send_btn.setText(getResources().getString(R.string.reply));
                cancel_btn.setText(getResources().getString(R.string.done));
                indexEmoji = -1;
                // The text before the first "sent" is taken as the sender's name, so a message
                // "NAME sent you ..." shows "NAME " followed by the localized line.
                text_tv.setText(messege.substring(0, messege.indexOf("sent")) + "\n" + getResources().getString(R.string.sent_you_this));
                LinearLayout.LayoutParams textLayout = (LinearLayout.LayoutParams) text_tv.getLayoutParams();
                textLayout.setMargins((int) (App.screenWidth * .027),
                        (int) (App.screenHeight * .10),
                        (int) (App.screenWidth * .027),
                        (int) (App.screenHeight * .034));
                text_tv.setLayoutParams(textLayout);
                next_iv.setVisibility(View.GONE);
                prev_iv.setVisibility(View.GONE);
                RelativeLayout.LayoutParams popupLayout = new RelativeLayout.LayoutParams((int) (App.screenWidth * .755), (int) ((App.screenWidth * .755) * .640 +
                        (App.screenWidth * .509) * .650));
                popupLayout.addRule(RelativeLayout.ALIGN_PARENT_TOP);
                popupLayout.addRule(RelativeLayout.CENTER_HORIZONTAL);
                popupLayout.topMargin = ((int) (App.screenHeight * .12));
                rl_popup.setLayoutParams(popupLayout);

                RelativeLayout.LayoutParams llLayout = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, (int) ((App.screenWidth * .755) * .640));
                llLayout.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                ll_popup.setLayoutParams(llLayout);
                ll_popup.setBackgroundResource(R.drawable.nana_moji_popup_bg);
                // Build a single-item list from the notification data
                emojis = new ArrayList<>();
                indexEmoji = -1;
                Emoji emoji = new Emoji();
                emoji.setUserFullName(messege.substring(0, messege.indexOf("sent")));
                emoji.setSenderUserID(actionOnParamID);
                emoji.setID(param1);
                emoji.setNanaMojiTypeID(type);
                emojis.add(emoji);
                // The next click still runs its listener while next_iv is hidden, moving -1 to 0.
                // Because isShown() is false here, the unread count in sharedPreferences is left
                // unchanged.
                next_iv.performClick();
            }
        });
    }
}
