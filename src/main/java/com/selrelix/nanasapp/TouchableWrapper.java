/*
 * A frame layout that records touches on its children in App.mMapIsTouched before passing each
 * event on to normal dispatch; setTouchListener stores a listener.
 */
package com.selrelix.nanasapp;

import android.content.Context;
import android.view.MotionEvent;
import android.widget.FrameLayout;

/**
 * Wraps the map so that touches on it are registered in App.mMapIsTouched.
 */
public class TouchableWrapper extends FrameLayout {



    private OnTouchListener onTouchListener;

    public interface OnTouchListener {
        void onTouch();

        void onRelease();
    }

    public TouchableWrapper(Context context) {
        super(context);
    }

    public void setTouchListener(OnTouchListener onTouchListener) {
        this.onTouchListener = onTouchListener;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        // ACTION_DOWN and ACTION_UP both set the flag to true. Other actions, such as moves, leave
        // it unchanged, and every event is dispatched as usual.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                App.mMapIsTouched = true;
                break;

            case MotionEvent.ACTION_UP:
                App.mMapIsTouched = true;
                break;
        }
        return super.dispatchTouchEvent(event);

    }

}
