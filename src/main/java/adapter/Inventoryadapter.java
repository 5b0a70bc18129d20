/*
 * Fills a list with one row per inventory entry, each showing an icon picked by the entry's
 * numeric type and, for types 1 to 4, a count read from the app's shared preferences. The adapter
 * keeps its own reference to the list it hands to the base class and reports that list's size as
 * its count. getView sizes a row's views from the screen dimensions once, when the row is first
 * inflated, then on every bind resets the count badge and fills the icon and count for the row's
 * type.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.InventoryObject;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import java.util.List;

public class Inventoryadapter extends ArrayAdapter<InventoryObject> {

    private Context context;
    private List<InventoryObject> objects;
    LinearLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;

    /**
     * objects is kept as given, so later changes to that list show up in getCount and getView once
     * the adapter is told the data changed.
     */
    public Inventoryadapter(Context context, int resource, List<InventoryObject> objects) {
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

        // Sizing runs only for a freshly inflated row, because a recycled convertView already
        // carries these sizes. On a 1080 px wide screen the icon is 145 px square (1080 × 0.135 =
        // 145.8, cut to 145) and the badge is 58 px square with a 108 px left margin.
        if (rowView == null) {

            rowView = LayoutInflater.from(context).inflate(R.layout.row_inventory, null);

            rowView.findViewById(R.id.type_img).setLayoutParams(new RelativeLayout.LayoutParams((int) ((double) App.screenWidth * 0.135), (int) ((double) App.screenWidth * 0.135)));

            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) rowView.findViewById(R.id.number_btn).getLayoutParams();
            params.width = params.height = (int) ((double) App.screenWidth * 0.054);
            params.leftMargin = (int) ((double) App.screenWidth * 0.1);
            rowView.findViewById(R.id.number_btn).setLayoutParams(params);

            ((TextView) rowView.findViewById(R.id.number_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) App.screenHeight * 0.017));
            ((TextView) rowView.findViewById(R.id.number_btn)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));
        }
        // The badge is hidden first because a recycled row may still show the badge of an earlier
        // type; only types 1 to 4 make it visible again, so any other type shows no count.
        rowView.findViewById(R.id.number_btn).setVisibility(View.INVISIBLE);
        // Types 1 and 2 show the stored magnet and battery strings as they are, while 3 and 4 pass
        // the stored value through App.getShortNumberFormat2; a missing key yields "0".
        switch (objects.get(position).getType()) {
            case 1:
                ((SuperImageView) rowView.findViewById(R.id.type_img)).setImageResource(R.drawable.magnet_icon);
                rowView.findViewById(R.id.number_btn).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.number_btn)).setText(App.sharedPreferences.getString("userMagnets", "0"));
                break;
            case 2:
                ((SuperImageView) rowView.findViewById(R.id.type_img)).setImageResource(R.drawable.battery_icon);
                rowView.findViewById(R.id.number_btn).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.number_btn)).setText(App.sharedPreferences.getString("userBatteries", "0"));
                break;
            case 3:
                ((SuperImageView) rowView.findViewById(R.id.type_img)).setImageResource(R.drawable.defaulte_pic_1);
                rowView.findViewById(R.id.number_btn).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.number_btn)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userThiefs", "0")));

                break;
            case 4:
                ((SuperImageView) rowView.findViewById(R.id.type_img)).setImageResource(R.drawable.defaulte_pic_2);
                rowView.findViewById(R.id.number_btn).setVisibility(View.VISIBLE);
                ((TextView) rowView.findViewById(R.id.number_btn)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userShields", "0")));

                break;

            // Any other type calls clean on the icon instead of setting an image, and the badge
            // stays hidden.
            default:
                ((SuperImageView) rowView.findViewById(R.id.type_img)).clean();
        }

        return rowView;

    }
}
