/*
 * Static helpers that read device, package, network and memory state, choose API-level calls for
 * older platforms, turn a camera preview upright, resolve image Uris to file paths and launch the
 * system crop screen. Most methods fetch a system service or the PackageManager afresh on each
 * call. The only shared state is the typeface cache, guarded by the synchronized
 * getTypfaceFromRes. getAppVersionName and getAppVersionCode both go through getPackageInfo, so a
 * failed lookup gives an empty name or code 0.
 */
package com.selrelix.library.utils;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Typeface;
import android.hardware.Camera;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.provider.MediaStore;
import android.view.Surface;
import android.view.SurfaceHolder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.widget.TextView;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.DimensionsRect;

import correct.org.apache.commons.io.FileUtils;

import java.io.File;
import java.io.InputStream;
import java.util.HashMap;

/**
 * Device, package and compatibility helpers. All of them read Config.getContext(), so Config.init
 * must have run.
 */
public final class AndroidUtils {

	/**
	 * Typefaces already made from a raw resource, by resource id.
	 */
	private static final HashMap<Integer, Typeface> typefaces = new HashMap<Integer, Typeface>();

	@SuppressWarnings("deprecation")
	public static void compatRemoveOnGlobalLayoutListener(final View v, final ViewTreeObserver.OnGlobalLayoutListener listener) {
		// Called from onPause too, before any content may exist.
		if (v == null) return;
		// API 16 renamed the removal call; older devices use the earlier name. Either way, pass
		// the same listener object that was added.
		if (Build.VERSION.SDK_INT >= 16) {
			v.getViewTreeObserver().removeOnGlobalLayoutListener(listener);
		} else {
			v.getViewTreeObserver().removeGlobalOnLayoutListener(listener);
		}
	}

	/**
	 * The font file is copied once from res/raw into the private files dir, since a Typeface is made
	 * from a file; the cache dir is not used because Config.init cleans it.
	 */
	public static synchronized Typeface getTypfaceFromRes(final int rawResId) {
		// A cache hit skips the copy. The method is synchronized, so two threads cannot write the
		// same font file at once.
		Typeface typeface = typefaces.get(rawResId);
		if (typeface == null) {
			// The file name depends only on the resource id, so each attempt for one font writes
			// to the same file.
			final File file = new File(StorageUtils.getPrivateDir(), "font_" + rawResId);
			try {
				final InputStream in = Config.getContext().getResources().openRawResource(rawResId);
				try {
					// commons-io overwrites an existing file, so a copy left partly written by an
					// earlier failure is replaced.
					FileUtils.copyInputStreamToFile(in, file);
				} finally {
					in.close();
				}
				typeface = Typeface.createFromFile(file);
				// Only a font that loads is cached. On failure DEFAULT is returned but not stored,
				// so the next call tries again.
				typefaces.put(rawResId, typeface);
			} catch (final Exception e) {
				e.printStackTrace();
				typeface = Typeface.DEFAULT;
			}
		}
		return typeface;
	}

	public static void checkSDCardDialog(final Activity activity) {
		// Any state other than mounted, read-only included, shows the notice.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			new AlertDialog.Builder(activity).setMessage("No SD card is available, images are kept in the device memory.")
					.setPositiveButton(android.R.string.ok, null).show();
		}
	}

	public static boolean isMainThread() {
		// A thread without a looper gets null here and so reports false.
		return Looper.myLooper() == Looper.getMainLooper();
	}

	public static String getAppName() {
		final Context c = Config.getContext();
		return c.getApplicationInfo().loadLabel(c.getPackageManager()).toString();
	}

	public static String getAppVersionName() {
		final PackageInfo info = getPackageInfo();
		// info is null only when getPackageInfo caught NameNotFoundException.
		return info != null ? info.versionName : "";
	}

	@SuppressWarnings("deprecation")
	public static int getAppVersionCode() {
		final PackageInfo info = getPackageInfo();
		return info != null ? info.versionCode : 0;
	}

	public static String getDeviceTypeName() {
		// Gives the manufacturer and model joined by a single space.
		return Build.MANUFACTURER + " " + Build.MODEL;
	}

	public static String getOperatingSystem() {
		return "Android " + Build.VERSION.RELEASE + " (API " + Build.VERSION.SDK_INT + ")";
	}

	@SuppressWarnings("deprecation")
	public static boolean isNetworkOnline() {
		final ConnectivityManager cm = (ConnectivityManager) Config.getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
		final NetworkInfo info = cm != null ? cm.getActiveNetworkInfo() : null;
		return info != null && info.isConnected();
	}

	public static boolean isGPSEnabled() {
		final LocationManager lm = (LocationManager) Config.getContext().getSystemService(Context.LOCATION_SERVICE);
		return lm != null && lm.isProviderEnabled(LocationManager.GPS_PROVIDER);
	}

	/**
	 * @return the heap limit of this app in MB
	 */
	public static int getDeviceMemoryClass() {
		// getMemoryClass reports the per-app heap limit in megabytes, not bytes.
		return getActivityManager().getMemoryClass();
	}

	public static long getDeviceMemoryMaxHeap() {
		return Runtime.getRuntime().maxMemory();
	}

	/**
	 * totalMemory is the heap reserved so far; subtracting freeMemory gives the bytes in use.
	 */
	public static long getDeviceMemoryCurrentTotalHeap() {
		return Runtime.getRuntime().totalMemory();
	}

	public static long getDeviceMemoryCurrentFreeInHeap() {
		return Runtime.getRuntime().freeMemory();
	}

	/**
	 * @return the memory available on the device, in bytes
	 */
	public static long getDeviceMemoryFree() {
		final ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
		getActivityManager().getMemoryInfo(info);
		return info.availMem;
	}

	public static boolean hasGPSPermissions() {
		// Either location permission counts, so an app holding only the coarse one also gets true.
		return checkPermission(android.Manifest.permission.ACCESS_FINE_LOCATION)
				|| checkPermission(android.Manifest.permission.ACCESS_COARSE_LOCATION);
	}

	@SuppressWarnings("deprecation")
	public static void compatSetSurfaceHolderType(final SurfaceHolder holder) {
		// Before API 11 a camera preview needs push buffers; later the type is set automatically.
		if (Build.VERSION.SDK_INT < 11) {
			holder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}
	}

	/**
	 * Turns the preview so it stands upright for the current display rotation, mirrored for a
	 * front camera.
	 */
	@SuppressWarnings("deprecation")
	public static void fixCameraDisplayOrientation(final int camId, final Camera camera) {
		final Camera.CameraInfo info = new Camera.CameraInfo();
		Camera.getCameraInfo(camId, info);
		final int rotation = ((WindowManager) Config.getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay()
				.getRotation();
		// A rotation outside the three cases below keeps 0, the same as ROTATION_0.
		int degrees = 0;
		switch (rotation) {
		case Surface.ROTATION_90:
			degrees = 90;
			break;
		case Surface.ROTATION_180:
			degrees = 180;
			break;
		case Surface.ROTATION_270:
			degrees = 270;
			break;
		}
		int result;
		if (info.facing == Camera.CameraInfo.CAMERA_FACING_FRONT) {
			// The front camera is mirrored, so the rotation is added and then reversed. For sensor
			// 270 and display 0: (270 + 0) % 360 = 270, then (360 - 270) % 360 = 90.
			result = (360 - (info.orientation + degrees) % 360) % 360;
		} else {
			// Adding 360 keeps the value non-negative. For sensor 90 and display 270: (90 - 270 +
			// 360) % 360 = 180. For sensor 90 and display 90 the result is 0.
			result = (info.orientation - degrees + 360) % 360;
		}
		camera.setDisplayOrientation(result);
	}

	/**
	 * @return the file path of a file:// Uri or of a MediaStore content:// Uri, or null when it
	 *         cannot be found
	 */
	@SuppressWarnings("deprecation")
	public static String getRealPathFromURI(final Uri uri) {
		if (uri == null) return null;
		// A file Uri already holds the path, so no query is needed.
		if ("file".equals(uri.getScheme())) return uri.getPath();
		Cursor cursor = null;
		try {
			// A provider without a DATA column throws; the catch below turns that into null.
			cursor = Config.getContext().getContentResolver().query(uri, new String[] { MediaStore.Images.Media.DATA }, null, null, null);
			// An empty cursor falls through to null.
			if (cursor != null && cursor.moveToFirst()) {
				return cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			}
		} catch (final Exception e) {
			e.printStackTrace();
		} finally {
			// The finally block closes the cursor on every path, including the early return inside
			// try.
			if (cursor != null) cursor.close();
		}
		return null;
	}

	/**
	 * Asks the system crop to crop image in place, at the aspect and size of outDimens.
	 * 
	 * @return true only if a crop activity was started
	 */
	public static boolean startImageCrop(final Activity activity, final int requestCode, final File image, final DimensionsRect outDimens) {
		final Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(Uri.fromFile(image), "image/*");
		// Checked before the extras are added. The method returns false without starting anything
		// when no activity handles the crop action.
		if (activity.getPackageManager().queryIntentActivities(intent, 0).isEmpty()) return false;
		intent.putExtra("crop", "true");
		// The aspect and the output both come from outDimens. For 300 by 200 the crop box is 3:2
		// and the result is scaled to 300 by 200 pixels.
		intent.putExtra("aspectX", outDimens.getWidth());
		intent.putExtra("aspectY", outDimens.getHeight());
		intent.putExtra("outputX", outDimens.getWidth());
		intent.putExtra("outputY", outDimens.getHeight());
		intent.putExtra("scale", true);
		// No bitmap comes back in the result intent; the crop is written to EXTRA_OUTPUT, which is
		// the input file itself.
		intent.putExtra("return-data", false);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(image));
		try {
			// The start can still throw after the query found a handler; that case is logged and
			// reported as false.
			activity.startActivityForResult(intent, requestCode);
			return true;
		} catch (final Exception e) {
			e.printStackTrace();
			return false;
		}
	}

	public static boolean checkPermission(final String permission) {
		// The check uses this process's pid and uid, so it reflects what this app was granted.
		return Config.getContext().checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED;
	}

	public static int compatGetMaxLines(final TextView v) {
		// TextView.getMaxLines exists from API 16; -1 means unknown.
		return Build.VERSION.SDK_INT >= 16 ? v.getMaxLines() : -1;
	}

	public static void startOrResumeApp() {
		final Context c = Config.getContext();
		// The launch intent is null when the package has no launcher activity; then nothing is
		// started.
		final Intent intent = c.getPackageManager().getLaunchIntentForPackage(c.getPackageName());
		if (intent != null) {
			// Starting an activity from a Context that is not an Activity requires
			// FLAG_ACTIVITY_NEW_TASK.
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			c.startActivity(intent);
		}
	}

	private static ActivityManager getActivityManager() {
		return (ActivityManager) Config.getContext().getSystemService(Context.ACTIVITY_SERVICE);
	}

	private static PackageInfo getPackageInfo() {
		try {
			return Config.getContext().getPackageManager().getPackageInfo(Config.getContext().getPackageName(), 0);
		} catch (final PackageManager.NameNotFoundException e) {
			return null;
		}
	}

	/**
	 * The private constructor prevents instances of this holder of static methods.
	 */
	private AndroidUtils() {
	}
}
