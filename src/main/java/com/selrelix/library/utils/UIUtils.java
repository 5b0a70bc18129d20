/*
 * Static helpers for Android views: recursive walks over a view tree that set a typeface, scale
 * sizes by the density ratio from Config, or release drawables; geometry helpers that locate and
 * measure views; text helpers that turn marker tokens into style spans; and relative-time labels
 * in English and Hebrew. The tree walks recurse through ViewGroup children. A view tagged
 * IGNORE_FONT or IGNORE_DP_FIX is skipped by the matching walk, and so is its whole subtree. Every
 * member is static and the constructor is private.
 */
package com.selrelix.library.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Build;
import android.text.SpannableStringBuilder;
import android.text.style.CharacterStyle;
import android.text.style.StyleSpan;
import android.text.style.UnderlineSpan;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.selrelix.library.R;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.Density;
import com.selrelix.library.model.DimensionsRect;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import correct.org.apache.commons.lang3.ObjectUtils;
import correct.org.apache.commons.lang3.StringUtils;
import correct.org.apache.commons.lang3.time.DateFormatUtils;
import correct.org.apache.commons.lang3.time.DateUtils;
import correct.org.apache.commons.math3.geometry.euclidean.twod.Vector2D;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public final class UIUtils {

    /**
     * Same values as ViewGroup.LayoutParams MATCH_PARENT and WRAP_CONTENT.
     */
    public static final int MATCH_PARENT = -1;
    public static final int WRAP_CONTENT = -2;

    /**
     * Tag values that make applyCustomFont or fixViewDimensions skip a view and all its children.
     */
    public static final String IGNORE_FONT = "IGNORE_FONT";
    public static final String IGNORE_DP_FIX = "IGNORE_DP_FIX";

    /**
     * Marker pairs that setSpanAutoTokens replaces with bold, italic and underline spans.
     */
    public static final String SPANTOKEN_BOLD = "#B#";
    public static final String SPANTOKEN_ITALIC = "#I#";
    public static final String SPANTOKEN_UNDERLINE = "#U#";

    public static void applyCustomFont(final View v, final Typeface typeface) {
        // The tag is compared exactly, case-sensitive, and a tagged ViewGroup's children are never
        // visited.
        if ((v != null) && ((v.getTag() == null) || !IGNORE_FONT.equals(v.getTag().toString()))) {
            if (v instanceof TextView) {
                ((TextView) v).setTypeface(typeface);
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    UIUtils.applyCustomFont(((ViewGroup) v).getChildAt(i), typeface);
                }
            }
        }
    }

    /**
     * The dialog ignores back presses and outside touches, so the caller must keep the returned
     * Dialog and dismiss it to restore input.
     */
    public static Dialog disableAllTouch(final Activity context) {
        final Dialog d = new Dialog(context, R.style.FloatingTransparent);
        d.setCancelable(false);
        d.setCanceledOnTouchOutside(false);
        d.getWindow().setBackgroundDrawable(null);
        d.show();
        return d;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static void disableHAforView(final View v) {
        // Forces a software layer on API 11 and above; older versions are left unchanged.
        if ((android.os.Build.VERSION.SDK_INT >= 11)) {
            v.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    public static void fixViewDimensions(final View v) {
        // Unlike applyCustomFont, the tag check ignores case. Pull-to-refresh and adapter views
        // are excluded together with their children. Scaling is not idempotent, so each view must
        // pass through here only once.
        if ((v != null) && (v.getLayoutParams() != null) && !StringUtils.equalsIgnoreCase(ObjectUtils.toString(v.getTag()), IGNORE_DP_FIX) &&
                !((v instanceof PullToRefreshBase<?>) || (v instanceof AdapterView<?>) || (v instanceof com.selrelix.library.view.horizontallistview.AdapterView<?>))) {
            if (v.getLayoutParams() instanceof ViewGroup.LayoutParams) {
                final ViewGroup.LayoutParams layoutParams = v.getLayoutParams();
                final float ratio = Config.getDensity().getDifferenceRatio();
                // Only positive sizes are scaled, which leaves MATCH_PARENT and WRAP_CONTENT
                // intact. With a ratio of 1.5, a width of 100 becomes 150.
                if (layoutParams.height > 0) {
                    layoutParams.height = (int) (layoutParams.height * ratio);
                }
                if (layoutParams.width > 0) {
                    layoutParams.width = (int) (layoutParams.width * ratio);
                }
                if (layoutParams instanceof ViewGroup.MarginLayoutParams) {
                    // Margins and padding are truncated by the int cast: a margin of 7 with ratio
                    // 1.5 becomes 10, not 11.
                    int left = (int) (((ViewGroup.MarginLayoutParams) layoutParams).leftMargin * ratio);
                    int top = (int) (((ViewGroup.MarginLayoutParams) layoutParams).topMargin * ratio);
                    int right = (int) (((ViewGroup.MarginLayoutParams) layoutParams).rightMargin * ratio);
                    int bottom = (int) (((ViewGroup.MarginLayoutParams) layoutParams).bottomMargin * ratio);
                    ((ViewGroup.MarginLayoutParams) layoutParams).setMargins(left, top, right, bottom);
                }
                int left = (int) (v.getPaddingLeft() * ratio);
                int top = (int) (v.getPaddingTop() * ratio);
                int right = (int) (v.getPaddingRight() * ratio);
                int bottom = (int) (v.getPaddingBottom() * ratio);
                v.setPadding(left, top, right, bottom);
                try {
                    // Any failure to apply the parameters is printed, and the walk still goes on
                    // to the children.
                    v.setLayoutParams(layoutParams);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            if (v instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                    UIUtils.fixViewDimensions(((ViewGroup) v).getChildAt(i));
                }
            }
        }

    }

    /**
     * Index order matters: getLayoutAttrs reads index 0, which is id.
     */
    private static final int[] androidAttributes = new int[]{android.R.attr.id, android.R.attr.background, android.R.attr.layout_width, android.R.attr.layout_height};
    public static final class LayoutAttrs {

        public int id = 0;
        public int backgroundResId = 0;
        /**
         * WRAP_CONTENT is the default when a size is not read from the attributes.
         */
        public int layoutWidth = WRAP_CONTENT;
        public int layoutHeight = WRAP_CONTENT;
    }

    @SuppressWarnings("ResourceType")
    public static LayoutAttrs getLayoutAttrs(final Context context, final AttributeSet attrs) {
        final LayoutAttrs attributes = new LayoutAttrs();

        final TypedArray ta = context.obtainStyledAttributes(attrs, androidAttributes);

        try {
            // Only the id at index 0 is read; the other fields of the result keep their defaults.
            // A failure leaves the id at 0.
            attributes.id = ta.getResourceId(0, 0);
        } catch (Exception e) {
        }

        // TypedArray must be recycled after reading, and that happens here whether or not the read
        // succeeded.
        ta.recycle();

        return attributes;
    }

    public static View getViewForPosition(final ListView list, final int pos) {
        View view = null;
        // A ListView holds children only for visible rows, so the child index is pos minus the
        // first visible position: with rows 10 to 15 on screen, pos 12 is child 2. Rows off screen
        // give null.
        if (pos < list.getAdapter().getCount()) {
            final int first = list.getFirstVisiblePosition();
            final int last = list.getLastVisiblePosition();
            if ((pos >= first) && (pos <= last)) {
                view = list.getChildAt(pos - first);
            }
        }
        return view;
    }

    public static DimensionsRect getViewLocationOnScreen(final View v) {
        final int[] p = new int[2];
        // Fills p with the absolute x and y of the view's top-left corner on the screen.
        v.getLocationOnScreen(p);
        return new DimensionsRect(new Vector2D(p[0], p[1]), v.getWidth(), v.getHeight());
    }

    public static DimensionsRect getViewMeasures(final View v) {

        final DimensionsRect rect;

        // A laid-out view reports its real size; a view with either size still 0 is measured with
        // UNSPECIFIED specs to get its natural size, which also overwrites its measured size.
        if ((v.getWidth() != 0) && (v.getHeight() != 0)) {
            rect = new DimensionsRect(v.getWidth(), v.getHeight());
        } else {

            v.measure(View.MeasureSpec.UNSPECIFIED, View.MeasureSpec.UNSPECIFIED);

            rect = new DimensionsRect(v.getMeasuredWidth(), v.getMeasuredHeight());
        }

        return rect;
    }

    /*
    Detect if user clicks on a view other than in the given one.
     */
    public static boolean isClickedOutsideOfView(final View v, final MotionEvent event) {
        boolean ans = false;
        if (event != null) {
            // ACTION_OUTSIDE always counts as outside. ACTION_DOWN is checked against the hit
            // rect, which is in the parent's coordinates, so the event's x and y must be in that
            // space. Any other action gives false.
            if (event.getAction() == MotionEvent.ACTION_OUTSIDE) {
                ans = true;
            } else if (event.getAction() == MotionEvent.ACTION_DOWN) {
                int x = (int) event.getX();
                int y = (int) event.getY();
                Rect r = new Rect();
                v.getHitRect(r);
                if (!r.contains(x, y)) {
                    ans = true;
                }
            }
        }
        return ans;
    }

    public static boolean isFullscreen(final Window w) {
        final WindowManager.LayoutParams params = w.getAttributes();
        // True only when the FLAG_FULLSCREEN bit is set in the window's flags.
        return (params.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) == WindowManager.LayoutParams.FLAG_FULLSCREEN;
    }

    /**
     * @param layout the layout to revert
     */
    public static void reverseLayoutDirection(final LinearLayout layout) {
        final List<View> views = new ArrayList<View>();

        for (int i = 0; i < layout.getChildCount(); i++) {
            views.add(layout.getChildAt(i));
        }

        // The views must be detached before being added again, because addView rejects a view that
        // still has a parent. Children A, B, C come back as C, B, A, each keeping its own layout
        // params.
        layout.removeAllViews();

        Collections.reverse(views);
        for (final View view : views) {
            layout.addView(view);
        }

        views.clear();
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB_MR1)
    public static void setAnimationCameraDistance(final View v, final int biggestLength) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR1) {
            // Passes biggestLength plus 1280 to Density.dp: a biggestLength of 720 gives
            // Density.dp(2000). Below API 12 nothing happens.
            v.setCameraDistance(Density.dp(biggestLength + 1280));
        }
    }

    public static void setLayoutDimens(final View v, final int width, final int height) {
        // Width and height are raw pixels or MATCH_PARENT and WRAP_CONTENT. A view with no layout
        // params yet is left unchanged.
        if ((v != null) && (v.getLayoutParams() != null)) {
            final ViewGroup.LayoutParams lp = v.getLayoutParams();
            lp.width = width;
            lp.height = height;
            v.setLayoutParams(lp);
        }
    }

    public static void setMargins(final View v, final int left, final int top, final int right, final int bottom) {
        // Only MarginLayoutParams carry margins; for any other params the call does nothing.
        if ((v != null) && (v.getLayoutParams() != null) && (v.getLayoutParams() instanceof ViewGroup.MarginLayoutParams)) {
            final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) v.getLayoutParams();
            params.leftMargin = left;
            params.topMargin = top;
            params.rightMargin = right;
            params.bottomMargin = bottom;
            v.setLayoutParams(params);
        }
    }

    /**
     * @param text the text to span
     * @return a CharSequence with its tokens removed and replaced with style spans
     */
    public static CharSequence setSpanAutoTokens (final CharSequence text) {
        CharSequence n = text;
        // Each pass handles only the first pair of its token, so "#B#Hi#B# there" becomes "Hi
        // there" with "Hi" bold, and a second bold pair stays as literal text.
        n = setSpanBetweenTokens(n, SPANTOKEN_BOLD, new StyleSpan(Typeface.BOLD));
        n = setSpanBetweenTokens(n, SPANTOKEN_ITALIC, new StyleSpan(Typeface.ITALIC));
        n = setSpanBetweenTokens(n, SPANTOKEN_UNDERLINE, new UnderlineSpan());
        return n;
    }

    /**
     * @param text the text to span
     * @param token what to span by
     * @param cs spans to apply
     * @return text with tokens removed and replaced with spans
     */
    public static CharSequence setSpanBetweenTokens(final CharSequence text, final String token, final CharacterStyle... cs) {
        int tokenLen = token.length();
        // start is the index just after the first token and end is the index of the next token.
        // For "a#B#bc#B#" that is 1 + 3 = 4 and 6, so the span covers "bc".
        int start = text.toString().indexOf(token) + tokenLen;
        int end = text.toString().indexOf(token, start);

        if (start > -1 && end > -1){
            SpannableStringBuilder ssb = new SpannableStringBuilder(text);

            for (CharacterStyle c : cs) {
                ssb.setSpan(c, start, end, 0);
            }

            // The closing token is deleted first so that start is still valid for the second
            // delete. SpannableStringBuilder shifts spans on deletion, so "a#B#bc#B#" ends as
            // "abc" with the span on indices 1 to 3.
            ssb.delete(end, end + tokenLen);
            ssb.delete(start - tokenLen, start);

            return ssb;
        }
        return text;
    }

    public static void setSpanBetweenTokens (final TextView textView, final String token, final CharacterStyle... cs) {
        // A null TextView or empty text leaves the view untouched.
        if (textView != null && !textView.getText().toString().isEmpty()) {
            textView.setText(setSpanBetweenTokens(textView.getText(), token, cs));
        }
    }

    public static String timeAgoInWords (final long date) {
        long difference = System.currentTimeMillis() - date;
        java.util.Calendar cal = DateUtils.toCalendar(new Date(date));
        // Branches are checked in order: a different calendar year gives the full date; otherwise
        // anything older than 7 days (604800000 ms) gives month and day; more than one day of the
        // year back gives the weekday name; any other day gives yesterday; then whole hours or
        // minutes by integer division. Month and weekday names use Locale.US.
        if(cal.get(Calendar.YEAR) != (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))) {
            return "Sent " + DateFormatUtils.format(cal, "MMM dd, yyyy", Locale.US);
        }
        else if (difference > 604800000L) {
            return "Sent " + DateFormatUtils.format(cal, "MMM dd", Locale.US);
        } else if (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR) - cal.get(java.util.Calendar.DAY_OF_YEAR) > 1) {
            return "Sent " + DateFormatUtils.format(cal, "EEEE", Locale.US);
        } else if (java.util.Calendar.getInstance().get(java.util.Calendar.DAY_OF_YEAR) != (cal.get(java.util.Calendar.DAY_OF_YEAR))) {
            return "Sent " + "yesterday";
        } else if (difference > 3600000L) {
            // For example, 9000000 ms gives 2h, and 150000 ms falls through to 2m ago; anything up
            // to one minute is now.
            return "Sent " + difference / 3600000L + "h ago";
        } else if (difference > 60000L) {
            return "Sent " + difference / 60000L + "m ago";
        } else {
            return "Sent " + "now";
        }
    }
    public static String timeAgoInWordsHEB (final long date) {
        // Same branch order and thresholds as timeAgoInWords, but dates are formatted with the iw
        // locale and the fixed labels are Hebrew strings without the Sent prefix.
        java.util.Calendar cal = DateUtils.toCalendar(new Date(date));
        Locale heb = new Locale("iw");
        long difference = System.currentTimeMillis() - date;
            if(cal.get(Calendar.YEAR) != (java.util.Calendar.getInstance().get(java.util.Calendar.YEAR))) {
                return DateFormatUtils.format(cal, "MMM dd, yyyy", heb);
            }
            else if (difference > 604800000L) {
                return DateFormatUtils.format(cal, "MMM dd", heb);
            } else if (java.util.Calendar.getInstance(heb).get(java.util.Calendar.DAY_OF_YEAR) - cal.get(java.util.Calendar.DAY_OF_YEAR) > 1) {
                return DateFormatUtils.format(cal, "EEEE", heb);
            } else if (java.util.Calendar.getInstance(heb).get(java.util.Calendar.DAY_OF_YEAR) != (cal.get(java.util.Calendar.DAY_OF_YEAR))) {
                return "אתמול";
            } else if (difference > 3600000L) {
                return "לפני" + " " + difference / 3600000L + " "+"שעות";
            } else if (difference > 60000L) {
                return "לפני" + " " + difference / 60000L + " "+"דקות";
            } else {
                return "עכשיו";
            }
        }



    /**
     * Releases drawables and callbacks of the view and its children.
     */
    public static void unbind (final View view) {
        if (view != null) {
            // Detaching the drawable callback and unscheduling it stops the drawable from holding
            // on to or animating this view. The background is then cleared, and an ImageView's
            // drawable is detached and removed. Children are unbound recursively, so the whole
            // tree loses its images.
            if (view.getBackground() != null) {
                view.getBackground().setCallback(null);
                view.unscheduleDrawable(view.getBackground());
            }
            view.setBackgroundResource(0);
            if (view instanceof ImageView) {
                if (((ImageView) view).getDrawable() != null) {
                    ((ImageView) view).getDrawable().setCallback(null);
                    ((ImageView) view).setImageDrawable(null);
                }
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    unbind(((ViewGroup) view).getChildAt(i));
                }
            }
        }
    }

    private UIUtils() {
    }
}
