/*
 * Builds alert and progress dialogs for activities. All alert overloads end in
 * createAlertSystemDefault, where each button's resource value decides whether it gets custom
 * text, the platform default text, or no button at all. Progress dialogs come from createProgress,
 * which reads the static builder: if initDefaultProgressDialog has stored a ProgressDialogBuilder,
 * that builder's settings or custom view are used; otherwise a fixed system ProgressDialog is
 * made. The builder is shared by every later call, so it should be set before the first progress
 * dialog is requested.
 */
package com.selrelix.library.view;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;

import com.selrelix.library.R;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;

import java.lang.reflect.Constructor;

/**
 * Helps you create {@link AlertDialog} and {@link ProgressDialog} instances.
 *
 */
public class DialogFactory {
	
	/**
	 * Shared progress configuration set by initDefaultProgressDialog; while it is null,
	 * createProgress uses the system default.
	 */
	public static ProgressDialogBuilder builder = null;
	
	/**
	 * @return AlertDialog with only the given neutral button.
	 */
	public static AlertDialog createAlert(Context context,int title, int msg, int neutral, DialogInterface.OnClickListener onClick) {
		// Passing -1 for positive and negative leaves only the neutral button.
		return createAlert(context, title, msg, -1, -1, neutral, onClick);
	}

	/**
	 * @return AlertDialog with the given positive and negative buttons.
	 */
	public static AlertDialog createAlert(Context context,int title, int msg, int positive, int negative, DialogInterface.OnClickListener onClick) {
		// Passing -1 for neutral leaves only the positive and negative buttons.
		return createAlert(context, title, msg, positive, negative, -1, onClick);
	}

	public static AlertDialog createAlert(Context context,int title, int msg, int positive, int negative, int neutral, DialogInterface.OnClickListener onClick) {
			return createAlertSystemDefault(context, title, msg, positive, negative, neutral, onClick);
	}

	/**
	 * A button resId above 0 is used as is, 0 selects the system default text, a negative value omits the button.
	 */
	public static AlertDialog createAlertSystemDefault(Context context,int title, int msg, int positive, int negative, int neutral, DialogInterface.OnClickListener onClick) {
		// A title or message of 0 or below is left out entirely.
		AlertDialog.Builder b = new AlertDialog.Builder(context);
		if (title > 0)
			b.setTitle(title);
		if (msg > 0)
			b.setMessage(msg);
		if (positive > 0)
			b.setPositiveButton(positive, onClick);
		if (positive == 0)
			b.setPositiveButton(android.R.string.ok, onClick);
		if (negative > 0)
			b.setNegativeButton(negative, onClick);
		if (negative == 0)
			b.setNegativeButton(android.R.string.cancel, onClick);
		if (neutral > 0)
			b.setNeutralButton(neutral, onClick);
		if (neutral == 0)
			b.setNeutralButton(android.R.string.ok, onClick);
		// Not cancelable, so back-press and outside touches are ignored and only a button can
		// close the dialog.
		b.setCancelable(false);
		return b.create();
	}

	public static AlertDialog createAlertWithFinish(final SuperActivity context, int title, int msg) {
		// Neutral value 0 gives a single platform "OK" button, which dismisses the dialog and then
		// finishes the given activity.
		return createAlertSystemDefault(context, title, msg, -1, -1, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				context.finish();
			}
		});
	}

	public static AlertDialog createAlertWithRestart(final SuperActivity context, int title, int msg) {
		// The single "OK" button dismisses the dialog, then calls Config.finishAll and
		// AndroidUtils.startOrResumeApp in that order.
		return createAlertSystemDefault(context, title, msg, -1, -1, 0, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				Config.finishAll();
				AndroidUtils.startOrResumeApp();
			}
		});
	}

	public static Dialog createProgress(Context context) {
		if (builder != null) {
			return createCustomProgressDialog(context, builder);
		} else {
			return createProgressSystemDefault(context);
		}
	}
	
	public static ProgressDialog createProgressSystemDefault(Context context) {
		// Fixed title and message from library strings; indeterminate and not cancelable.
		ProgressDialog d = null;
		d = new ProgressDialog(context);
		d.setTitle(context.getString(R.string.loading));
		d.setMessage(context.getString(R.string.pleaseWait));
		d.setIndeterminate(true);
		d.setCancelable(false);
		return d;
	}
	
	/**
	 * Stores the builder in the shared static field, so it affects every later createProgress and
	 * showProgress call.
	 */
	public static void initDefaultProgressDialog(ProgressDialogBuilder b) {
		DialogFactory.builder = b;
	}
	

	public static Dialog showProgress(SuperActivity context) {
		Dialog d = createProgress(context);
		// The dialog is shown only while the activity reports it is running, but it is returned
		// either way so the caller can dismiss it later.
		if (context.isRunning())
			d.show();
		return d;
	}
	
	/**
	 * Always uses the system dialog, ignoring any stored builder.
	 */
	public static Dialog showProgressSystemDefault(SuperActivity context) {
		Dialog d = createProgressSystemDefault(context);
		if (context.isRunning())
			d.show();
		return d;
	}

	private static Dialog createCustomProgressDialog(Context context, ProgressDialogBuilder b) {
		Dialog d = null;
		if (b.contentView != null) {
			try {
				// A positive theme id picks the themed Dialog constructor.
				if (b.theme > 0) {
					d = new Dialog(context, b.theme);
				} else {
					d = new Dialog(context);
				}
				// contentView needs a public View(Context) constructor; otherwise the system
				// progress dialog is used instead.
				Constructor<? extends View> viewConstructor = b.contentView.getConstructor(Context.class);
				final View view = (View)viewConstructor.newInstance(context);
				d.setContentView(view);
			} catch (Exception e) {
				e.printStackTrace();
				d = createProgressSystemDefault(context);
			}
		} else {
			// Without a content view a ProgressDialog is used, so title, message and indeterminate
			// come from the builder, with library strings filling in a null title or message.
			d = new ProgressDialog(context);
			if (b.title != null) {
				d.setTitle(b.title);
			} else {
				d.setTitle(context.getString(R.string.loading));
			}
			if (b.msg != null) {
				((ProgressDialog) d).setMessage(b.msg);
			} else {
				((ProgressDialog) d).setMessage(context.getString(R.string.pleaseWait));
			}
			((ProgressDialog) d).setIndeterminate(b.indeterminate);
		}
		// Applied in every branch, including the system fallback, so the builder's cancel settings
		// override the fallback's own non-cancelable setting.
		d.setCancelable(b.cancelable);
		d.setCanceledOnTouchOutside(b.cancelOnTouchOutside);
		return d;
	}
	
	/**
	 * Settings holder read directly by createCustomProgressDialog. Defaults: indeterminate, not
	 * cancelable, not closed by outside touches, no custom view, theme 0. Indeterminate, title and
	 * message matter only when no content view is set.
	 */
	public static class ProgressDialogBuilder {
		
		private String title = null;
		private String msg = null;
		private boolean indeterminate = true;
		private boolean cancelable = false;
		private Class<? extends View> contentView = null;
		private int theme = 0;
		private boolean cancelOnTouchOutside = false;

		public void setCancelable(boolean cancelable) {
			this.cancelable = cancelable;
		}
		
		public void setCancleOnTouchOutside(boolean cancleOnTouchOutside) {
			this.cancelOnTouchOutside = cancleOnTouchOutside;
		}
		
		public void setContentView(Class<? extends View> view) {
			this.contentView = view;
		}
		
		public void setIndeterminate(boolean indeterminate) {
			this.indeterminate = indeterminate;
		}
		
		public void setMessage(String msg) {
			this.msg = msg;
		}
		
		public void setTheme(int themeRes) {
			this.theme = themeRes;
		}
		
		public void setTitle(String title) {
			this.title = title;
		}
	}

	/* UTILITY CLASS - NO INSTANCE */
	private DialogFactory() {
	}
	
}
