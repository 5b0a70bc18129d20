/*
 * Builds the rows of a chat list, one per ChatItem, and picks one of two row layouts by whether
 * the message is the user's own. A fresh row is inflated, given a font, and has its text, checkbox
 * icon and image area sized from the screen dimensions in App. Its three content views are then
 * cached in a ViewHolder stored as the row's tag. Every call, whether the row is fresh or
 * recycled, shows either the message image (from a URL or a local file) or its text, followed by
 * the formatted date.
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

import classes.ChatItem;

import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;

import java.io.File;
import java.util.List;

public class ChatAdapter extends ArrayAdapter<ChatItem> {

    /**
     * TYPE_ME and TYPE_OTHER are what getItemViewType returns, and the list recycles a row only
     * into a row of the same type, so each layout keeps its own views.
     */
    public final int TYPE_ME = 0;

    public final int TYPE_OTHER = 1;
    View rowView;
    RelativeLayout.LayoutParams layoutParams2;
    LinearLayout.LayoutParams layoutParams;
    private Context context;
    private List<ChatItem> objects;

    public ChatAdapter(Context context, int resource, List<ChatItem> objects) {
        super(context, resource, objects);
        this.context = context;
        this.objects = objects;
    }

    @Override
    public int getViewTypeCount() {
        // The count must be larger than every value getItemViewType returns, which here are only 0
        // and 1.
        return 4;
    }


    @Override
    public int getItemViewType(int position) {
        // isMe() true gives TYPE_ME (0) and false gives TYPE_OTHER (1).
        return objects.get(position).isMe() ? TYPE_ME : TYPE_OTHER;
    }

    @Override
    public int getCount() {

        return objects.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        ChatItem listViewItem = objects.get(position);
        int listViewItemType = getItemViewType(position);

        ViewHolder viewHolder;

        // Sizing and lookups happen only for a new row; a recycled convertView already carries its
        // sizes and its ViewHolder tag, and its view type guarantees the matching layout.
        if (convertView == null) {
            if (listViewItemType == TYPE_ME) {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.row_my_chat, null);

            } else {
                convertView = LayoutInflater.from(getContext()).inflate(
                        R.layout.row_other_chat, null);


            }
            UIUtils.applyCustomFont(convertView.findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(
                    context.getAssets(), "fonts/nickname.otf"));


            TextView textView = (TextView) convertView.findViewById(R.id.chat_tv);
            TextView dateView = (TextView) convertView.findViewById(R.id.date_tv);
            SuperImageView image = (SuperImageView) convertView.findViewById(R.id.chat_image);

            // The checkbox_iv icon is 1.8% of screen width wide and 90% of that tall, with a top
            // margin of 2.1% of screen height; on a 1080x1920 screen that is 19x17 px with a 40 px
            // margin.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth * 0.018),
                    (int) (App.screenWidth * 0.018 * 0.9));
            layoutParams.topMargin = (int) (App.screenHeight * 0.021);
            convertView.findViewById(R.id.checkbox_iv).setLayoutParams(layoutParams);


            // Sizes are in raw pixels, so text scales with the screen: 2.5% of 1920 gives 48 px,
            // and the max width of 65.8% of 1080 gives 710 px.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
            dateView.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.025));
            textView.setMaxWidth((int) (App.screenWidth * 0.658));


            // The local layoutParams is reused for the image area, 31% of width by 23.3% of
            // height, which is 334x447 px at 1080x1920.
            layoutParams = new LinearLayout.LayoutParams(
                    (int) (App.screenWidth * 0.310),
                    (int) (App.screenHeight * 0.233));
             convertView.findViewById(R.id.chat_image).setLayoutParams(layoutParams);


            // The holder lets recycled rows skip findViewById on every bind.
            viewHolder = new ViewHolder(textView, dateView, image);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        // A non-null image path marks an image message. Both branches set both visibilities
        // because a recycled row still shows whatever the previous item left.
        if (listViewItem.getUrlImage() != null) {
            viewHolder.getImage().setVisibility(View.VISIBLE);
            viewHolder.getText().setVisibility(View.GONE);
            // Any path containing "http" is loaded as a URL; any other path is opened as a local
            // File.
            if (listViewItem.getUrlImage().contains("http"))
                viewHolder.getImage().setImageUrl(listViewItem.getUrlImage());
            else viewHolder.getImage().setImageFile(new File(listViewItem.getUrlImage()));

        } else {
            // For text messages, the image view is only hidden and its old picture is not cleared.
            viewHolder.getText().setText(listViewItem.getText());
            viewHolder.getImage().setVisibility(View.GONE);
            viewHolder.getText().setVisibility(View.VISIBLE);
        }

        // The date is filled for both message kinds and passes through App.castDateToDay first.
        viewHolder.getDate().setText(App.castDateToDay(listViewItem.getDate()));

        return convertView;
    }

    /**
     * Holds the text, date and image views of one row, created once per inflated row and read back
     * through getTag.
     */
    public class ViewHolder {
        TextView text;
        TextView date;
        SuperImageView image;

        public TextView getDate() {
            return date;
        }

        public void setDate(TextView date) {
            this.date = date;
        }

        public SuperImageView getImage() {
            return image;
        }

        public void setImage(SuperImageView image) {
            this.image = image;
        }

        public ViewHolder(TextView text, TextView date, SuperImageView image) {
            this.text = text;
            this.date = date;
            this.image = image;
        }

        public TextView getText() {
            return text;
        }

        public void setText(TextView text) {
            this.text = text;
        }
    }
}
