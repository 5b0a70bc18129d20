package com.selrelix.library.controller.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v7.app.AppCompatActivity;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.Toast;

import com.selrelix.library.R;
import com.selrelix.library.controller.KeyboardManager;
import com.selrelix.library.controller.OnActivityResultListener;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.Density;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.library.view.DialogFactory;
import com.nineoldandroids.view.ViewHelper;
import com.nineoldandroids.view.ViewPropertyAnimator;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * base {@link android.app.Activity} class, Use it extend all you App Activities from it
 * 
 */
public abstract class SuperActivity extends AppCompatActivity implements
		ViewTreeObserver.OnGlobalLayoutListener, View.OnClickListener {

	/* <inheritDoc> */
	@Override
	public void onClick(View v) {
	}

	/**
	 * broadcast extras
	 */
	public static final String SUPER_ACTIVITY_BROADCAST = Config.getContext()
			.getPackageName() + ".SUPER_ACTIVITY_BROADCAST";

	/**
	 * Both action names depend on Config.getContext() returning a context when this class loads.
	 */
	public static final String SUPER_ACTIVITY_BROADCAST_FINISH_ALL = Config
			.getContext().getPackageName()
			+ ".SUPER_ACTIVITY_BROADCAST_FINISH_ALL";

	/**
	 * the default progress {@link Dialog}
	 */
	private volatile Dialog progress = null;

	/**
	 * whether the default progress {@link Dialog} was last asked to be shown
	 */
	private boolean progressRequested = false;

	/**
	 * the {@link android.app.Activity} root view of its {@link android.app.Activity} content
	 */
	protected ViewGroup rootAndroidContent = null;

	/**
	 * the actual top {@link android.app.Activity} root view
	 */
	protected ViewGroup root = null;

	/**
	 * the {@link android.app.Activity} default {@link Handler}
	 */
	protected final Handler handler = new Handler();

	/**
	 * whether or not the {@link android.app.Activity} is running
	 */
	private final AtomicBoolean running = new AtomicBoolean(false);

	/**
	 * whether or not to fix Density and Pixels of all Views inside
	 */
	private boolean fixLayoutDP = false;

	/**
	 * <br>true -> (setSoftResize) Android calls our {@link #onKeyboardChanged}
	 * to handle this event <br>
	 * false -> (setSoftPan) setSoftPan Android will auto handle lifting the
	 * content when the keyboard is shown
	 */
	private boolean autoLiftRootOnKeyboardFix = false;

	/**
	 * root and root's android content initial heights
	 */
	private int initialRootAndroidContentHeight = 0;

	/**
	 * initial Y position of the {@link #rootAndroidContent}
	 */
	private float rootAndroidContentInitialY = 0f;

	/**
	 * reusable temp rectangle
	 */
	private final Rect rTemp = new Rect();

	/**
	 * the font resource id to apply on all text views in the {@link #root}
	 */
	private int applyCustomFontToAllTextViews = 0;

	/**
	 * our local instance of all the {@link OnActivityResultListener}
	 */
	private final ArrayList<OnActivityResultListener> onActivityResultListeners = new ArrayList<OnActivityResultListener>();

	/**
	 * the {@link SuperActivity} broadcast receiver
	 */
	private final BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			onBroadcastReceived(intent);
		}
	};

	/**
	 * add an {@link OnActivityResultListener} to your {@link OnActivityResultListener}s list
	 * 
	 * @param listener
	 *            the {@link OnActivityResultListener} to add
	 */
	public void addOnActivityResultListener(final OnActivityResultListener listener) {
		// Duplicates are ignored, so each listener gets a result only once.
		if (!onActivityResultListeners.contains(listener)) {
			onActivityResultListeners.add(listener);
		}
	}

	public void showAlert(String message){

		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(message).setPositiveButton("OK", new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int id) {
				dialog.dismiss();
			}
		});
		AlertDialog alert = builder.create();
		alert.show();
	
	}
	
	/**
	 * 
	 * @return the {@link SuperActivity} default {@link Handler}
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * 
	 * @return NEW compatible {@link #isChangingConfigurations}
	 */
	public boolean isChangingConfigurationsCompat() {
		// isChangingConfigurations exists from API 11. Older versions always report false.
		return Build.VERSION.SDK_INT < 11 ? false : isChangingConfigurations();
	}

	/**
	 * 
	 * @return whether or not to fix Density and Pixels of all Views inside
	 */
	public boolean isFixLayoutDP() {
		return fixLayoutDP;
	}

	/**
	 * 
	 * @return whether or not the {@link SuperActivity} is running
	 */
	public boolean isRunning() {
		// A running activity that is rotating or finishing counts as not running, so dialogs,
		// layout and keyboard handling are skipped.
		return running.get() && !isChangingConfigurationsCompat()
				&& !isFinishing();
	}

	/* <inheritDoc> */
	@Override
	public void onGlobalLayout() {
		if (isRunning()) {
			// Init waits for a layout pass and repeats while no height was recorded or root was
			// cleared.
			if (initialRootAndroidContentHeight == 0 || root == null) {
				init();
			}
			checkIfKeyboardShown();
		}
	}

	/* <inheritDoc> */
	@Override
	public void onSupportContentChanged() {
		super.onSupportContentChanged();
		rootAndroidContent = (ViewGroup) findViewById(android.R.id.content);
		// The listener is removed before it is added, so repeated content changes never register
		// it twice.
		AndroidUtils.compatRemoveOnGlobalLayoutListener(rootAndroidContent,
				this);
		rootAndroidContent.getViewTreeObserver().addOnGlobalLayoutListener(
				this);
	}

	/**
	 * use it to set your custom {@link #root} manually
	 * 
	 * @param root
	 *            the custom {@link SuperActivity} root
	 */
	public void setRoot(final ViewGroup root) {
		// Both fields point to the given view. If init still runs, root is replaced by that view's
		// first child when it is a ViewGroup.
		this.rootAndroidContent = this.root = root;
	}

	/* <inheritDoc> */
	@Override
	public void onWindowFocusChanged(boolean hasFocus){
		super.onWindowFocusChanged(hasFocus);
	}
	

	/**
	 * remove an {@link OnActivityResultListener} from your
	 * {@link OnActivityResultListener}s list
	 * 
	 * @param listener
	 *            the {@link OnActivityResultListener} to remove
	 */
	public void removeOnActivityResultListener(
			final OnActivityResultListener listener) {
		onActivityResultListeners.remove(listener);
	}

	/**
	 * sets whether to show the default progress {@link Dialog}
	 * 
	 * @param show
	 *            whether to show or hide the default progress {@link Dialog}
	 */
	public synchronized void setProgress(final boolean show) {
		// Showing is posted to the UI thread and only while running. Hiding runs on the caller's
		// thread and drops the dialog, so the next show creates a new one. Errors are printed and
		// swallowed.
		try {
			progressRequested = show;
			if (show) {
				if (isRunning()) {
					runOnUiThread(showProgress);
				}
			} else {
				if (progress != null && progress.isShowing()) {
					progress.dismiss();
				}
				progress = null;
			}
		} catch (final Throwable e) {
			e.printStackTrace();
		}
	}

	/**
	 * shows a toast message
	 * 
	 * @param messageResId
	 *            the message string res id
	 */
	public void showToast(final int messageResId) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SuperActivity.this, messageResId,
						Toast.LENGTH_LONG).show();
			}
		});
	}

	/**
	 * shows a toast message
	 * 
	 * @param msg
	 *            the message to show
	 */
	public void showToast(final String msg) {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				Toast.makeText(SuperActivity.this, msg, Toast.LENGTH_LONG)
						.show();
			}
		});
	}

	/**
	 * will try to apply this font to all texts within the {@link #root}, if
	 * set, else applied to texts within the {@link android.app.Activity}'s decor view
	 * 
	 * @param fontRawResId
	 *            the font resource id
	 */
	protected void applyCustomFontToAllTextViews(final int fontRawResId) {
		applyCustomFontToAllTextViews = fontRawResId;
	}

	/**
	 * 
	 * @return the current {@link android.app.Activity} keyboard height difference
	 */
	protected synchronized int getKeyboardHeightDifference() {
		// The keyboard height is the initial content height minus the visible frame height, e.g.
		// 1800 - 1000 = 800. It is 0 before init has recorded a height or while not running.
		if (isRunning() && 0 != initialRootAndroidContentHeight) {
			rootAndroidContent.getWindowVisibleDisplayFrame(rTemp);
			return initialRootAndroidContentHeight - rTemp.height();
		} else {
			return 0;
		}
	}

	/* <inheritDoc> */
	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (onActivityResultListeners != null) {
			Iterator<OnActivityResultListener> iterator = new ArrayList<OnActivityResultListener>(onActivityResultListeners).iterator();
			while (iterator.hasNext()) {
				final OnActivityResultListener listener = iterator.next();
				// Null entries are skipped.
				if (listener != null) {
					listener.onActivityResult(requestCode, resultCode, data);
				}
			}
		}
	}

	/**
	 * called when the {@link BroadcastReceiver} receives a broadcast from the
	 * application with extra
	 * {@link SuperActivity#SUPER_ACTIVITY_BROADCAST_FINISH_ALL}
	 * 
	 * @param intent
	 *            the broadcasted {@link Intent}
	 */
	protected void onBroadcastReceived(final Intent intent) {
		// The activity only finishes when the extra is true. It then plays the task-out
		// animations.
		if (intent.getBooleanExtra(SUPER_ACTIVITY_BROADCAST_FINISH_ALL, false)) {
			finish();
			overridePendingTransition(R.anim.task_out_enter,
					R.anim.task_out_exit);
		}
	}

	/* <inheritDoc> */
	@Override
	protected void onCreate(final Bundle arg0) {
		// The default is adjust-resize with the keyboard hidden, and setAutoLiftRootOnKeyboardFix
		// can switch it. The shared keyboard flag starts false for each new activity.
		setSoftResize();
		KeyboardManager.setKeyboardShown(false);
		super.onCreate(arg0);
		registerReceiver(broadcastReceiver, new IntentFilter(
				SUPER_ACTIVITY_BROADCAST));
		running.set(true);
	}

	/* <inheritDoc> */
	@Override
	protected void onDestroy() {
		// The progress dialog is dismissed before super.onDestroy, while the window still exists.
		setProgress(false);
		super.onDestroy();
		unregisterReceiver(broadcastReceiver);
		onActivityResultListeners.clear();
		// Pending posts are dropped so none of them run after destroy.
		handler.removeCallbacksAndMessages(null);
		if (root != null && root.getHandler() != null) {
			root.getHandler().removeCallbacksAndMessages(null);
		}
		UIUtils.unbind(root);
		Config.cleanMemoryCache();
		root = null;
	}

	/**
	 * will be called when the first global layout is created after the
	 * {@link #init()} method has finished running, override to consume event as
	 * to the second {@link #onGlobalLayout()}
	 */
	protected void onFirstGlobalLayout() {
	}

	/**
	 * Override the method, will be called when the soft keyboard is shown or
	 * hidden
	 * 
	 * @param isShown
	 *            whether or not the keyboard is currently shown
	 * @param keyboardHeight
	 *            the keyboard height in pixels iff isShown is true
	 */
	protected void onKeyboardChanged(final boolean isShown,
			final int keyboardHeight) {
		if (isRunning() && autoLiftRootOnKeyboardFix && root != null
				&& rootAndroidContent != null
				&& !UIUtils.isFullscreen(getWindow())) {
			liftContent(isShown, keyboardHeight);
		}
	}

	/* <inheritDoc> */
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		setIntent(intent);
	}

	/* <inheritDoc> */
	@Override
	protected void onPause() {
		// Hiding the keyboard reports (false, 0) while still running, which drops any lifted
		// content. Running is then cleared so callbacks during pause see a stopped activity.
		if (KeyboardManager.isKeyboardShown()) {
			KeyboardManager.hideKeyboard();
			onKeyboardChanged(false, 0);
		}
		running.set(false);
		super.onPause();
		AndroidUtils.compatRemoveOnGlobalLayoutListener(rootAndroidContent,
				this);
	}

	/* <inheritDoc> */
	@Override
	protected void onResume() {
		running.set(true);
		super.onResume();
		if (rootAndroidContent != null) {
			// The listener is removed before it is added, so each resume leaves exactly one
			// registration.
			AndroidUtils.compatRemoveOnGlobalLayoutListener(
					rootAndroidContent, this);
			rootAndroidContent.getViewTreeObserver().addOnGlobalLayoutListener(
					this);
		}
	}

	/**
	 * use it to auto fix the density and pixel units of all views inside the
	 * {@link #root} at the {@link #init()} method
	 * 
	 * @param fixLayoutDP
	 *            whether to auto fix or not
	 */
	protected void setAutoFixRootDP(final boolean fixLayoutDP) {
		this.fixLayoutDP = fixLayoutDP;
	}

	/**
	 * use it to auto lift {@link #root}'s {@link #rootAndroidContent} when
	 * keyboard is shown/hidden
	 * 
	 * @param autoLiftRootOnKeyboardFix
	 *            whether to auto lift the {@link #rootAndroidContent} or not
	 */
	protected void setAutoLiftRootOnKeyboardFix(
			final boolean autoLiftRootOnKeyboardFix) {
		this.autoLiftRootOnKeyboardFix = autoLiftRootOnKeyboardFix;
		if (autoLiftRootOnKeyboardFix) {
			setSoftResize();
		} else {
			setSoftPan();
		}
	}

	/**
	 * sets the adjust-pan soft input mode with the keyboard always hidden
	 */
	protected void setSoftPan() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * sets the adjust-resize soft input mode with the keyboard always hidden
	 */
	protected void setSoftResize() {
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE | WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
	}

	/**
	 * checks the current keyboard Visibility state
	 */
	private synchronized void checkIfKeyboardShown() {
		final int heightDifference = getKeyboardHeightDifference();
		// The 70dp threshold separates the keyboard from smaller height changes. The shared flag
		// makes onKeyboardChanged fire once per show or hide, not on every layout.
		if (heightDifference > Density.dp(70)
				&& !KeyboardManager.isKeyboardShown()) {
			KeyboardManager.setKeyboardShown(true);
			onKeyboardChanged(true, heightDifference);
		} else if (heightDifference <= Density.dp(70)
				&& KeyboardManager.isKeyboardShown()) {
			KeyboardManager.setKeyboardShown(false);
			onKeyboardChanged(false, 0);
		}
	}

	/**
	 * initialize {@link #root} value and other relative fields and operations
	 */
	@SuppressWarnings("deprecation")
	private void init() {

		// get root
		if (rootAndroidContent.getChildAt(0) != null
				&& rootAndroidContent.getChildAt(0) instanceof ViewGroup) {
			// Root is the first child of the content frame when that child is a ViewGroup,
			// otherwise the frame itself.
			root = (ViewGroup) rootAndroidContent.getChildAt(0);
		} else {
			root = rootAndroidContent;
		}

		// get root and root's android content initial heights
		initialRootAndroidContentHeight = rootAndroidContent.getHeight();
		if (initialRootAndroidContentHeight == 0) {
			return;
		}

		// global fixes
		if (fixLayoutDP) {
			UIUtils.fixViewDimensions(root);
		}
		if (0 != applyCustomFontToAllTextViews) {
			UIUtils.applyCustomFont(
					root,
					AndroidUtils.getTypfaceFromRes(applyCustomFontToAllTextViews));
		}
		// Heights are locked to their measured values so adjust-resize does not shrink the layout.
		// The content is moved by its y position instead, and that position is restored from
		// rootAndroidContentInitialY.
		if (autoLiftRootOnKeyboardFix) {
			rootAndroidContentInitialY = ViewHelper
					.getY(rootAndroidContent);
			// lock root height
			final ViewGroup.LayoutParams rootLayoutParams = root
					.getLayoutParams();
			rootLayoutParams.height = root.getHeight();
			root.setLayoutParams(rootLayoutParams);
			// lock root's android content height
			final ViewGroup.MarginLayoutParams rootAndroidContentParams = (ViewGroup.MarginLayoutParams) rootAndroidContent
					.getLayoutParams();
			if (rootAndroidContentParams instanceof FrameLayout.LayoutParams) {
				((FrameLayout.LayoutParams) rootAndroidContentParams).gravity = Gravity.START;
			}
			rootAndroidContentParams.height = rootAndroidContent.getHeight();
			rootAndroidContent.setLayoutParams(rootAndroidContentParams);
			// request layout changes
			rootAndroidContent.requestLayout();
			root.requestLayout();
		}

		// init the next event
		root.getViewTreeObserver().addOnPreDrawListener(
				new ViewTreeObserver.OnPreDrawListener() {
					@Override
					public boolean onPreDraw() {
						// Returning false cancels this frame's draw. Every draw stays cancelled
						// until a pass where root is alive and the activity is running. On that
						// pass the listener removes itself and posts onFirstGlobalLayout to run
						// after it.
						if (root != null && root.getViewTreeObserver() != null
								&& root.getViewTreeObserver().isAlive()
								&& isRunning()) {
							root.getViewTreeObserver()
									.removeOnPreDrawListener(this);
							root.post(new Runnable() {
								@Override
								public void run() {
									onFirstGlobalLayout();
								}
							});
						}
						return false;
					}
				});
	}

	/**
	 * [only used when {@link #autoLiftRootOnKeyboardFix} is true] lifts or
	 * drops the {@link #rootAndroidContent} accordingly when the keyboard is
	 * shown and when Hidden
	 * 
	 * @param keyboardIsShown
	 *            whether or not the keyboard is shown
	 * @param keyboardHeight
	 *            the keyboard height iff keyboardIsShown is true
	 */
	private void liftContent(final boolean keyboardIsShown,
			final int keyboardHeight) {
		if (keyboardIsShown) {
			final View v = getCurrentFocus();
			try {
				v.getResources().getResourceName(v.getId());
			} catch (final Exception e) {
				e.printStackTrace();
			}
			if (v != null) {
				final int vLow = (int) UIUtils.getViewLocationOnScreen(v).bottom
						+ Density.dp(20);
				// The lift is root top + keyboard height - (screen height - (focused bottom +
				// 20dp)). Example: top 0, keyboard 800, screen 1920 and vLow 1420 leave 500 px of
				// space, so the lift is 300. Only a positive lift moves the content.
				final int lift = (int) UIUtils.getViewLocationOnScreen(root).top
						+ keyboardHeight
						- (Config.getScreenDimens().getHeight() - vLow);
				if (lift > 0) {
					ViewPropertyAnimator.animate(rootAndroidContent)
							.y(rootAndroidContentInitialY - lift)
							.setStartDelay(300)
							.setDuration(200);
				}
			}
		} else {
			// On hide the content returns to its initial y, after a 300 ms delay
			// and over 200 ms.
			ViewPropertyAnimator.animate(rootAndroidContent)
					.y(rootAndroidContentInitialY)
					.setStartDelay(300).setDuration(200);
		}
	}

	/**
	 * shows the default progress {@link Dialog}
	 */
	private final Runnable showProgress = new Runnable() {
		@Override
		public void run() {
			try {
				synchronized (SuperActivity.this) {
					if (isRunning() && progressRequested) {
						// The dialog is created on the first show and re-shown on later calls until
						// setProgress(false) clears it.
						if (progress == null) {
							progress = DialogFactory.showProgress(SuperActivity.this);
						} else if (!progress.isShowing()) {
							progress.show();
						}
					}
				}
			} catch (Throwable e) {
				e.printStackTrace();
			}
		}
	};
}
