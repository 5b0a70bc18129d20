/*
 * Builds a chat screen whose view sizes are mostly computed at creation as fractions of
 * App.screenWidth and App.screenHeight, then wires the compose bar so that typed text or a
 * captured photo becomes a ChatItem appended to arr, the list handed to ChatAdapter. A sticker
 * panel opens from a button, and tapping a sticker plays a burst animation over NUM_MOJIS
 * ImageViews created once by setMojisanimation. onCreate registers click handlers before some
 * fields they read are assigned, which works because handlers only run after onCreate has finished
 * and load() has created arr and adapter. The soft keyboard is hidden through KeyboardManager
 * before capturing, opening the sticker panel or pausing.
 */
package activity;

import adapter.ChatAdapter;
import adapter.MojisAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.ChatItem;

import com.selrelix.library.controller.ImageCapture;
import com.selrelix.library.controller.KeyboardManager;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Random;
import java.util.TimeZone;

public class ChatActivity extends BaseActivity {
    PullToRefreshListView list;
    /**
     * Created in load() and filled with sample items; both send handlers append to it and then
     * call notifyDataSetChanged on adapter.
     */
    ArrayList<ChatItem> arr;
    ChatAdapter adapter;
    private LinearLayout bottomContainer;

    /**
     * The animation loop reads child views 0 to NUM_MOJIS-1 of mojis_animation_rl, so the count
     * must match what setMojisanimation adds.
     */
    private final int NUM_MOJIS = 10;

    /**
     * Assigned near the end of onCreate; the sticker tap handler dereferences it, so that
     * assignment must stay before any tap can arrive.
     */
    RelativeLayout mojis_animation_rl;
    /**
     * Assigned only after the send listener is registered; the listener reads it at click time, by
     * which point it is set.
     */
    private EditText chat_ed;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_chat);
        attachKeyboardListeners();
        // Bottom bar height is 9% of screen height, e.g. a 1920 px screen gives (int) 172.8 = 172
        // px.
        RelativeLayout.LayoutParams bottom_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.09));
        bottom_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.bottom_ll).setLayoutParams(bottom_params);


        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        RelativeLayout.LayoutParams header_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.133));
        header.setLayoutParams(header_params);


        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.050));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        welcome_back.setPadding(0, (int) (App.screenHeight * 0.0218), 0, 0);

        TextView txt = (TextView) findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        txt.setPadding(0, 0, 0, (int) (App.screenHeight * 0.1748));
        RelativeLayout.LayoutParams paramstxt = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // A bottom margin of 0.0961 of screen height (184 px on a 1920 px screen) is slightly
        // larger than the 0.09 bottom bar, so this text ends above the bar.
        paramstxt.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        paramstxt.addRule(RelativeLayout.BELOW, R.id.header);
        txt.setLayoutParams(paramstxt);

        // Each dimension adds the padding to the image size, truncating each product separately;
        // on a 1080 px wide screen the width is 31 + 43 = 74 px.
        LinearLayout.LayoutParams back_button_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(back_button_params);
        back_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        back_button.setVisibility(View.GONE);

        LinearLayout.LayoutParams profil_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.144), (int) (App.screenWidth * 0.144));
        profil_params.gravity= Gravity.CENTER;
        profil_params.leftMargin = profil_params.rightMargin = (int) (App.screenWidth * 0.027);
        findViewById(R.id.profil_iv).setLayoutParams(profil_params);

        RelativeLayout.LayoutParams add_params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        add_params.rightMargin = (int) (App.screenWidth * 0.031);
        add_params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        add_params.addRule(RelativeLayout.CENTER_VERTICAL);
        findViewById(R.id.warp_add).setLayoutParams(add_params);

        LinearLayout.LayoutParams trade_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
        trade_params.leftMargin = (int) (App.screenWidth * 0.019);
        findViewById(R.id.trade_button).setLayoutParams(trade_params);
        findViewById(R.id.trade_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        LinearLayout.LayoutParams loc_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
        findViewById(R.id.locatin_button).setLayoutParams(loc_params);
        findViewById(R.id.locatin_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });


        LinearLayout.LayoutParams btn_camera_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.122), (int) (App.screenWidth * 0.122));
        btn_camera_params.rightMargin = btn_camera_params.leftMargin = (int) (App.screenWidth * 0.0117);
        findViewById(R.id.camera_button).setLayoutParams(btn_camera_params);
        findViewById(R.id.camera_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardManager.isKeyboardShown()) {
                    KeyboardManager.hideKeyboard();
                }
                // Raised before the capture starts and cleared by the error callback, by a
                // non-null result, or by onResume, whichever runs first.
                App.sendToCamera = true;
                // The file name carries the capture time in milliseconds, so a later capture does
                // not reuse an earlier file name.
                ImageCapture im = new ImageCapture(ChatActivity.this, new File(StorageUtils.getAppDir() + "/Chat" + System.currentTimeMillis() + ".jpg"), new DimensionsRect(700, 947));
                // On a capture error only the flag is reset; no chat item is created.
                im.onError(new OnError() {
                    @Override
                    public void error(String error) {
                        App.sendToCamera = false;
                    }
                });
                im.start(new ImageCapture.ImageCaptureComplete() {
                    @Override
                    public void complete(File path) {
                        // A null result adds nothing and leaves sendToCamera set, so onResume is
                        // what clears it in that case.
                        if (path != null) {
                            App.sendToCamera = false;
                            ChatItem mm = new ChatItem();
                            mm.setMe(true);
                            // A photo message has empty text and carries the local file path as
                            // its image URL.
                            mm.setText("");
                            Date date = new Date();
                            // Produces day/month/year, a literal T and the time in GMT, e.g.
                            // "10/01/2015T10:10:00", the same shape as the dates in load().
                            SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
                            sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
                            mm.setDate(sdf.format(date));
                            mm.setUrlImage(path.getPath());
                            // Here the adapter is notified before AddNewMessage runs, while the
                            // text path below calls AddNewMessage first.
                            arr.add(mm);
                            adapter.notifyDataSetChanged();
                            AddNewMessage(mm);
                        }
                    }
                });

            }
        });

        LinearLayout.LayoutParams mojis_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.122), (int) (App.screenWidth * 0.122));
        mojis_params.rightMargin = (int) (App.screenWidth * 0.0117);
        findViewById(R.id.mojis_button).setLayoutParams(mojis_params);
        findViewById(R.id.mojis_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (KeyboardManager.isKeyboardShown()) {
                    KeyboardManager.hideKeyboard();
                }
                // The sticker panel is shown only by changing visibility; close_mojis_btn hides it
                // again.
                findViewById(R.id.rl_mojis).setVisibility(View.VISIBLE);
            }
        });



        // The field is 53.1% of screen width and its height is 14.4% of that width; 1080 px wide
        // gives 573 by (int) 82.58 = 82 px.
        LinearLayout.LayoutParams chat_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.531), (int) (App.screenWidth * (0.531) * 0.144));
        chat_params.rightMargin = (int) (App.screenWidth * 0.0117);
        findViewById(R.id.chat_ed).setLayoutParams(chat_params);


        LinearLayout.LayoutParams bact_to_camera_params = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.109), (int) (App.screenWidth * 0.109));
        findViewById(R.id.bact_to_camera_iv).setLayoutParams(bact_to_camera_params);

        findViewById(R.id.bact_to_camera_iv).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a completely empty field is ignored; text made only of spaces is not
                // trimmed and is still sent.
                if (!chat_ed.getText().toString().isEmpty()) {
                    if (KeyboardManager.isKeyboardShown()) {
                        KeyboardManager.hideKeyboard();
                    }
                    Date date = new Date();
                    SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
                    sdf.setTimeZone(TimeZone.getTimeZone("gmt"));
                    // The id argument is a random number from 0 to 99999 turned into a string; the
                    // date uses the same GMT format as photo messages.
                    ChatItem mensaje = new ChatItem("", null, sdf.format(date), chat_ed.getText().toString(), new Random().nextInt(100000) + "", true);
                    // The text was already read into the item, so clearing the field here does not
                    // affect the message.
                    chat_ed.setText("");
                    arr.add(mensaje);
                    AddNewMessage(mensaje);
                    adapter.notifyDataSetChanged();
                }
            }
        });
        list = (PullToRefreshListView) findViewById(R.id.list);
        RelativeLayout.LayoutParams paramslist = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        paramslist.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        paramslist.addRule(RelativeLayout.BELOW, R.id.v);
        list.setLayoutParams(paramslist);

        // loadHistory must call onRefreshComplete, otherwise the list stays in its refreshing
        // state after a pull.
        list.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                loadHistory();
            }
        });

        chat_ed = (EditText) findViewById(R.id.chat_ed);
        // The cursor is hidden while the field still accepts typing.
        chat_ed.setCursorVisible(false);
        chat_ed.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        chat_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        chat_ed.addTextChangedListener(new TextWatcher() {
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void afterTextChanged(Editable s) {
            }
        });

        bottomContainer = (LinearLayout) findViewById(R.id.bottom_ll);

        RelativeLayout.LayoutParams paramsimg = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
        paramsimg.setMargins(0, (int) (App.screenHeight * 0.03), 0, 0);
        findViewById(R.id.no_result_img).setLayoutParams(paramsimg);


        RelativeLayout.LayoutParams parmas_btn = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.0711), (int) (App.screenWidth * 0.0711));
        parmas_btn.setMargins((int) (App.screenWidth * 0.03125), (int) (App.screenHeight * 0.0409), 0, 0);
        findViewById(R.id.close_mojis_btn).setLayoutParams(parmas_btn);
        findViewById(R.id.close_mojis_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                findViewById(R.id.rl_mojis).setVisibility(View.GONE);
            }
        });

        RelativeLayout.LayoutParams rl_mojis_params = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.419));
        rl_mojis_params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.rl_mojis).setLayoutParams(rl_mojis_params);

        // The grid id comes from the library's resource class, not the app's R.
        GridView gridview = (GridView) findViewById(com.selrelix.library.R.id.gridview);

        // Sticker drawables are found by name, nanamojis_1 to nanamojis_8; getIdentifier returns 0
        // for a name with no resource.
        int[] moji = new int[8];

        // Runs i from 1 to 8 so the names are one-based while the array index i - 1 is zero-based.
        for (int i = 1; i < moji.length + 1; i++) {
            moji[i - 1] = getResources().getIdentifier("nanamojis_" + i, "drawable", getPackageName());
        }

        MojisAdapter mojiAdapter = new MojisAdapter(this, moji);

        gridview.setAdapter(mojiAdapter);
        gridview.setPadding((int) (App.screenWidth * 0.02), 0, (int) (App.screenWidth * 0.02), 0);

        gridview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapter, View v, int position, long id) {
                // Grid position 0 maps to nanamojis_1 in loadAnimation, matching the one-based
                // naming used to fill the grid.
                loadAnimation(position);
            }

            private void loadAnimation(int position) {
                // Every tap reuses the same views, resetting image, position, rotation and scale
                // before starting a new animation; the container is not hidden afterwards.
                mojis_animation_rl.setVisibility(View.VISIBLE);
                for (int i = 0; i < NUM_MOJIS; i++) {

                    ImageView ctrl = (ImageView) mojis_animation_rl.getChildAt(i);
                    ctrl.setImageResource(getResources().getIdentifier("nanamojis_" + (position + 1), "drawable", getPackageName()));

                    // Start x lies from 32.8% of screen width up to 20% further; on 1080 px that
                    // is 354 plus 0 to 215 px.
                    ctrl.setX((float) (App.screenWidth * 0.328 + new Random().nextInt((int) (App.screenWidth * 0.2))));

                    // Start y is above 39.7% and at most 49.7% of screen height, because the
                    // random part subtracts up to a tenth of the height.
                    ctrl.setY(-new Random().nextFloat() * App.screenHeight * 0.1f + App.screenHeight * 0.497f);
                    // Even-indexed views tilt one way and odd ones the other, by up to 5% of
                    // screen width in degrees, e.g. 54 degrees on a 1080 px screen.
                    ctrl.setRotation(i % 2 == 0 ? new Random().nextFloat() * App.screenWidth * 0.05f : -App.screenWidth * 0.05f * new Random().nextFloat());
                    // One random factor in [0.5, 1.5) is used for both axes so each sticker keeps
                    // its proportions.
                    float vel = 0.5f + new Random().nextFloat();
                    ctrl.setScaleX(vel);
                    ctrl.setScaleY(vel);

                    // The views have no layout rules and sit at the container's top-left, so setX
                    // and setY act on their translation and these targets are screen positions: y
                    // moves to 0-30% of height, even views fly right to full width, odd ones left
                    // to -30%. Start delays of 500 + i * 30 ms stagger them, so with ten views the
                    // last starts at 770 ms and ends at 1270 ms.
                    ctrl.animate()
                            .translationY(new Random().nextInt((int) (App.screenHeight * 0.3)))
                            .translationX(i % 2 == 0 ? App.screenWidth : -App.screenWidth * 0.3f)
                            .setDuration(500).setStartDelay(500 + i * 30)
                            .start();
                }
            }

        });

        TextView mojis_tv = (TextView) findViewById(R.id.mojis_tv);

        mojis_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.045));
        mojis_tv.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        mojis_tv.setPadding(0, (int) (App.screenHeight * 0.060), 0, 0);


        // Must precede setMojisanimation, which adds the animated views to this container.
        mojis_animation_rl = (RelativeLayout) findViewById(R.id.mojis_animation_rl);
        setMojisanimation();

        load();
    }


    /**
     * Adds NUM_MOJIS empty ImageViews, each a square of 25.3% of screen width, with no placement
     * rules; loadAnimation gives them images and positions later.
     */
    private void setMojisanimation() {
        for (int i = 0; i < NUM_MOJIS; i++) {
            ImageView ctrl = new ImageView(this);
            RelativeLayout.LayoutParams param = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.253), (int) (App.screenWidth * 0.253));
            mojis_animation_rl.addView(ctrl, param);
        }
    }

    /**
     * Called after a sent item has been added to arr; its body is empty here, so sending has no
     * effect beyond the local list.
     */
    protected void AddNewMessage(ChatItem m) {

    }

    /**
     * Set from onShowKeyboard with the height the base class reports.
     */
    int keyboardHeight = 0;


    /**
     * Ends the pull-to-refresh state at once without changing arr.
     */
    protected void loadHistory() {
        list.onRefreshComplete();
    }

    /**
     * Each call makes a new arr with three fixed items and a new ChatAdapter for it; sends added
     * later go to this arr and are shown through notifyDataSetChanged on this adapter.
     */
    protected void load() {
        arr = new ArrayList<ChatItem>();
        ChatItem m = new ChatItem();
        m.setDate("10/01/2015T10:10:00");
        m.setText("grstryg tgdhthy");
        m.setMe(true);
        arr.add(m);
        ChatItem m2 = new ChatItem();
        m2.setDate("10/09/2017T07:10:00");
        m2.setText("grstryg tgdhthy");
        m2.setMe(false);
        arr.add(m2);

        ChatItem m4 = new ChatItem();
        m4.setDate("08/09/2017T07:10:00");
        m4.setText("grstryg tgdhthy fhtd hdt tedgu y tu ");
        m4.setMe(true);
        arr.add(m4);

        adapter = new ChatAdapter(this, 0, arr);
        list.setAdapter(adapter);
    }

    @Override
    protected void onShowKeyboard(int keyboardHeight) {
        this.keyboardHeight = keyboardHeight;

    }

    @Override
    protected void onHideKeyboard() {

    }

    @Override
    protected void onResume() {
        // Returning to this screen clears the camera flag whatever the capture outcome was.
        if (App.sendToCamera) {
            App.sendToCamera = false;
        }

        super.onResume();
    }

    @Override
    protected void onPause() {
        // Hides the keyboard before the activity leaves the foreground.
        if (KeyboardManager.isKeyboardShown()) {
            KeyboardManager.hideKeyboard();
        }
        super.onPause();
    }

    /**
     * Walks the view tree depth first, giving every non-EditText view a touch listener that hides
     * the keyboard; the listener returns false, so the touched view still handles the event
     * normally.
     */
    public void setupUI(View view) {
        //Set up touch listener for non-text box views to hide keyboard.
        if (!(view instanceof EditText)) {
            view.setOnTouchListener(new View.OnTouchListener() {
                public boolean onTouch(View v, MotionEvent event) {
                    if (KeyboardManager.isKeyboardShown()) {
                        KeyboardManager.hideKeyboard();
                    }
                    return false;
                }
            });
        }
        //If a layout container, iterate over children and seed recursion.
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View innerView = ((ViewGroup) view).getChildAt(i);
                setupUI(innerView);
            }
        }
    }

    private void scrollMyListViewToBottom() {
        list.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    private void scrollMyListViewToTop() {
        list.post(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

}
