/*
 * Shows friends as a grid of pictures and names, and turns a tap on a picture into either a gift
 * action or a robbery, depending on the flag given at construction. A subclass supplies loadMore,
 * displayGiftAlert and displayNotEnough. getView asks for more rows near the end of the grid, and
 * add appends a fetched page, marking the grid finished when a page is empty.
 */
package adapter;

import activity.RoberyLoadingActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import classes.FriendsObject;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;

public abstract class LetsRobAdapter extends BaseAdapter {

    private Context mContext;
    private final ArrayList<FriendsObject> arr;
    private boolean isFinish = false;
    /**
     * Takes the constructor's isRob argument as given; when true, taps call displayGiftAlert
     * instead of starting a robbery.
     */
    private boolean isGift = false;

    public LetsRobAdapter(Context crazyNanasActivity, ArrayList<FriendsObject> nanasm, boolean isRob) {
        mContext = crazyNanasActivity;
        arr = nanasm;
        isFinish = false;
        isGift = isRob;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * An empty page sets isFinish, which stops further loadMore calls from getView. The refresh is
     * posted to the UI thread, so the context must be a BaseActivity.
     */
    public void add(ArrayList<FriendsObject> result) {

        if (result.size() == 0)
            isFinish = true;

        arr.addAll(result);
        ((BaseActivity) mContext).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    public int getCount() {
        return arr.size();
    }

    /**
     * getItem and getItemId return fixed values; getView reads rows from arr by position.
     */
    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(final int position, View convertView, ViewGroup parent) {

        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Picture and name sizes are set only on inflation. On a 1080 px wide screen the picture
        // is 194 px square (1080 × 0.18 = 194.4), and the name is limited to that width.
        if (convertView == null) {

            grid = new View(mContext);
            grid = inflater.inflate(R.layout.row_rob_friend, null);
            LinearLayout.LayoutParams layoutParams2 = new LinearLayout.LayoutParams((int) ((double) App.screenWidth * 0.18), (int) ((double) App.screenWidth * 0.18));
            layoutParams2.topMargin = (int) ((double) App.screenHeight * 0.016);
            layoutParams2.bottomMargin = (int) ((double) App.screenHeight * 0.005);
            SuperImageView imageView = (SuperImageView) grid.findViewById(R.id.crazy_nana_img);
            imageView.setLayoutParams(layoutParams2);

            TextView textView = (TextView) grid.findViewById(R.id.name_tv);
            textView.setTypeface(Typeface.createFromAsset(mContext.getAssets(), "fonts/nickname.otf"));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) App.screenHeight * 0.016));
            textView.setMaxWidth((int) ((double) App.screenWidth * 0.18));

        } else {
            grid = convertView;
        }

        SuperImageView imageView = (SuperImageView) grid.findViewById(R.id.crazy_nana_img);
        imageView.setImageUrl(arr.get(position).getImageFile());
        imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (isGift)
                {
                    displayGiftAlert(arr.get(position).getUserID());
                }
                else
                {
                    // A robbery needs a stored thief count above zero. The preference string is
                    // parsed as a long, and a missing key reads as "0", which leads to
                    // displayNotEnough. The loading activity is started for a result with request
                    // code 2 and carries the friend's name and ID.
                    if (Long.parseLong(App.sharedPreferences.getString("userThiefs", "0")) > 0)
                    {
                        ((BaseActivity)mContext).startActivityForResult(new Intent(mContext, RoberyLoadingActivity.class).putExtra("name", arr.get(position).getUserFullName()).putExtra("id", arr.get(position).getUserID()), 2);
                    }
                    else {

                        displayNotEnough();
                    }
                }
            }
        });

        TextView textView = (TextView) grid.findViewById(R.id.name_tv);
        textView.setText(arr.get(position).getUserFullName());

        // Paging needs more than 24 rows and a bound position among the last five: with 30 rows,
        // positions 25 to 29 call loadMore until isFinish is set.
        if (position > arr.size() - 6 && !isFinish && arr.size() > 24)
            loadMore();
        return grid;
    }

    public abstract void loadMore();
    public abstract void displayGiftAlert(String id);
    public abstract void displayNotEnough();
}
