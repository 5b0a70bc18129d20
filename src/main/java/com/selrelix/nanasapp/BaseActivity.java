package com.selrelix.nanasapp;

import android.os.Bundle;

import com.selrelix.library.controller.activity.SuperActivity;

/**
 * Base of the app's screens: records the screen in front, wraps the library's progress dialog and
 * forwards the library's keyboard hook to onShowKeyboard / onHideKeyboard.
 */
public class BaseActivity extends SuperActivity {

	/**
	 * The screen in front, set in onCreate (Splash reads it before its own super.onResume) and in
	 * onResume. Late server replies compare its class with their own screen.
	 */
	public static BaseActivity activity, activity_2;

	/**
	 * True once onDestroy ran; endless animations check it to stop.
	 */
	protected boolean onDestroy = false;

	private boolean keyboardListenersAttached = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activity = activity_2 = this;
	}

	@Override
	protected void onResume() {
		super.onResume();
		activity = activity_2 = this;
		App.isInBackground = false;
	}

	@Override
	protected void onDestroy() {
		onDestroy = true;
		super.onDestroy();
	}

	public BaseActivity getBaseActivity() {
		return activity_2;
	}

	/**
	 * Shows the blocking progress dialog; the argument is always -1.
	 */
	public void displayLoading(int type) {
		setProgress(true);
	}

	public void dissmissProgress() {
		setProgress(false);
	}

	protected void attachKeyboardListeners() {
		keyboardListenersAttached = true;
	}

	@Override
	protected void onKeyboardChanged(boolean isShown, int keyboardHeight) {
		super.onKeyboardChanged(isShown, keyboardHeight);
		if (keyboardListenersAttached) {
			if (isShown) {
				onShowKeyboard(keyboardHeight);
			} else {
				onHideKeyboard();
			}
		}
	}

	protected void onShowKeyboard(int keyboardHeight) {
	}

	protected void onHideKeyboard() {
	}
}
