/*
 * Spinner adapter that builds a fresh, centred TextView for the closed spinner and for every
 * drop-down entry, using the custom font and yellow text. The height is 5% of screen height and
 * the text size 2.4%. convertView is ignored, so no view is reused. The drop-down version also
 * sets a white background.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.selrelix.nanasapp.App;

import java.util.List;

public class SpinnerAdapter extends ArrayAdapter<String> {

	private List<String> objects;
	private Context context;

	public SpinnerAdapter(Context context, int resource, List<String> objects) {
		super(context, resource, objects);

		this.context = context;
		this.objects = objects;

	}


	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView item = new TextView(context);

		// The selected-item view gets plain ViewGroup.LayoutParams.
		item.setLayoutParams(new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (0.05 * App.screenHeight)));

		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.024 * App.screenHeight));

		item.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));
		item.setGravity(Gravity.CENTER);
		item.setTextColor(Color.parseColor("#FFD21F"));
		item.setText(objects.get(position));

		return item;
	}

	@Override
	public View getDropDownView(int position, View convertView, ViewGroup parent) {
		TextView item = new TextView(context);

		// Drop-down entries are children of a list, so they get AbsListView.LayoutParams.
		item.setLayoutParams(new AbsListView.LayoutParams(
                LayoutParams.MATCH_PARENT, (int) (0.05 * App.screenHeight)));

		item.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.024 * App.screenHeight));
		item.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

		item.setGravity(Gravity.CENTER);
		item.setBackgroundColor(Color.WHITE);

		item.setTextColor(Color.parseColor("#FFD21F"));
		item.setText(objects.get(position));

		return item;
	}
}
