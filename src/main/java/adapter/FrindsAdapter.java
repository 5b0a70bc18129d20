/*
 * Turns a growing list of FriendsObject rows into list rows, each with a name, an avatar, chat,
 * trade and gift buttons and a follow toggle, all sized as fractions of App.screenWidth and
 * App.screenHeight. getView inflates a row or reuses one, asks the subclass for the next page
 * through loadMore when the user nears the end, and sets each button's look and listener from the
 * row's follow flags. The follow toggle changes the flag at once, sends SetFollowuUser or
 * SetUnFollowUser through WebExecutor, and corrects the flag in the complete or error callback.
 * The objects list is the one passed to the ArrayAdapter superclass, so appending pages and
 * removing unfollowed rows change what the superclass holds as well.
 */
package adapter;

import activity.NanasGridActivity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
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

import classes.FriendsObject;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.OnError;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.SuperImageView;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;

import java.util.ArrayList;
import java.util.List;

import popup.ProfileRankPopupActivity;

import web.SetFollowuUser;
import web.SetUnFollowUser;

/**
 * Subclasses must supply the five callbacks at the bottom. The context must be both a BaseActivity
 * and a SuperActivity, because the code casts it to each.
 */
public abstract class FrindsAdapter extends ArrayAdapter<FriendsObject> {

    /**
     * This is the list that is drawn. getCount reads its size directly, and add and the unfollow
     * callback change it in place.
     */
    private List<FriendsObject> objects;
    private Context context;
    /**
     * These are scratch fields that every getView call overwrites, so between calls they hold only
     * the last row built.
     */
    View rowView;
    LinearLayout.LayoutParams layoutParams;
    RelativeLayout.LayoutParams layoutParams2;
    /**
     * When true, a successful unfollow removes the row from the list. When false, the row stays
     * and only its flag changes. It is unboxed in the unfollow callback, so it must not be null by
     * then.
     */
    Boolean isFolowing;

    public FrindsAdapter(Context context, int textViewResourceId, List<FriendsObject> objects, Boolean isFolowing) {
        super(context, textViewResourceId, objects);
        this.context = context;
        this.objects = objects;
        this.isFolowing = isFolowing;
    }

    /**
     * Becomes true once a page arrives empty, and after that getView stops calling loadMore.
     * setFinish lets a caller clear it before loading again.
     */
    private boolean isFinish = false;

    public boolean isFinish() {
        return isFinish;
    }

    public void setFinish(boolean finish) {
        isFinish = finish;
    }

    /**
     * Appends one page of results. An empty page marks the end of paging, but the list is still
     * refreshed.
     */
    public void add(ArrayList<FriendsObject> result) {

        if (result.size() == 0)
            isFinish = true;

        this.objects.addAll(result);

        ((BaseActivity) context).runOnUiThread(new Runnable() {
            @Override
            public void run() {
                FrindsAdapter.this.notifyDataSetChanged();
            }
        });
    }

    public Boolean getIsFolowing() {
        return isFolowing;
    }

    public void setIsFolowing(Boolean isFolowing) {
        this.isFolowing = isFolowing;
    }

    @Override
    public int getCount() {
        return objects.size();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled row already has its sizes and fonts, so the block below runs only for freshly
        // inflated views.
        rowView = convertView;
        if (rowView == null) {
            LayoutInflater layoutInflater = LayoutInflater.from(context);
            // The row is inflated with no parent, so the XML root's layout size is not used.
            // Explicit LayoutParams are set below instead.
            rowView = layoutInflater.inflate(R.layout.row_friends, null);
            UIUtils.applyCustomFont(rowView.findViewById(com.selrelix.library.R.id.warp_all), Typeface.createFromAsset(context.getAssets(), "fonts/nickname.otf"));
            View warp_all = rowView.findViewById(com.selrelix.library.R.id.warp_all);
            // The row height is a fixed share of the screen height. For example, a screenHeight of
            // 1920 gives (int)(1920 * 0.1311) = 251 px.
            warp_all.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.1311)));

            TextView name = (TextView) rowView.findViewById(R.id.name);
            name.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));

            View warp_profil = rowView.findViewById(R.id.warp_profil);
            // Each view except warp1 to warp4 gets a new LayoutParams object, even though it is
            // stored in the same field, so changing one view's params later does not move the
            // others.
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.2325), LinearLayout.LayoutParams.MATCH_PARENT);
            warp_profil.setLayoutParams(layoutParams);

            View warp_img = rowView.findViewById(R.id.warp_img);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1416),
                    (int) (App.screenWidth * 0.1416));
            layoutParams.setMargins(0, (int) (App.screenHeight * 0.0153), 0, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            warp_img.setLayoutParams(layoutParams);

            SuperImageView img = (SuperImageView) rowView.findViewById(R.id.img);
            // The avatar is slightly smaller than its square frame and centred inside it. With a
            // screenWidth of 1080, the frame is 152 px and the image 149 px.
            layoutParams2 = new RelativeLayout.LayoutParams(
                    (int) (App.screenWidth * 0.138), (int) (App.screenWidth * 0.138));
            layoutParams2.addRule(RelativeLayout.CENTER_IN_PARENT);
            img.setLayoutParams(layoutParams2);

            ImageView chat_img = (ImageView) rowView.findViewById(R.id.chat_img);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1092),
                    (int) (App.screenWidth * 0.1092));
            layoutParams.setMargins(0, (int) (App.screenHeight * 0.0338), 0, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            chat_img.setLayoutParams(layoutParams);

            ImageView trade_img = (ImageView) rowView.findViewById(R.id.trade_img);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1092),
                    (int) (App.screenWidth * 0.1092));
            layoutParams.setMargins(0, (int) (App.screenHeight * 0.0338), 0, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            trade_img.setLayoutParams(layoutParams);

            ImageView location_img = (ImageView) rowView.findViewById(R.id.location_img);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1092),
                    (int) (App.screenWidth * 0.1092));
            layoutParams.setMargins(0, (int) (App.screenHeight * 0.0338), 0, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            location_img.setLayoutParams(layoutParams);

            ImageView follow_img = (ImageView) rowView.findViewById(R.id.follow_img);
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1092),
                    (int) (App.screenWidth * 0.1092));
            layoutParams.setMargins(0, (int) (App.screenHeight * 0.0338), 0, 0);
            layoutParams.gravity = Gravity.CENTER_HORIZONTAL;
            follow_img.setLayoutParams(layoutParams);

            // warp1 to warp4 share this one LayoutParams instance, so changing it later would
            // resize all four columns together.
            layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.1937), LinearLayout.LayoutParams.MATCH_PARENT);
            rowView.findViewById(R.id.warp1).setLayoutParams(layoutParams);
            rowView.findViewById(R.id.warp2).setLayoutParams(layoutParams);
            rowView.findViewById(R.id.warp3).setLayoutParams(layoutParams);
            rowView.findViewById(R.id.warp4).setLayoutParams(layoutParams);

            TextView txt1 = (TextView) rowView.findViewById(R.id.txt1);
            txt1.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
            TextView txt2 = (TextView) rowView.findViewById(R.id.txt2);
            txt2.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
            TextView txt3 = (TextView) rowView.findViewById(R.id.txt3);
            txt3.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
            TextView txt4 = (TextView) rowView.findViewById(R.id.txt4);
            txt4.setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));

        }


        // Paging starts within the last five positions. With 20 items, positions 15 to 19 satisfy
        // position > 14. Lists of five or fewer never page. The call happens on every bind of
        // those positions, not once per page.
        if (position > objects.size() - 6 && !isFinish && objects.size() > 5) {
            loadMore();
        }

        // The listeners are set on every bind because rows are recycled. Each listener captures
        // the final position of this bind and reads objects.get(position) when the click happens.
        final ImageView follow_img = (ImageView) rowView.findViewById(R.id.follow_img);

        rowView.findViewById(R.id.chat_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openMojis(objects.get(position));
            }
        });

        rowView.findViewById(R.id.trade_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showComingSoonAlert();
            }
        });

        // Opens NanasGridActivity for a result with the row's UserID and the App.SURPRPRISE_INTENT
        // request code. The button is disabled unless both users follow each other.
        rowView.findViewById(R.id.location_img).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((BaseActivity) context).startActivityForResult(new Intent(context, NanasGridActivity.class)
                        .putExtra("UserID", objects.get(position).getUserID()), App.SURPRPRISE_INTENT);
            }
        });


        ((TextView) rowView.findViewById(R.id.txt4))
                .setText(R.string.follow);
        // The row is reset to the "follow" text and button first, because a recycled view may
        // still show another user's "unfollow" state.
        follow_img
                .setBackground(context.getResources().getDrawable(R.drawable.add_button));

        // The flags are Strings compared with "true" and "false". Only a mutual follow turns on
        // the chat, trade and gift buttons with their "on" drawables.
        if (objects.get(position).getFollowingOnMe().equals("true") && objects.get(position).getiFollow().equals("true")) {
            ((TextView) rowView.findViewById(R.id.txt4))
                    .setText(R.string.unfollow);
            follow_img
                    .setBackground(context.getResources().getDrawable(R.drawable.unfollow_button));
            rowView.findViewById(R.id.chat_img).setEnabled(true);
            rowView.findViewById(R.id.trade_img).setEnabled(true);
            rowView.findViewById(R.id.location_img).setEnabled(true);
            rowView.findViewById(R.id.chat_img).setBackgroundResource(R.drawable.send_amoji);
            rowView.findViewById(R.id.location_img).setBackgroundResource(R.drawable.send_gift);
            rowView.findViewById(R.id.trade_img).setBackgroundResource(R.drawable.trade_button_on);
        } else {
            if (objects.get(position).getFollowingOnMe().equals("false") && objects.get(position).getiFollow().equals("true")) {
                ((TextView) rowView.findViewById(R.id.txt4))
                        .setText(R.string.unfollow);

                follow_img
                        .setBackgroundResource(R.drawable.unfollow_button);

            }
            // Every case that is not a mutual follow, including any flag value other than "true"
            // or "false", shows the "off" drawables and disables the three buttons.
            rowView.findViewById(R.id.chat_img).setBackgroundResource(R.drawable.send_amoji_off);
            rowView.findViewById(R.id.location_img).setBackgroundResource(R.drawable.send_gift_off);
            rowView.findViewById(R.id.trade_img).setBackgroundResource(R.drawable.trade_button_off);
            rowView.findViewById(R.id.chat_img).setEnabled(false);
            rowView.findViewById(R.id.trade_img).setEnabled(false);
            rowView.findViewById(R.id.location_img).setEnabled(false);
        }

        follow_img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // This guards against a list that has shrunk since the bind, for example after an
                // unfollow removed a row. A stale position only redraws the list.
                if (objects.size() != 0 && objects.size() > position) {
                    final FriendsObject friend = objects.get(position);
                    // Unfollowing asks for confirmation first, while following is sent straight
                    // away in the else branch.
                    if (friend.getiFollow().equals("true")) {
                        new AlertDialog.Builder(context)
                                .setTitle("Hi ..")
                                .setMessage("Are you sure you want unfollow?")
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The subclass shows progress before the request and hides
                                        // it in both complete and error with false, which marks an
                                        // unfollow.
                                        addProgress();
                                        new WebExecutor((SuperActivity) context, new SetUnFollowUser(friend.getUserID()), new OnComplete<Boolean>() {
                                            @Override
                                            public void complete(Boolean result) {
                                                // If the unfollow succeeds in following-list mode,
                                                // the row is removed. If it succeeds in the other
                                                // mode, the "false" set below stays. If it fails,
                                                // the flag is put back to "true".
                                                if (result && isFolowing) {
                                                    // Found again by its user, as the list may
                                                    // have been reloaded since the tap.
                                                    for (FriendsObject row : objects)
                                                        if (row.getUserID().equals(friend.getUserID())) {
                                                            // The break is required because removing during a
                                                            // for-each loop would make the next iteration throw
                                                            // ConcurrentModificationException.
                                                            objects.remove(row);
                                                            break;
                                                        }
                                                } else if (!result) {
                                                    friend.setiFollow("true");
                                                }
                                                // After a removal that empties the list, the
                                                // subclass is told through noObjects before the list
                                                // is redrawn.
                                                if (objects.size() == 0)
                                                    noObjects();
                                                notifyDataSetChanged();
                                                dissmissProgress(false);
                                            }
                                        }).showProgress(false).onError(new OnError() {
                                            @Override
                                            public void error(String message) {
                                                // A network error puts back the following state,
                                                // which undoes the optimistic "false".
                                                friend.setiFollow("true");
                                                notifyDataSetChanged();
                                                dissmissProgress(false);
                                            }
                                        }).execute();
                                        // Once execute() returns, the row is marked not-following
                                        // and redrawn, so it shows "follow" while the result is
                                        // pending.
                                        friend.setiFollow("false");
                                        notifyDataSetChanged();
                                    }
                                })
                                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int which) {

                                    }
                                })
                                .show();

                    } else {
                        // The follow path flips the flag before sending, so the row shows
                        // "unfollow" at once. complete or error then confirms or reverts it.
                        friend.setiFollow("true");
                        notifyDataSetChanged();
                        addProgress();
                        new WebExecutor((SuperActivity) context, new SetFollowuUser(friend.getUserID()), new OnComplete<String>() {
                            @Override
                            public void complete(String result) {
                                // Success is judged only by a non-empty response string. An empty
                                // string reverts the row to not-following.
                                if (!result.isEmpty()) {
                                    friend.setiFollow("true");
                                } else {
                                    friend.setiFollow("false");
                                }
                                notifyDataSetChanged();
                                // Passing true tells the subclass that a follow, not an unfollow,
                                // has finished.
                                dissmissProgress(true);
                            }
                        }).showProgress(false).onError(new OnError() {
                            @Override
                            public void error(String message) {
                                friend.setiFollow("false");
                                notifyDataSetChanged();
                                dissmissProgress(true);
                            }
                        }).execute();
                    }
                } else {
                    notifyDataSetChanged();
                }
            }
        });

        TextView name = (TextView) rowView.findViewById(R.id.name);
        name.setText(objects.get(position).getUserFullName());

        // Names longer than 10 characters get a left padding of 1% of screenWidth, for example 10
        // px at a width of 1080.
        if (objects.get(position).getUserFullName().length() > 10)
            name.setPadding((int) (App.screenWidth * 0.01), 0, 0, 0);

        SuperImageView img = (SuperImageView) rowView.findViewById(R.id.img);
        img.setImageUrl(objects.get(position).getImageFile());

        img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The level, image, name and Nanas count are passed as extras to the profile
                // popup. FLAG_ACTIVITY_NO_ANIMATION and overridePendingTransition(0, 0) both
                // suppress the transition. Any exception is caught and dropped, so a failing tap
                // does nothing.
                try {
                    context.startActivity(
                           new Intent(context, ProfileRankPopupActivity.class).putExtra("userWorldLevel", objects.get(position).getUserWorldLevel())
                                    .putExtra("ImageFile", objects.get(position).getImageFile())
                                    .putExtra("userFullName", objects.get(position).getUserFullName())
                                    .putExtra("userNanas", objects.get(position).getUserNanas()).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                    );
                    ((BaseActivity) context).overridePendingTransition(0, 0);
                }catch (Exception e){}
            }
        });
        return rowView;
    }

    /**
     * This is protected so a subclass can replace it. The trade button calls it, and the dialog's
     * yes button only dismisses it.
     */
    protected void showComingSoonAlert() {
        new AlertDialog.Builder(context)
                .setTitle("Hi ..")
                .setMessage("We are coming sooon:)")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();
    }

    /**
     * Called just before a follow or unfollow request is sent.
     */
    public abstract void addProgress();

    /**
     * Receives true after a follow request ends and false after an unfollow request ends, on
     * success and on error alike.
     */
    public abstract void dissmissProgress(boolean isFollowing);

    /**
     * Receives the row's FriendsObject when its chat button is tapped, which is possible only for
     * mutual follows.
     */
    public abstract void openMojis(FriendsObject friend);

    /**
     * Called from getView near the end of the list. An empty page passed to add is what sets
     * isFinish and stops further calls.
     */
    public abstract void loadMore();


    /**
     * Called when a successful unfollow in following-list mode leaves the list empty.
     */
    public abstract void noObjects();
}
