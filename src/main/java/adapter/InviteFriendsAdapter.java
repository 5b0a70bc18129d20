/*
 * Shows a list of users who can be followed, each row with a name, a picture and a follow button,
 * and sends a follow request through WebExecutor when the button or the row is tapped. A subclass
 * supplies loadMore, addProgress and dissmissProgress: getView calls loadMore when rows near the
 * end are bound, and add appends a fetched page and ends paging when a page comes back empty. Each
 * row's follow state is the string from getiFollow. A tap sets it to "true" at once, and the reply
 * either removes the followed user's row or sets the state back to "false".
 */
package adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.InviteFriendsObject;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;
import java.util.List;

import popup.ProfileRankPopupActivity;

import web.SetFollowuUser;

public abstract class InviteFriendsAdapter extends ArrayAdapter<InviteFriendsObject> {

    private Context context;
    private List<InviteFriendsObject> objects;
    LinearLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;
    /**
     * Set once add receives an empty page; while it is true, getView no longer calls loadMore.
     */
    private boolean isFinish = false;
    /**
     * Holds the row of the latest getView call; each call overwrites it before using it.
     */
    View rowView;
    String from;

    public InviteFriendsAdapter(Context context, int resource, List<InviteFriendsObject> objects, String from ) {
        super(context, resource, objects);

        this.context = context;
        this.objects = objects;
        this.from = from;
    }

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean isFinish) {
        this.isFinish = isFinish;
    }

    /**
     * Appends a fetched page to the shared list and asks the activity to refresh on the UI thread,
     * so the context must be a BaseActivity or the cast fails. An empty page adds nothing and ends
     * paging.
     */
    public void add(ArrayList<InviteFriendsObject> result) {

        if (result.size() == 0)
            isFinish = true;

        objects.addAll(result);
        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        });
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        rowView = convertView;
        // Sizes and fonts are applied only when a new row is inflated, and a recycled row keeps
        // them. Listeners, text and colors below are set on every bind because the row may now
        // show a different user. On a 1920 px tall screen the row is 251 px high (1920 × 0.1311 =
        // 251.7).
        if (rowView == null) {

            rowView = LayoutInflater.from(context).inflate(R.layout.row_invite_friends, null);

            rowView.findViewById(R.id.warp_all).setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) ((double) App.screenHeight * 0.1311)));
            ((TextView) rowView.findViewById(R.id.text)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) App.screenHeight * 0.024));
            ((TextView) rowView.findViewById(R.id.text)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));
            layoutParams = new LinearLayout.LayoutParams((int) ((double) App.screenWidth * 0.6155), LinearLayout.LayoutParams.MATCH_PARENT);
            ((TextView) rowView.findViewById(R.id.text)).setLayoutParams(layoutParams);
            ImageView follow_icon = (ImageView) rowView.findViewById(R.id.follow_icon);

            // The follow icon is square at 0.1101 of screen width, with its top and bottom margins
            // taken from screen height.
            layoutParams = new LinearLayout.LayoutParams((int) ((double) App.screenWidth * 0.1101), (int) ((double) App.screenWidth * 0.1101));
            layoutParams.setMargins(0, (int) ((double) App.screenHeight * 0.0316), 0, (int) ((double) App.screenHeight * 0.005));
            follow_icon.setLayoutParams(layoutParams);
            ((TextView) rowView.findViewById(R.id.invite_txt)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) ((double) App.screenHeight * 0.019));
            ((TextView) rowView.findViewById(R.id.invite_txt)).setTypeface(Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));
            ((TextView) rowView.findViewById(R.id.invite_txt)).setText(context.getString(R.string.follow));
            // warp_img is slightly larger than the picture inside it (0.1416 against 0.138 of
            // screen width), and the picture is centered in it.
            layoutParams = new LinearLayout.LayoutParams((int) ((double) App.screenWidth * 0.1416), (int) ((double) App.screenWidth * 0.1416));
            layoutParams.setMargins((int) ((double) App.screenWidth * 0.0388), 0, (int) ((double) App.screenWidth * 0.0388), 0);
            layoutParams.gravity = Gravity.CENTER_VERTICAL;
            rowView.findViewById(R.id.warp_img).setLayoutParams(layoutParams);
            SuperImageView img = (SuperImageView) rowView.findViewById(R.id.img);
            layoutParams2 = new RelativeLayout.LayoutParams((int) ((double) App.screenWidth * 0.138), (int) ((double) App.screenWidth * 0.138));
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            img.setLayoutParams(layoutParams2);

        }
        // Looked up again because the local from the inflate branch is out of scope here, and a
        // recycled row skips that branch.
        ImageView follow_icon = (ImageView) rowView.findViewById(R.id.follow_icon);
        // position is fixed when the row is bound; a listener set on a recycled row is replaced at
        // its next bind.
        follow_icon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                try {
                    // A request is sent only when the state is not "true". The state is set to
                    // "true" right after execute, before any reply, so the row turns green at
                    // once; a refused or failed follow turns it back to "false".
                    if (!objects.get(position).getiFollow().equals("true"))
                    {
                        // friend holds the object itself, so the callbacks update this user even
                        // if rows are removed and positions shift before the reply arrives.
                        final InviteFriendsObject friend = objects.get(position);
                        // addProgress is called before the request is built; both callbacks end in
                        // dissmissProgress, posted here through the activity's UI thread.
                        addProgress();
                        new WebExecutor((SuperActivity) context, new SetFollowuUser(friend.getUserID()), new OnComplete<String>() {
                            @Override
                            public void complete(String arg0) {
                                // The reply is the followed user's ID, and the first row with that
                                // ID is removed. An empty reply is a refused follow.
                                if (!arg0.isEmpty()){
                                    // Only the first row with a matching ID is removed, and the
                                    // loop stops right after the removal so it does not keep
                                    // iterating the list it just changed.
                                    for (InviteFriendsObject object : objects)
                                    {
                                        if (object.getUserID().equals(arg0))
                                        {
                                            objects.remove(object);
                                            break;
                                        }
                                    }
                                } else {
                                    friend.setiFollow("false");
                                }
                                notifyDataSetChanged();

                                ((BaseActivity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissmissProgress();
                                    }
                                });

                            }
                        }).showProgress(false).onError(new OnError() {
                            @Override
                            public void error(String arg0) {
                                friend.setiFollow("false");
                                notifyDataSetChanged();
                                ((BaseActivity)context).runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        dissmissProgress();
                                    }
                                });
                            }

                        }).execute();
                        objects.get(position).setiFollow("true");
                        notifyDataSetChanged();
                    }
                } catch (Exception e) {
                    // Any exception while handling the tap, such as a position past the end after
                    // a removal, is printed and the tap does nothing more.
                    e.printStackTrace();
                }
            }
        });
        // The name text depends on the state: a followed user reads "YOU AND <name> ARE NOW
        // FRIENDS", and any other state shows the plain name.
        TextView textView = ((TextView) rowView.findViewById(R.id.text));
        if (objects.get(position).getiFollow().equals("true")) {
            textView.setText("YOU AND "+objects.get(position).getUserFullName()+ " ARE NOW FRIENDS");
            rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#b5e800"));
            follow_icon.setBackground(context.getResources().getDrawable(R.drawable.add_friend_ok));
        } else {
            textView.setText(objects.get(position).getUserFullName());
            rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#FFCF10"));
            follow_icon.setBackgroundResource(R.drawable.add_button);
        }

        SuperImageView img = (SuperImageView) rowView.findViewById(R.id.img);
        // The picture is loaded from the user's image URL on every bind, since a recycled row may
        // have held another user.
        img.setImageUrl(objects.get(position).getImageFile());
        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // The check covers a list that shrank after the row was bound; in that case the
                // tap only refreshes the list, so rows are bound again with current positions.
                if (objects != null && objects.size() != 0 && objects.size() > position) {
                    // Opens the profile popup with the tapped user's world level, image, full name
                    // and userNanas value; overridePendingTransition(0, 0) together with the
                    // no-animation flag shows it without a transition.
                    context.startActivity(new Intent(context, ProfileRankPopupActivity.class).
                            putExtra("userWorldLevel", objects.get(position).getUserWorldLevel()).
                            putExtra("ImageFile", objects.get(position).getImageFile()).
                            putExtra("userFullName", objects.get(position).getUserFullName()).
                            putExtra("userNanas", objects.get(position).getUserNanas()).
                            addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));

                    ((BaseActivity) context).overridePendingTransition(0, 0);
                } else {
                    notifyDataSetChanged();
                }
            }
        });

        // This block sets the background and icon again after the block above, so its color and
        // the add_friend_ok or add_button resource are what the row finally shows.
        if (objects.get(position).getiFollow().equals("true")) {
            rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#B5E802"));
            follow_icon.setBackgroundResource(R.drawable.add_friend_ok);
        } else {
            rowView.findViewById(R.id.warp_all).setBackgroundColor(Color.parseColor("#FFCF10"));
            follow_icon.setBackgroundResource(R.drawable.add_button);
        }

        // Paging starts once a bound row is among the last five and the list holds more than five
        // rows: with 20 rows, positions 15 to 19 qualify, since 15 > 14. loadMore is called on
        // each such bind until add gets an empty page.
        if (position > objects.size() - 6 && !isFinish && objects.size() > 5)
            loadMore();


        // Tapping anywhere on the row also follows, but it sends a request only when the state is
        // exactly "false", whereas the icon sends one for any state other than "true".
        rowView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                if (objects != null && objects.size() != 0 && objects.size() > position) {
                    if (objects.get(position).getiFollow().equals("false")) {
                        final InviteFriendsObject friend = objects.get(position);
                        addProgress();
                        new WebExecutor((SuperActivity) context, new SetFollowuUser(friend.getUserID()), new OnComplete<String>() {
                            @Override
                            public void complete(String arg0) {
                                if (!arg0.isEmpty()) {
                                    for (InviteFriendsObject object : objects) {
                                        if (object.getUserID().equals(arg0)) {
                                            objects.remove(object);
                                            break;
                                        }
                                    }
                                } else {
                                    friend.setiFollow("false");
                                }

                                dissmissProgress();
                                notifyDataSetChanged();
                            }
                        }).showProgress(false).onError(new OnError() {
                            @Override
                            public void error(String arg0) {

                                friend.setiFollow("false");
                                notifyDataSetChanged();
                                dissmissProgress();

                            }
                        }).execute();
                    }
                    try
                    {
                        // The state becomes "true" whether or not a request was sent; a refused
                        // or failed request turns it back to "false". Any exception from this is
                        // ignored.
                        objects.get(position).setiFollow("true");
                        notifyDataSetChanged();
                    }
                    catch (Exception e)
                    {
                    }
                } else {
                    // A position past the end of the list only triggers a refresh.
                    notifyDataSetChanged();
                }
            }
        });
        return rowView;

    }

    /**
     * Called from getView while rows near the end are bound and isFinish is false; add ends these
     * calls by setting isFinish when it gets an empty page.
     */
    public abstract void loadMore();

    /**
     * Called just before each follow request is built and executed.
     */
    public abstract void addProgress();

    /**
     * Called once a follow request completes or fails.
     */
    public abstract void dissmissProgress();
}
