/*
 * Turns raw device orientation degrees into one of four Orientation values and reports each change
 * to a single registered callback. start resets the stored orientation, stores the callback and
 * enables the shared sensor listener if the device can detect orientation; stop clears the
 * callback, disables the listener and resets the state. Each sensor reading goes to
 * handleOrientationChange, which picks a mapping based on the display's current rotation, buckets
 * the degrees into four ranges and calls the callback only when the result differs from the
 * previous one. Because start sets the stored orientation to null, the first reading after start
 * always fires the callback with a null old value.
 */
package com.selrelix.library.controller;

import android.content.Context;
import android.hardware.SensorManager;
import android.view.Display;
import android.view.OrientationEventListener;
import android.view.Surface;
import android.view.WindowManager;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.Orientation;

public enum OrientationManager {
    instance;

    public interface OnOrientationChanged {
        void orientationChanged(Orientation newor, Orientation oldor);
    }

    /**
     * Only one callback is held; a later start replaces the earlier one.
     */
    private static OnOrientationChanged callback;
    private static Orientation mOrientation = null;
    /**
     * Built once when the class is first loaded, using the context from Config, and reused across
     * every start and stop cycle.
     */
    private static final OrientationEventListener mOrientationEventListener = new OrientationEventListener(Config.getContext(), SensorManager.SENSOR_DELAY_NORMAL) {
        @Override
        public void onOrientationChanged(int orientation) {
            handleOrientationChange(orientation);
        }
    };

    public static void start(OnOrientationChanged cb) {
        mOrientation = null;
        callback = cb;
        // When orientation cannot be detected the callback is still stored but never called.
        if (mOrientationEventListener.canDetectOrientation())
            mOrientationEventListener.enable();
    }

    public static void stop() {
        callback = null;
        mOrientationEventListener.disable();
        mOrientation = null;
    }

    private static void handleOrientationChange(int orientation) {
        Orientation old = mOrientation;

        // Determine whether the display is in its natural rotation
        Display display = ((WindowManager) Config.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        // ROTATION_0 and ROTATION_180 count as natural, and the other rotations use the first mapping.
        boolean isNaturalRotation = (display.getRotation() == Surface.ROTATION_0 || display.getRotation() == Surface.ROTATION_180);

        // Ranges used when the display is rotated
        Orientation ahead0 = Orientation.PORTRAIT;
        Orientation ahead90 = Orientation.LANDSCAPE;
        Orientation ahead180 = Orientation.PORTRAIT_INVERTED;
        Orientation ahead270 = Orientation.LANDSCAPE_INVERTED;

        if (isNaturalRotation) {
            // Ranges used when the display is in its natural rotation
            ahead0 = Orientation.LANDSCAPE;
            // Example with the display in natural rotation: a reading of 270 lands in the 225 to
            // 314 range and maps to PORTRAIT_INVERTED, while 10 maps to LANDSCAPE.
            ahead90 = Orientation.PORTRAIT_INVERTED;
            ahead180 = Orientation.LANDSCAPE_INVERTED;
            ahead270 = Orientation.PORTRAIT;
        }
        // Degrees run 0–359. The unknown value -1 falls into this first range, and exactly 45
        // falls into the last range.
        if (orientation >= 315 || orientation < 45) {
            if (mOrientation != ahead0) {
                mOrientation = ahead0;
            }
        } else if (orientation < 315 && orientation >= 225) {
            if (mOrientation != ahead90) {
                mOrientation = ahead90;
            }
        } else if (orientation < 225 && orientation >= 135) {
            if (mOrientation != ahead180) {
                mOrientation = ahead180;
            }
        } else if (orientation < 135 && orientation >= 45) {
            if (mOrientation != ahead270) {
                mOrientation = ahead270;
            }
        }
        // The new value is passed first and the previous one second; repeated readings inside the
        // same range report nothing.
        if (old != mOrientation && callback != null)
            callback.orientationChanged(mOrientation, old);
    }
}
