/*
 * Animation that sets a view's layout height on every frame and asks for a relayout so the new
 * height shows.
 */
package utils;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Animates a view's height from startHeight by addHeight (negative to shrink).
 */
public class ResizeAnimation extends Animation {
    private final View view;
    private final int addHeight;
    private final int startHeight;

    public ResizeAnimation(View view, int addHeight, int startHeight) {
        this.view = view;
        this.addHeight = addHeight;
        this.startHeight = startHeight;
    }

    @Override
    protected void applyTransformation(float interpolatedTime, Transformation t) {
        // E.g. start 200, add -150: halfway the height is 125, at the end 50; the cast drops
        // fractions.
        view.getLayoutParams().height = (int) (startHeight + addHeight * interpolatedTime);
        view.requestLayout();
    }

    @Override
    public boolean willChangeBounds() {
        return true;
    }
}
