/*
 * Abstract base fragment that reads its position from the arguments bundle and reaches its host
 * SuperActivity for progress and toasts. It runs onFirstLayout once the view has been laid out and
 * the fragment is usable. onViewCreated registers a pre-draw listener that waits until isOK holds,
 * optionally fixes the view dimensions, cancels that draw and registers a second listener that
 * calls onFirstLayout on the following pass. onDestroyView unbinds and drops the root view, which
 * makes isOK false afterwards.
 */
package com.selrelix.library.controller.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;

import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.utils.UIUtils;

public abstract class SuperFragment extends Fragment implements View.OnClickListener {

    public static final String ARGS_POSITION = "ARGS_POSITION";

    private int position;
    private boolean fixLayoutDP = false;
    protected View fragmentRoot;


    // Override methods

    public SuperFragment() {
        // The bundle is created here so that onCreate and setPosition can call getArguments
        // without a null check.
        if (getArguments() == null) setArguments(new Bundle());
    }

    public int getPosition() {
        return position;
    }

    public SuperActivity getSuperActivity() {
        return (SuperActivity) getActivity();
    }

    public boolean isOK() {
        // The host activity must be a SuperActivity, because getSuperActivity casts without
        // checking.
        return fragmentRoot != null && isVisible() && getSuperActivity().isRunning();
    }

    @Override
    public void onClick(View v) {
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        position = getArguments().getInt(ARGS_POSITION);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        UIUtils.unbind(fragmentRoot);
        fragmentRoot = null;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        // Subclasses must assign fragmentRoot before calling this, because the listeners are
        // attached to it rather than to the view argument.
        super.onViewCreated(view, savedInstanceState);

        // Add pre draw listener
        fragmentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

            @Override
            public boolean onPreDraw() {

                // When not OK the listener stays registered and returns true, letting this pass draw
                // so the check retries on the next one.
                if (!isOK() || !fragmentRoot.getViewTreeObserver().isAlive())
                    return true;

                    fragmentRoot.getViewTreeObserver().removeOnPreDrawListener(this);

                // Dimensions are fixed before any first-layout work. Returning false below drops
                // this frame, so the fixed sizes are measured on the next pass before
                // onFirstLayout sees them.
                if (fixLayoutDP)
                    UIUtils.fixViewDimensions(fragmentRoot);

                fragmentRoot.getViewTreeObserver().addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

                    @Override
                    public boolean onPreDraw() {
                        if (!isOK() || !fragmentRoot.getViewTreeObserver().isAlive())
                            return true;

                            fragmentRoot.getViewTreeObserver().removeOnPreDrawListener(this);
                        onFirstLayout();
                        return false;
                    }
                });


                return false;
            }
        });
    }


    // Public methods

    public void setFixLayoutDP(boolean fixLayoutDP) {
        this.fixLayoutDP = fixLayoutDP;
    }

    public void setPosition(int position) {
        // Only the bundle changes here; getPosition shows the new value once onCreate next reads
        // it.
        getArguments().putInt(ARGS_POSITION, position);
    }


    // Protected methods

    protected void onFirstLayout() {

    }

    protected void setProgress(boolean show) {
        getSuperActivity().setProgress(show);
    }

    protected void showToast(int toastResID) {
        getSuperActivity().showToast(toastResID);
    }

    protected void showToast(String toast) {
        getSuperActivity().showToast(toast);
    }
}
