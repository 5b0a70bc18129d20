/*
 * Shows reward tasks as rows, each with a headline, a text, a progress bar of quantity against
 * fromQuantity, a reward count and a collect button that appears once the target is reached. Row
 * sizes come from App.screenWidth and App.screenHeight and are applied once per inflated view.
 * Collecting sends SetRubiesReward through WebExecutor together with a FirebaseAnalytics instance.
 * The row's enabled flag is cleared while the request runs, and on success the subclass's
 * reloadData is called and the flag is restored a second later. ResizeWidthAnimation animates a
 * view's width between two pixel values.
 */
package adapter;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Handler;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.GetRubiesObject;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.R;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.List;

import web.SetRubiesReward;

/**
 * Subclasses implement reloadData. The context must be a SuperActivity, because the collect
 * handler casts it.
 */
public abstract class GetRubiesAdapter extends ArrayAdapter<GetRubiesObject> {

    /**
     * This is the same list handed to the superclass, and getCount reads its size.
     */
    private List<GetRubiesObject> objects;
    private Context context;
    View rowView;
    LinearLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;
    String from;


    public GetRubiesAdapter(Context context, int textViewResourceId, List<GetRubiesObject> objects, String from) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        this.from = from;
    }


    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        rowView = convertView;
        // Sizes, margins and fonts are set only on fresh inflation, and recycled rows keep them.
        if (rowView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            rowView = layoutInflater.inflate(R.layout.row_get_rubies, null);

            RelativeLayout.LayoutParams Params;
            // Row height is 10.625% of the screen height. For example, a screenHeight of 1920
            // gives 204 px.
            Params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.10625));
            rowView.findViewById(R.id.ll_main).setLayoutParams(Params);

            UIUtils.applyCustomFont(rowView.findViewById(R.id.ll_main), Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));

            // This local variable hides the layoutParams field, so the field is not touched here.
            LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.445), LinearLayout.LayoutParams.WRAP_CONTENT);
            layoutParams.leftMargin = (int) (App.screenWidth * 0.0253);
            layoutParams.rightMargin = (int) (App.screenWidth * 0.1453);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            rowView.findViewById(R.id.ll_text).setLayoutParams(layoutParams);

            TextView tv_1 = (TextView) rowView.findViewById(R.id.tv_1);
            tv_1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.023));

            TextView tv_2 = (TextView) rowView.findViewById(R.id.tv_2);
            tv_2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.018));

            TextView tv_progress = (TextView) rowView.findViewById(R.id.tv_progress);
            tv_progress.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
            tv_progress.setPadding(0, 0, 0, (int) (App.screenHeight * 0.03));

            TextView reward_tv = (TextView) rowView.findViewById(R.id.reward_tv);
            reward_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));

            TextView reward_num_tv = (TextView) rowView.findViewById(R.id.reward_num_tv);
            reward_num_tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));

            TextView collect_btn = (TextView) rowView.findViewById(R.id.collect_btn);
            collect_btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.018));
            collect_btn.setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));
            // The progress track is twice as wide as the fill image, and both are 14.4% as tall as
            // the fill width. With a screenWidth of 1080, the track is 524 px wide, the fill 262
            // px, and both 37 px tall.
            Params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.243 * 2), (int) (App.screenWidth * 0.243 * 0.144));
            Params.topMargin = (int) (App.screenHeight * 0.0556);
            Params.leftMargin = (int) (App.screenWidth * 0.257);
            rowView.findViewById(R.id.progress_rl).setLayoutParams(Params);

            Params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.243), (int) (App.screenWidth * 0.243 * 0.144));
            rowView.findViewById(R.id.fill_progress_iv).setLayoutParams(Params);

            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.082), (int) (App.screenWidth * 0.082 * 0.876));
            layoutParams.leftMargin = (int) (App.screenWidth * 0.00655);
            rowView.findViewById(R.id.rubi_iv).setLayoutParams(layoutParams);

            RelativeLayout.LayoutParams layoutParams2;
            layoutParams2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.2611), (int) (App.screenWidth * 0.2611 * 0.223));
            layoutParams2.addRule(RelativeLayout.CENTER_HORIZONTAL);
            layoutParams2.topMargin = (int) (App.screenHeight * 0.09);
            rowView.findViewById(R.id.collect_btn).setLayoutParams(layoutParams2);

            // The XML params are reused and only the left margin changes. The cast requires
            // reward_ll's parent to be a LinearLayout.
            layoutParams = (LinearLayout.LayoutParams) rowView.findViewById(R.id.reward_ll).getLayoutParams();
            layoutParams.leftMargin = (int) (App.screenWidth * 0.139);
            rowView.findViewById(R.id.reward_ll).setLayoutParams(layoutParams);
        }

        TextView tv_1 = (TextView) rowView.findViewById(R.id.tv_1);
        TextView tv_2 = (TextView) rowView.findViewById(R.id.tv_2);
        TextView tv_progress = (TextView) rowView.findViewById(R.id.tv_progress);
        TextView reward_num_tv = (TextView) rowView.findViewById(R.id.reward_num_tv);
        ImageView fill_progress_iv = (ImageView) rowView.findViewById(R.id.fill_progress_iv);

        // Both counts are stored as Strings. Text that is not a number throws
        // NumberFormatException here.
        Long quantity = Long.parseLong(objects.get(position).getQuantity());
        Long fromquantity = Long.parseLong(objects.get(position).getFromQuantity());

        // The fraction is capped at 1. With quantity 3 and fromQuantity 4 it is 0.75, and at a
        // width of 1080 the fill is moved to about 196.8 px. A fromQuantity of 0 gives 0f / 0f,
        // which is NaN.
        float fillImPrecent = ((float) Math.min(quantity, fromquantity) / (float) fromquantity);
        float fillProgressWidth = App.screenWidth * 0.243F;
        fill_progress_iv.setX(fillProgressWidth * fillImPrecent);
        // The label shows the capped count, so a quantity of 6 against a target of 4 reads "4/4".
        tv_progress.setText((String.valueOf(Math.min(quantity, fromquantity)) + "/" + String.valueOf(fromquantity)));
        // The collect button and the full-box background appear only when quantity has reached
        // fromQuantity.
        rowView.findViewById(R.id.collect_btn).setVisibility(quantity >= fromquantity ? View.VISIBLE : View.INVISIBLE);
        rowView.findViewById(R.id.ll_main).setBackgroundResource(quantity >= fromquantity ? R.drawable.achivment_full_rubis_list_box_2 : R.drawable.achivment_collect_rubis_list_box_2);
        tv_1.setText(objects.get(position).getHeadline());
        tv_2.setText(objects.get(position).getText());
        reward_num_tv.setText(objects.get(position).getReward());

        rowView.findViewById(R.id.collect_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The object's enabled flag blocks repeated taps: it is cleared before the request
                // and set again on failure, on error, or one second after a success.
                if (objects.get(position).isEnabled()) {
                    objects.get(position).setEnabled(false);
                    notifyDataSetChanged();

                    new WebExecutor((SuperActivity) context, new SetRubiesReward(objects.get(position).getType(), FirebaseAnalytics.getInstance(context)), new OnComplete<Boolean>() {
                        @Override
                        public void complete(Boolean result) {

                            if (result) {
                                // The reward String and the row position go to the subclass. A
                                // Handler made on the thread running complete re-enables the row
                                // after 1000 ms. The try block catches the case where the position
                                // no longer exists by then.
                                reloadData(objects.get(position).getReward(), position);
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            objects.get(position).setEnabled(true);
                                            notifyDataSetChanged();
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }, 1000);
                            } else {
                                // A false result re-enables the row straight away so the user can
                                // try again.
                                objects.get(position).setEnabled(true);
                                notifyDataSetChanged();
                            }

                        }
                    }).showProgress(false).onError(new OnError() {
                        @Override
                        public void error(String message) {
                            objects.get(position).setEnabled(true);
                            notifyDataSetChanged();
                        }
                    }).execute();

                }

            }
        });
        return rowView;
    }

    /**
     * Receives the row's reward text and its position after a successful collect.
     */
    public abstract void reloadData(String r, int position);

    /**
     * Width changes in a straight line from the start width to the target. For example, from 100
     * to 300 at interpolatedTime 0.5 gives 100 + (int)(200 * 0.5) = 200.
     */
    public class ResizeWidthAnimation extends Animation {
        private int mWidth;
        private int mStartWidth;
        private View mView;

        public ResizeWidthAnimation(View v, int width) {
            mView = v;
            mWidth = width;
            // The start width is read here, not when the animation starts, so a view that has not
            // yet been laid out starts from 0.
            mStartWidth = v.getWidth();
        }

        @Override
        protected void applyTransformation(float interpolatedTime, Transformation t) {
            int newWidth = mStartWidth + (int) ((mWidth - mStartWidth) * interpolatedTime);
            // The layout width is changed on each frame and requestLayout makes the parent measure
            // the view again.
            mView.getLayoutParams().width = newWidth;
            mView.requestLayout();
        }

        @Override
        public void initialize(int width, int height, int parentWidth, int parentHeight) {
            super.initialize(width, height, parentWidth, parentHeight);
        }

        @Override
        public boolean willChangeBounds() {
            return true;
        }
    }

}
