/*
 * Renders one row per ConversationObject showing the name, the message text, the date and a
 * profile image loaded from a URL. When a row is first inflated, it gets a font and its user
 * block, profile image, arrow icon, center padding and small icon are sized and placed relative to
 * the screen dimensions in App. On every call the views are looked up by id and filled from the
 * object at that position. No holder is kept, so the lookups repeat even for recycled rows.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.ConversationObject;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import java.util.List;

public class ConversationAdapter extends ArrayAdapter<ConversationObject> {

    LinearLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;
    View rowView;
    private Context context;
    private List<ConversationObject> objects;

    public ConversationAdapter(Context context, int resource, List<ConversationObject> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getCount() {

        return objects.size();
    }


    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // The rowView field serves as the working variable and is reassigned from convertView on
        // every call before use.
        rowView = convertView;
        if (rowView == null) {
            rowView = LayoutInflater.from(context).inflate(
                    R.layout.row_conversation, null);
            UIUtils.applyCustomFont(rowView.findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(
                    context.getAssets(), "fonts/nickname.otf"));

            // The user_ll block wraps its content and is centred vertically, with a left margin of
            // 4.68% of width and top and bottom margins of 1.7% of height; at 1080x1920 that is 50
            // px and 32 px.
            RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT);
            layoutParams2.leftMargin = (int) (App.screenWidth * 0.0468);

            layoutParams2.bottomMargin = layoutParams2.topMargin= (int)(App.screenHeight*0.017);
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            rowView.findViewById(R.id.user_ll).setLayoutParams(layoutParams2);

            // The profile image is a square 14.6% of screen width wide (157 px at 1080) with a
            // 0.98% height top margin (18 px at 1920).
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth * 0.146),
                    (int) (App.screenWidth *  0.146));
            layoutParams.topMargin = (int)(App.screenHeight* 0.0098);
            rowView.findViewById(R.id.profil_iv).setLayoutParams(layoutParams);


            // One TextView variable is reused for three fields; at a height of 1920 the sizes are
            // 28, 44 and 26 px (1.5%, 2.3% and 1.4%, truncated).
            TextView textView = (TextView) rowView.findViewById(R.id.name_tv);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.015));
            textView = (TextView) rowView.findViewById(R.id.chat_tv);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));
            textView = (TextView) rowView.findViewById(R.id.date_tv);
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.014));


            // The next_iv arrow is pinned to the right and centred vertically, 3.3% of width wide
            // and 1.44 times that tall: 35x51 px at 1080, with a 32 px right margin.
            layoutParams2 = new RelativeLayout.LayoutParams(
                    (int) (App.screenWidth* 0.033),
                    (int) (App.screenWidth * 0.033*1.44));
            layoutParams2.addRule(RelativeLayout.CENTER_VERTICAL);
            layoutParams2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
            layoutParams2.rightMargin= (int)(App.screenWidth* 0.03);
            rowView.findViewById(R.id.next_iv).setLayoutParams(layoutParams2);




            // The horizontal padding on center_ll is 24.3% and 14.4% of width, which is 262 px and
            // 155 px at 1080.
            rowView.findViewById(R.id.center_ll).setPadding((int) (App.screenWidth * 0.243), 0, (int) (App.screenWidth * 0.144), 0);

            // The img_iv icon is 6% of width wide and 80% of that tall (64x51 px at 1080), with an
            // 18 px right margin.
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth *  0.060),
                    (int) (App.screenWidth*0.060*0.8));
            layoutParams.rightMargin = (int)(App.screenWidth* 0.0175);
            rowView.findViewById(R.id.img_iv).setLayoutParams(layoutParams);
        }

        // These lookups run on every call because, unlike in a holder pattern, no references are
        // cached on the row.
        TextView tv_name = (TextView) rowView.findViewById(R.id.name_tv);
        TextView tv_2 = (TextView) rowView.findViewById(R.id.chat_tv);
        TextView date_tv = (TextView) rowView.findViewById(R.id.date_tv);

        SuperImageView superImageView = (SuperImageView) rowView.
                findViewById(R.id.profil_iv);

        ImageView view = (ImageView) rowView.findViewById(R.id.img_iv);

        // All fields are set on every call so a recycled row never shows the previous
        // conversation's data.
        tv_2.setText(objects.get(position).getText());
        tv_name.setText(objects.get(position).getName());
        date_tv.setText(objects.get(position).getDate());
        superImageView.setImageUrl(objects.get(position).getImage());





        return rowView;
    }
}
