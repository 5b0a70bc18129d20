/*
 * Shows or hides the soft keyboard through InputMethodManager with Config's context and keeps a
 * keyboard-shown flag. Only setKeyboardShown changes that flag; showKeyboard and hideKeyboard do
 * not.
 */
package com.selrelix.library.controller;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;

import com.selrelix.library.model.Config;

import java.util.concurrent.atomic.AtomicBoolean;

public enum KeyboardManager {
	
	INSTANCE;
	
	/**
	 * Atomic, so the flag can be set and read from different threads without locking.
	 */
	private final AtomicBoolean keyboardShown = new AtomicBoolean();

	/**
	 * Uses toggleSoftInput, so the result depends on the keyboard's state at the time of the call.
	 */
	public static void hideKeyboard() {
		final InputMethodManager imm = (InputMethodManager) Config.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(InputMethodManager.SHOW_IMPLICIT, 0);
	}

	public static boolean isKeyboardShown() {
		return INSTANCE.keyboardShown.get();
	}

	public static void setKeyboardShown(boolean shown) {
		INSTANCE.keyboardShown.set(shown);
	}

	public static void showKeyboard() {
		final InputMethodManager imm = (InputMethodManager) Config.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.toggleSoftInput(0, InputMethodManager.HIDE_IMPLICIT_ONLY);
	}

}
