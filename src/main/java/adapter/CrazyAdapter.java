/*
 * Supplies grid tiles, one image per CrazyNana. A new tile is sized from the screen width. Each
 * bind loads the item's image URL, sets its background from getDisable, and attaches a click
 * handler that opens CrazyNanaPopupActivity with the large image, but only for type "100".
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;

import classes.CrazyNana;

import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;

import popup.CrazyNanaPopupActivity;

public class CrazyAdapter extends BaseAdapter {
    private final ArrayList<CrazyNana> crazyArr;
    private Context mContext;

    public CrazyAdapter(Context crazyNanasActivity, ArrayList<CrazyNana> nanasm) {
        this.mContext = crazyNanasActivity;
        this.crazyArr = nanasm;

    }

    public int getCount() {
        return crazyArr.size();
    }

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
        if (convertView == null) {
            grid = new View(mContext);
            grid = inflater.inflate(R.layout.row_grid, null);
            // Each tile is 30.6% of screen width wide and 1.29 times that tall, centred
            // horizontally, with a top margin of 2% of height; at 1080x1920 that is 330x426 px
            // with a 38 px margin.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams((int) ((App.screenWidth) * 0.306),
                    (int) ((App.screenWidth) * 0.306*1.29));
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.topMargin=(int)(0.020*App.screenHeight);

            SuperImageView imageView = (SuperImageView) grid.findViewById(R.id.crazy_nana_img);
            imageView.setLayoutParams(layoutParams2);
        } else {
            grid = convertView;
        }

        // The listener is replaced on every bind and captures the final position, so a recycled
        // tile opens the item it currently shows.
        final SuperImageView imageView = (SuperImageView) grid.findViewById(R.id.crazy_nana_img);
        imageView.setImageUrl(crazyArr.get(position).getImageFile());
        imageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                // Only the type string "100" starts the popup; taps on tiles of any other type do
                // nothing.
                if (crazyArr.get(position).getCrazyNanaType().equals("100"))

                    mContext.startActivity(new Intent(mContext, CrazyNanaPopupActivity.class).
                            putExtra("image", crazyArr.get(position).getBigImageFile()));

            }
        });
        // Both branches set the background so a recycled tile never keeps a disabled look;
        // resource 0 removes the background.
        if (crazyArr.get(position).getDisable())
            imageView.setBackgroundResource(R.drawable.empty_crazy_nana);
        else
            imageView.setBackgroundResource(0);


        return grid;
    }

}
