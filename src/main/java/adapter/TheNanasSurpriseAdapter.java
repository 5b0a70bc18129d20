/*
 * Builds the coupon rows with name, icon and alternating colours, and passes the coupon of a
 * tapped row to the abstract showCupon. When a row is first inflated, the layout's own warp_all
 * background is saved as a tag, so a recycled row can get it back when it becomes the last row at
 * an even position. Sizes are set once per inflated row, while the image margins, colours and
 * content are set again on every bind, because a recycled view may come from another position.
 */
package adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.CuponObject;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import java.util.List;

public abstract class TheNanasSurpriseAdapter extends ArrayAdapter<CuponObject> {

RelativeLayout.LayoutParams layoutParams2;
LinearLayout.LayoutParams layoutParams;
private List<CuponObject> objects;
private Context context;
int size = 0;
String idNanaOpen="";

public void setIdNanaOpen(String idNanaOpen) {
	this.idNanaOpen = idNanaOpen;
}

public TheNanasSurpriseAdapter(Context context, int resource, List<CuponObject> objects) {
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
    
    if (rowView == null) {

	LayoutInflater inflater = LayoutInflater.from(context);
	rowView = inflater.inflate(R.layout.row_the_nanas_surprise, null);
	Drawable warpAllBg = rowView.findViewById(R.id.warp_all).getBackground();
	// Stores the ConstantState rather than the Drawable, so each restore below gets a new Drawable
	// from newDrawable. The tag is null when the layout gives warp_all no background.
	rowView.findViewById(R.id.warp_all).setTag(R.id.warp_all, warpAllBg == null ? null : warpAllBg.getConstantState());
	
	UIUtils.applyCustomFont(rowView.findViewById(R.id.warp_all), Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

	RelativeLayout warpTop1 = (RelativeLayout) rowView.findViewById(R.id.warp_top1);
	// warp_top1 is the row height plus half the 2.91% gap: on a 1920 px screen, 251 + 27 = 278 px.
	rowView.findViewById(R.id.warp_top1).setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.1311 * App.screenHeight) + (int) (0.0291 * App.screenHeight / 2)));

	rowView.findViewById(R.id.warp_top).setLayoutParams(new RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, (int) (0.1311 * App.screenHeight)));

	TextView text_name_tv = (TextView) rowView.findViewById(R.id.text);
	text_name_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (0.027 * App.screenHeight));

	RelativeLayout warp_img = (RelativeLayout) rowView.findViewById(R.id.warp_img);
	layoutParams = new LinearLayout.LayoutParams((int) (0.155 * App.screenWidth), (int) (0.155 * App.screenWidth));
	layoutParams.gravity = Gravity.CENTER_VERTICAL;
	layoutParams.setMargins((int) (0.0446 * App.screenWidth), 0, (int) (0.097 * App.screenWidth), 0);
	rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);

	// v_top is a 4 px line, full screen width, lifted off the bottom by the same half gap, 27 px
	// on a 1920 px screen.
	layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, 4);
	layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
	layoutParams2.setMargins(0, 0, 0, (int) (0.0291 * App.screenHeight / 2));

	rowView.findViewById(R.id.v_top).setLayoutParams(layoutParams2);

    }

    RelativeLayout warp_img = (RelativeLayout) rowView.findViewById(R.id.warp_img);

    RelativeLayout warpTop = (RelativeLayout) rowView.findViewById(R.id.warp_top1);

    View v_top = rowView.findViewById(R.id.v_top);

    // Row 0 centres the image vertically. The other rows drop that gravity and push the image down
    // by 0.76% of screen height. Both cases are set on every bind, so a recycled row never keeps
    // the other case's params.
    if (position != 0) {

	layoutParams = new LinearLayout.LayoutParams((int) (0.155 * App.screenWidth), (int) (0.155 * App.screenWidth));
	layoutParams.setMargins((int) (0.0446 * App.screenWidth), (int) (0.0076 * App.screenHeight), (int) (0.097 * App.screenWidth), 0);

	rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);

    } else {
	layoutParams = new LinearLayout.LayoutParams((int) (0.155 * App.screenWidth), (int) (0.155 * App.screenWidth));
	layoutParams.gravity = Gravity.CENTER_VERTICAL;
	layoutParams.setMargins((int) (0.0446 * App.screenWidth), 0, (int) (0.097 * App.screenWidth), 0);

	rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);

    }

    // warp_all takes the colour opposite to warp_top. An even last row gets warp_all's layout background back.
    // An odd last row gets the darker colour only when the list has fewer than five items.
    if (position % 2 == 0) {
	rowView.findViewById(R.id.warp_top).setBackgroundColor(Color.parseColor("#FFCF10"));

	if (position != objects.size() - 1) {
		rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#FFE375"));
	} else {
		// Restores the tag saved at inflation; a null state clears the background.
		Drawable.ConstantState warpAllState = (Drawable.ConstantState) rowView.findViewById(R.id.warp_all).getTag(R.id.warp_all);
		rowView.findViewById(R.id.warp_all).setBackgroundDrawable(warpAllState == null ? null : warpAllState.newDrawable());
	}
	
    } else {
    	rowView.findViewById(R.id.warp_top).setBackgroundColor(Color.parseColor("#FFE375"));
    	rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#FFCF10"));

		// Example: with 4 items, position 3 is last and odd, so it gets #CCA300. With 6 items,
		// position 5 stays #FFCF10.
		if (position == objects.size() - 1 && objects.size() < 5) {
			rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#CCA300"));
		}
    }

    TextView text_name_tv = (TextView) rowView.findViewById(R.id.text);
    text_name_tv.setText(objects.get(position).getName());

    SuperImageView img_iv = (SuperImageView) rowView.findViewById(R.id.img);
    img_iv.setImageUrl(objects.get(position).getCouponIconeImageFile());

    // Only the warp_top1 area responds to taps, and its listener is replaced on each bind so it
    // passes the current item.
    rowView.findViewById(R.id.warp_top1).setOnClickListener(new View.OnClickListener() {
	@Override
	public void onClick(View v) {

		showCupon(objects.get(position));
	}
    });

    return rowView;
}

/**
 * Receives the tapped coupon taken from the backing list.
 */
public abstract void showCupon(CuponObject mCuponObject);

}
