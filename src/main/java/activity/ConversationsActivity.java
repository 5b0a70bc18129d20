/*
 * Shows a conversation list screen whose header, bottom bar, search field and list are sized in
 * code as fractions of App.screenWidth and App.screenHeight. onCreate lays out each view and wires
 * two triggers, pull-to-refresh on the list and edits in the search field, and both of them call
 * load(). load() ends any running refresh, builds a fresh list of three ConversationObject entries
 * and replaces the list's adapter with a new ConversationAdapter over that list. The list and the
 * search field are kept as fields so the listeners and load() can reach them after onCreate
 * returns.
 */
package activity;

import adapter.ConversationAdapter;

import android.graphics.Typeface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import classes.ConversationObject;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;

public class ConversationsActivity  extends BaseActivity{
    PullToRefreshListView list;
    EditText search_ed;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_conversations);

        // Records this screen in App's shared current-activity value before the views are set up.
        App.iCurrentActivity = 99;
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);

        // Bottom bar height is 13.2% of the screen height, truncated to int: a 1920 px tall screen
        // gives 253 px, and ALIGN_PARENT_BOTTOM pins it to the bottom of the RelativeLayout.
        LayoutParams  bottom_param = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
        bottom_param.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        BottomBar mBottomBar = (BottomBar) findViewById(R.id.btm_bar);
        mBottomBar.setLayoutParams(bottom_param);

        RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
        LayoutParams param = new LayoutParams(LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.098));
        // The top margin keeps the header clear of the translucent status bar set above; on a 1920
        // px tall screen it is 63 px, and the header itself is 188 px tall.
        param.setMargins(0, (int) (App.screenHeight * 0.0333), 0, 0);
        header.setLayoutParams(param);
        TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
        welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.05));
        welcome_back.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ImageView back_button = (ImageView) findViewById(R.id.back_button);
        // Each dimension adds two separately truncated fractions, so a 1080 px width gives 31 + 43
        // = 74 px; the padding set next shrinks the icon inside that box.
        LayoutParams back = new LayoutParams(((int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * 0.04)), (int) (App.screenHeight * 0.0231) + (int) (App.screenHeight * 0.02));
        back.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.019));
        back_button.setLayoutParams(back);
        back_button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // The button is sized and wired to finish(), but GONE means it takes no space and receives
        // no clicks until made visible.
        back_button.setVisibility(View.GONE);
        param = new LayoutParams(App.screenWidth, (int) (App.screenHeight * 0.0325));
        param.addRule(RelativeLayout.BELOW, R.id.header);
        findViewById(R.id.warp_top).setLayoutParams(param);
        list = (PullToRefreshListView) findViewById(R.id.list);
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        // The bottom margin leaves a strip of 9.61% of the screen height free below the list.
        param.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        param.addRule(RelativeLayout.BELOW, R.id.v);
        list.setLayoutParams(param);
        // Pulling the list down calls load(), which is also where the refresh indicator is
        // stopped.
        list.setOnRefreshListener(new OnRefreshListener<ListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ListView> refreshView) {
                load();

            }
        });
        TextView txt = (TextView) findViewById(R.id.txt);
        txt.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.027));
        txt.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        txt.setPadding(0, 0, 0, (int) (App.screenHeight * 0.1748));
        param = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        param.setMargins(0, 0, 0, (int) (App.screenHeight * 0.0961));
        param.addRule(RelativeLayout.BELOW, R.id.warp_top);
        txt.setLayoutParams(param);
        search_ed = (EditText) findViewById(R.id.search_ed);
        param = new LayoutParams((int) (App.screenWidth * 0.6657), (int) (App.screenHeight * 0.0343));
        param.setMargins(0, (int) (App.screenHeight * 0.01311), 0, (int) (App.screenHeight * 0.0109));
        param.addRule(RelativeLayout.BELOW, R.id.warp_top);
        param.addRule(RelativeLayout.CENTER_HORIZONTAL);
        search_ed.setLayoutParams(param);
        search_ed.setCursorVisible(false);
        search_ed.setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        search_ed.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
        // Only afterTextChanged acts, so every edit, including each single keystroke, reruns
        // load().
        search_ed.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                load();
            }
        });
        // The no-result image gets the full screen size, pushed down by 3% of the screen height.
        param = new LayoutParams(App.screenWidth, App.screenHeight);
        param.setMargins(0, (int) (App.screenHeight * 0.03), 0, 0);
        findViewById(R.id.no_result_img).setLayoutParams(param);


    }

    /**
     * onRefreshComplete runs first so that a pull-to-refresh gesture that led here stops its
     * spinner before the list is rebuilt.
     */
    protected void load() {
        list.onRefreshComplete();

        ArrayList<ConversationObject> arr = new ArrayList<ConversationObject>();
        ConversationObject object = new ConversationObject();
        object.setName("Alex");
        object.setText("dfgdgh fdhdf dghgfh gf");
        object.setDate("09.05.05");
        object.setImage("http://images.example/url-small.jpg");
        arr.add(object);

        ConversationObject object1 = new ConversationObject();
        object1.setName("Alex");
        object1.setText("dfgd");
        object1.setDate("09.05.05");
        object1.setImage("http://images.example/url-small.jpg");
        arr.add(object1);

        ConversationObject object2 = new ConversationObject();
        object2.setName("Alex");
        object2.setText("dfgdgh fdhdf dghgfh gf");
        object2.setDate("09.05.05");
        object2.setImage("http://images.example/url-small.jpg");
        arr.add(object2);

        // A new adapter is created on each call, so the list shows exactly the entries built here
        // instead of adding to earlier ones.
        ConversationAdapter adapter = new ConversationAdapter(this, 0, arr);

        list.setAdapter(adapter);
    }
}
