/*
 * Lists rank tiers from RenksGlobals. Each row shows the tier icon, the tier name and a message
 * with the tier's NANAS range, with the range coloured. The row count comes from ranksArr, while
 * ranksImageArr and the ranks_types and ranks_message string arrays are indexed by the same
 * position, so each must have at least as many entries.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import utils.RenksGlobals;

public class RanksAdapter extends BaseAdapter {

RelativeLayout.LayoutParams layoutParams2;
LinearLayout.LayoutParams layoutParams;
private Context context;

public RanksAdapter(Context context, int resource) {
    super();
    this.context = context;

}

@Override
public Object getItem(int arg0) {
    return null;
}

@Override
public long getItemId(int position) {
    return 0;
}

@Override
public int getCount() {

    // Only ranksArr sets the row count; the other arrays are read in parallel at each position.
    return RenksGlobals.ranksArr.length;

}

@Override
public View getView(int position, View convertView, ViewGroup parent) {
    View rowView = convertView;
    if (rowView == null) {
	LayoutInflater inflater = LayoutInflater.from(context);
	rowView = inflater.inflate(R.layout.row_ranks, null);

	// Indents row content by 17% of screen width.
	rowView.findViewById(R.id.row_wrap_all).setPadding((int) (0.17 * App.screenWidth), 0, 0, 0);

	TextView type_tv = (TextView) rowView.findViewById(R.id.type_tv);
	type_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.025 * App.screenHeight));
	type_tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

	TextView meassage_tv = (TextView) rowView.findViewById(R.id.meassage_tv);
	meassage_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.018 * App.screenHeight));
	meassage_tv.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

	ImageView connect_icon = (ImageView) rowView.findViewById(R.id.img);
	layoutParams = new LinearLayout.LayoutParams((int) (0.109 * App.screenWidth), (int) (0.109 * App.screenWidth));
	layoutParams.setMargins(0, 0, (int) (0.019 * App.screenWidth), 0);
	connect_icon.setLayoutParams(layoutParams);
    }

    ImageView connect_icon = (ImageView) rowView.findViewById(R.id.img);
    connect_icon.setBackgroundResource(RenksGlobals.ranksImageArr[position]);

    TextView type_tv = (TextView) rowView.findViewById(R.id.type_tv);
    type_tv.setText(context.getResources().getStringArray(R.array.ranks_types)[position]);

    // Example with ranksArr {100, 500, 1000}: row 0 gives "msg 0-100 NANAS", row 1 gives "msg
    // 100-500 NANAS", and the last row gives "msg -1000> NANAS", with no lower bound.
    String text = context.getResources().getStringArray(R.array.ranks_message)[position] + " " + (position == 0 ? 0 : position == RenksGlobals.ranksArr.length - 1 ? "" : RenksGlobals.ranksArr[position - 1]) + "-"
	    + RenksGlobals.ranksArr[position] + (position == RenksGlobals.ranksArr.length - 1 ? ">" : "") + " NANAS";

    Spannable spanText = new SpannableString(text);

    // Colour the range part of the message, starting at its first number
    int from = spanText.toString().indexOf(position == 0 ? "0" : (position == RenksGlobals.ranksArr.length - 1 ? RenksGlobals.ranksArr[position] : RenksGlobals.ranksArr[position - 1]) + "");

    // The colour runs from that index to the end, so " NANAS" is coloured too.
    spanText.setSpan(new ForegroundColorSpan(Color.parseColor("#154c76")), from, spanText.toString().length(), 0);

    TextView meassage_tv = (TextView) rowView.findViewById(R.id.meassage_tv);
    meassage_tv.setText(spanText);

    return rowView;
}

}
