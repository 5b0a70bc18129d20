/*
 * Adds paging to a FrindsAdapter through EndlessSyncAdapter. loadMore advances the page and asks
 * FriendsActivity.load for it. The callback either stops appending on an empty list or keeps the
 * list in result and calls onDataReady, which appends result to the wrapped adapter. The context
 * must be both a SuperActivity and a FriendsActivity, because of the casts.
 */
package adapter;

import activity.FriendsActivity;

import android.app.Activity;

import classes.FriendsObject;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.controller.adapter.EndlessSyncAdapter;

import java.util.ArrayList;

public class EndlessFriendsadapter extends EndlessSyncAdapter {
    private final FrindsAdapter adapter_2;
    /**
     * Starts at 1, so the first loadMore asks for page 2; reset returns it to 1 and resumes
     * appending.
     */
    private int page = 1;
    private Activity activity;
    private ArrayList<FriendsObject> result;

    public EndlessFriendsadapter(Activity context, FrindsAdapter wrapped) {
        super((SuperActivity) context, wrapped);
        this.adapter_2 = wrapped;
        setRunInBackground(false);
        activity = context;

    }

    public void reset() {
        page = 1;
        restartAppending();
    }

    @Override
    public void loadMore() {
        page++;
        ((FriendsActivity) activity).load(page, false, new Callback() {
            @Override
            public void callback(ArrayList<FriendsObject> list) {
                // An empty page marks the end, so appending stops; a non-empty page is passed on
                // through result.
                if (list
                        .size() == 0) {
                    stopAppending();

                } else {
                    result = list
                    ;
                    onDataReady();
                }
            }
        });
    }

    @Override
    public void onDataReady() {
        // The superclass step runs first, then the page held in result is appended to the wrapped
        // adapter.
        super.onDataReady();
        adapter_2.add(result);
    }


    public interface Callback {

        void callback(ArrayList<FriendsObject> list);
    }
}
