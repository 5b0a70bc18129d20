/*
 * Shows a grid of images whose drawable resource IDs come from the array given at construction,
 * one cell per array entry in array order.
 */
package adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

public class MojisAdapter extends BaseAdapter {

    private Context mContext;
    private final int[] mojisArr;

    public MojisAdapter(Context crazyNanasActivity, int[] nanasm) {
        mContext = crazyNanasActivity;
        mojisArr = nanasm;
    }

    public int getCount() {
        return mojisArr.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public View getView(int position, View convertView, ViewGroup parent) {

        View grid;
        LayoutInflater inflater = (LayoutInflater) mContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Only new cells get their size: the image is 0.2009 of screen width wide and 1.2 times
        // that high, centered horizontally. On a 1080 px wide screen that is 216 by 260 px.
        if (convertView == null) {

            grid = new View(mContext);
            grid = inflater.inflate(R.layout.row_grid, null);
            SuperImageView imageView = (SuperImageView) grid.findViewById(R.id.crazy_nana_img);
            RelativeLayout.LayoutParams layoutParams2 =new RelativeLayout.LayoutParams((int)((double) App.screenWidth* 0.2009), (int)((double) App.screenWidth* 0.2009*1.2));
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            imageView.setLayoutParams(layoutParams2);
        } else {
            grid = convertView;
        }

        // The image resource is set on every bind because a recycled cell may still show another
        // entry.
        SuperImageView imageView = (SuperImageView) grid.findViewById(R.id.crazy_nana_img);
        imageView.setImageResource(mojisArr[position]);


        return grid;
    }
}
