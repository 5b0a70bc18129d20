/*
 * Builds the rows of a paged notification list and opens a detail screen when a row is tapped.
 * getView sizes a row from App.screenWidth and App.screenHeight only when it inflates it, then
 * fills it from the backing list on every call. When a row near the end is bound, getView calls
 * the abstract loadMore, and new pages come in through add. An empty page passed to add sets
 * isFinish, which stops further loadMore calls until setFinish(false) is called. The backing list
 * is shared with ArrayAdapter, so add, getCount and getView all see the same items.
 */
package adapter;

import activity.EmojyActivity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.FriendsObject;
import classes.NotipicationObject;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;
import java.util.List;

public abstract class NotipicationAdapter extends ArrayAdapter<NotipicationObject> {

RelativeLayout.LayoutParams layoutParams2;
LinearLayout.LayoutParams layoutParams;
private List<NotipicationObject> objects;
private Context context;
/**
 * Set by add when an empty page arrives; while true, getView no longer calls loadMore.
 */
private boolean isFinish = false;

public boolean isFinish() {
	return isFinish;
}

public void setFinish(boolean isFinish) {
	this.isFinish = isFinish;
}

public void add(final ArrayList<NotipicationObject> result) {

    // Appends to the same list given to the constructor, which the superclass also holds. The
    // change and notify are posted to the UI thread, so add can be called from a worker thread. This needs the
    // context to be a BaseActivity.
    ((BaseActivity) context).runOnUiThread(new Runnable() {

        @Override
        public void run() {

            if (result.size() == 0) {
                isFinish = true;
            }
            objects.addAll(result);
            notifyDataSetChanged();
        }
    });
}

/**
 * objects is kept by reference, so items that add appends appear in the list the superclass reads
 * as well.
 */
public NotipicationAdapter(Context context, int resource, List<NotipicationObject> objects) {
    super(context, resource, objects);

    this.context = context;
    this.objects = objects;

}

@Override
public int getCount() {
    return objects.size();
}

@Override
public View getView(final int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    // Sizes and the typeface are set only on a new row; a recycled row keeps them, so only the
    // per-item content below is set on every bind.
    if (rowView == null) {

	LayoutInflater inflater = LayoutInflater.from(context);
	rowView = inflater.inflate(R.layout.row_notipication, null);

	// Row height is 13.11% of screen height, e.g. (int) (0.1311 * 1920) = 251 px on a 1920 px tall
	// screen.
	rowView.findViewById(R.id.warp_all).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.1311 * App.screenHeight)));

	TextView text_name_tv = (TextView) rowView.findViewById(R.id.text);
	text_name_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.027 * App.screenHeight));
	text_name_tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

	ImageView connect_icon = (ImageView) rowView.findViewById(R.id.connect_icon);
	// The unread dot is a square with sides 2.31% of screen width.
	layoutParams = new LinearLayout.LayoutParams((int) (0.0231 * App.screenWidth), (int) (0.0231 * App.screenWidth));
	layoutParams.setMargins((int) (0.0233 * App.screenWidth), (int) (0.0153 * App.screenHeight), 0, 0);
	connect_icon.setLayoutParams(layoutParams);

	layoutParams = new LinearLayout.LayoutParams((int) (0.155 * App.screenWidth), (int) (0.155 * App.screenWidth));
	layoutParams.gravity = Gravity.CENTER_VERTICAL;
	// The negative left margin pulls the image container slightly to the left.
	layoutParams.setMargins((int) -(0.009 * App.screenWidth), 0, (int) (0.1009 * App.screenWidth), 0);
	rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);
    }

    // Even positions get the darker yellow and odd positions the lighter one, giving alternating
    // stripes.
    if (position % 2 == 0) {
	rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#FFCF10"));
    } else {
	rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#FFE375"));
    }

    ImageView connect_icon = (ImageView) rowView.findViewById(R.id.connect_icon);

    // Only the exact string "false" shows the unread dot; any other value hides it.
    // getNotificationRead must not return null, because equals is called on its result.
    if (objects.get(position).getNotificationRead().equals("false")) {
	connect_icon.setVisibility(ImageView.VISIBLE);
    } else {
	// INVISIBLE keeps the dot's space, so the text does not shift between read and unread rows.
	connect_icon.setVisibility(ImageView.INVISIBLE);
    }

    TextView text_name_tv = (TextView) rowView.findViewById(R.id.text);
    text_name_tv.setText(objects.get(position).getText());

    SuperImageView img_iv = (SuperImageView) rowView.findViewById(R.id.img);
    img_iv.setImageUrl(objects.get(position).getImageFile());

    // A new listener is set on each bind, so a recycled row opens the item at its current
    // position.
    rowView.setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {
	    FriendsObject friendsObject = new FriendsObject();
	    friendsObject.setUserFullName(objects.get(position).getActionOnParamName());
	    friendsObject.setUserID(objects.get(position).getActionOnParamID());
	    // Passes the acted-on name and ID inside a FriendsObject, plus the read flag and type 2 as
	    // extras. The cast on the next line requires context to be a BaseActivity, and
	    // overridePendingTransition(0, 0) turns off the transition animation.
	    context.startActivity(new Intent(context, EmojyActivity.class).putExtra("friend", friendsObject).putExtra("param2", objects.get(position).getActionOnUserID())
		    .putExtra("NotificationRead", objects.get(position).getNotificationRead()).putExtra("type", 2));

	    ((BaseActivity) context).overridePendingTransition(0, 0);
	}
    });

    // Request the next page when nearing the end of a non-empty list
    if (position > objects.size() - 7 && isFinish == false) {
	// Example with 20 items: positions 14 to 19 pass position > 13, so loadMore can run once for
	// each of those rows being bound. A list of 6 or fewer items never triggers it.
	if (objects.size() > 6) {
	    loadMore();
	}
    }
    return rowView;
}

/**
 * Can be called several times in a row while rows near the end are bound, before any new page has
 * arrived.
 */
public abstract void loadMore();

}
