/*
 * Sets up process-wide state when the app starts and serves it to the activities through static
 * fields and helpers, so `onCreate` must run before anything reads `appContext`, `px`,
 * `sharedPreferences` or `mLocationManager`. Location fixes reach `mLocationListener`, which
 * fetches the nanas around the user through `WebExecutor`. It passes the JSON to `setNanas`, which
 * converts each entry's distance into a screen offset and a bearing via
 * `getHeadingFromCoordinates`. Static flags such as `isLoadingNanas` and `isShootingProccess` gate
 * those loads. A main-thread `Handler` drives a once-a-second tick to the camera or magnetic map
 * screen and, when the timer expires, a refresh of user details. The rest are number and date
 * formatting helpers and package queries that list running non-system apps requesting mock
 * location.
 */
package com.selrelix.nanasapp;

import activity.CameraActivity;
import activity.MapActivity;
import activity.MapMagneticActivity;
import activity.NotificationsActivity;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentCallbacks2;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.widget.Toast;

import classes.Nana;

import com.selrelix.library.controller.GCMBroadcastReceiver;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;
import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.FacebookSdk;
import com.google.android.gcm.GCMRegistrar;
import com.google.firebase.crash.FirebaseCrash;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.Timer;

import web.GetNanasAroundMe;
import web.GetUserDetails;

public class App extends Application implements GCMBroadcastReceiver.GCMBroadcastListener {
	/**
	 * Opened in onCreate on the private file named "sharedPreferences" and null before that;
	 * setupGCM writes the device token under PREFS_GCM_DEVICE_TOKEN and onReceiveGCM reads it
	 * back.
	 */
	public static SharedPreferences sharedPreferences;

	public static Context appContext;

	public static ContentResolver contentResolver;

	public static Nana firstNana;

	public static final int SURE_POPUP = 18;
	public static final int SURPRPRISE_INTENT = 15;
	public static int iCurrentActivity;

	public static final String PREFS_GCM_DEVICE_TOKEN = "PREFS_GCM_DEVICE_TOKEN";
	public static final String GCM_SENDER_ID = "YOUR_GCM_SENDER_ID";
	public static final String GCM_API_KEY = "YOUR_GCM_API_KEY";
	public static final String SECRET_KEY = "YOUR_SECRET_KEY";
	public static final String licenseKey = "YOUR_LICENSE_KEY";

	public static final String operatingSystem = "android";
	public static final String operatingSystemType = "1";

	public static final String userWorldLevel = "userWorldLevel";
	public static final String userRubies = "userRubies";
	public static final String USER_BATTERIES = "userBatteries";
	public static final String accessToken = "accessToken";
	public static final String totalNanas = "userNanas";
	public static final String ElectricalCatcher = "numCatchers";
	public static final String DiffFromServer = "DiffFromServer";
	public static final String KEY_COLUMS_COUNT = "columsCount";
	public static final String KEY_ROWS_COUNT = "rowsCount";
	public static final String KEY_FRAME_COUNT = "frameCount";
	public static final String KEY_FRAME_SPEED = "frameSpeed";
	public static final String KEY_SOURCE_URL = "sourceUrl";
	public static final String KEY_LOOP_ENABLE = "loopEnable";
	public static final String KEY_ACTIVITY = "activity";

	/**
	 * Screen size in raw pixels from the display metrics, captured once in onCreate and not
	 * updated on rotation.
	 */
	public static int screenHeight;

	public static int screenDensity;

	public static String moneySum;

	public static int screenWidth;
	public static final float LOCATION_REFRESH_DISTANCE = 10;
	public static final long LOCATION_REFRESH_TIME = 1;
	public static final float DISTANCE = 50;

	/**
	 * Pixel length that stands for the km radius (500 m) in setNanas, fixed at 20.35% of the
	 * screen width; on a 1080-pixel-wide screen it is about 219.8.
	 */
	public static Float px;

	public static boolean isSafeX = false;
	public static Boolean isFB = false;

	public static Boolean isDownloaded = false;

	public static long currentTime = 0;
	static Timer timer;
	public static int statusBarHeight = 0;
	public static int actionBarHeight = 0;
	public static int nevigationHeight = 0;

	public static Location myLocation;

	/**
	 * True from the moment a nana request starts until its callback runs, so location updates
	 * arriving in between start no second request.
	 */
	public static Boolean isLoadingNanas = false;

	/**
	 * Holds the list stored by setNanas when not called from the map; stays null until the first
	 * load, and while null the listener loads on any location change.
	 */
	public static ArrayList<Nana> nanas;

	public static Boolean isDisplayNewes = false;

	public static Boolean isMainStart = false;

	/**
	 * Radius in kilometres that maps onto px pixels; setNanas compares it as km * 1000 = 500
	 * metres.
	 */
	public static final Float km = (float) 0.500;

	public static String lang_id = "1";

	public static Boolean mMapIsTouched = false; // make global

	public static LocationManager mLocationManager;

	// Reloads the nanas around the user once a location arrives and the camera or map screen is on top.
	public static LocationListener mLocationListener = new LocationListener() {
		@Override
		public void onLocationChanged(Location location) {
			// Stored before any check, so headings use the newest fix even when no request is
			// made.
			myLocation = location;
			try {
				// Only one request runs at a time: isLoadingNanas is set before the call and
				// cleared in the callback, and nothing loads while a shot is in progress, or while a
				// list exists unless the hub in front follows the player.
				if ((nanas == null || getActivity() instanceof CameraActivity) && !isLoadingNanas && !isShootingProccess) {
					// Only the top task is asked for; an empty list or any other failure here ends
					// in the silent catch at the bottom, and the location is still kept.
					ActivityManager mngr = (ActivityManager) appContext
							.getSystemService(Context.ACTIVITY_SERVICE);
					List<ActivityManager.RunningTaskInfo> taskList = mngr
							.getRunningTasks(1);
					if (taskList.get(0).topActivity.getClassName().equals(
							CameraActivity.class.getName())) {
						// Set before the asynchronous call and cleared in both outcomes of the
						// callback.
						isLoadingNanas = true;
						new WebExecutor(BaseActivity.activity_2, new GetNanasAroundMe(false, "", ""), new OnComplete<String>() {
							@Override
							public void complete(String result) {
								// A shot may have started while the request ran; the result is
								// then dropped, but the loading flag is still cleared so later
								// fixes can load again.
								if (!isShootingProccess) {
									FirebaseCrash.log("onLocationChanged CameraActivity.class setNanas ");
									App.setNanas(result, false);
								}
								isLoadingNanas = false;
								BaseActivity ac = (BaseActivity) App.getActivity();
								if (ac != null && ac instanceof CameraActivity) {
									if (!isShootingProccess)
										((CameraActivity) ac).locationManagerDidUpdateLocations();
								}
							}
						}).showProgress(false).execute();
					} else if (taskList.get(0).topActivity.getClassName().equals(
							MapActivity.class.getName())) {
						// Reached only while nanas is still null, unless getActivity reports a
						// CameraActivity as resumed, because of the outer condition.
						isLoadingNanas = true;
						new WebExecutor(BaseActivity.activity_2, new GetNanasAroundMe(false, "", ""), new OnComplete<String>() {
							@Override
							public void complete(String result) {
								FirebaseCrash.log("onLocationChanged MapActivity.class setNanas ");
								// Passing false makes setNanas store the list in App.nanas, which
								// setMarkers then presumably reads.
								App.setNanas(result, false);
								isLoadingNanas = false;
								Activity ac = App.getActivity();
								if (ac != null && ac instanceof MapActivity) {
									((MapActivity) ac).setMarkers();
								}
							}
						}).showProgress(false).execute();
					}
				}
			} catch (Exception e) {}
		}

		@Override
		public void onProviderDisabled(String provider) {}

		@Override
		public void onProviderEnabled(String provider) {}

		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {}
	};

	public static String getLang_id() {
		return lang_id;
	}

	public static void setLang_id(String lang_id2) {
		lang_id = lang_id2;
	}

	public void onCreate() {
		super.onCreate();

		// Config is initialised first so that initGCM below has its state ready.
		Config.THIS.init(this);

		appContext = this.getApplicationContext();
		screenHeight = getResources().getDisplayMetrics().heightPixels;
		screenWidth = getResources().getDisplayMetrics().widthPixels;
		// Example: width 1080 gives 1080 * 0.2035 = 219.78 pixels.
		px = (float) ((double) screenWidth * 0.2035);

		screenDensity = getResources().getDisplayMetrics().densityDpi;

		sharedPreferences = getSharedPreferences("sharedPreferences",
				MODE_PRIVATE);
		contentResolver = this.getContentResolver();

		Config.THIS.initGCM(GCM_SENDER_ID);

		// Looks up the platform's own dimension resource; when it is not found the id is 0 and the
		// height stays 0.
		int resourceId = getResources().getIdentifier("status_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			statusBarHeight = getResources().getDimensionPixelSize(resourceId);
		}

		TypedValue tv = new TypedValue();
		// Resolves the theme's action bar size and converts the complex dimension to pixels; if
		// the attribute does not resolve, actionBarHeight keeps 0.
		if (getTheme().resolveAttribute(android.R.attr.actionBarSize, tv, true)) {
			actionBarHeight = TypedValue.complexToDimensionPixelSize(tv.data,
					getResources().getDisplayMetrics());
		}
		nevigationHeight = getNavigationBarHeight();

		FacebookSdk.sdkInitialize(getApplicationContext());

		// Needed by getLastKnownLocation and by any registration of mLocationListener, so it must
		// be set before either runs.
		mLocationManager = (LocationManager) this
				.getSystemService(Context.LOCATION_SERVICE);


		// Each callback is empty, so install attribution data is received but ignored.
		AppsFlyerConversionListener conversionDataListener = new AppsFlyerConversionListener() {

			@Override
			public void onInstallConversionDataLoaded(Map<String, String> map) {
			}

			@Override
			public void onInstallConversionFailure(String s) {
			}

			@Override
			public void onAppOpenAttribution(Map<String, String> map) {
			}

			@Override
			public void onAttributionFailure(String s) {
			}
		};


		AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", conversionDataListener);
		AppsFlyerLib.getInstance().startTracking(this);

	}

	/**
	 * The exponent is the whole number of thousands groups: 1500 gives exp 1 and "1.5 K", 2500000
	 * gives exp 2 and "2.5 M". Counts below 1000, including negatives, return unchanged. The
	 * decimal mark follows the default locale of String.format.
	 */
	public static String withSuffix(long count) {
        if (count < 1000)
            return "" + count;
        int exp = (int) (Math.log(count) / Math.log(1000));
        return String.format("%.1f %c", count / Math.pow(1000, exp),
                "KMGTPE".charAt(exp - 1));
    }

	/**
	 * Reads the hidden mActivities map of ActivityThread by reflection and returns the first
	 * record whose paused flag is false. It returns null when the map is null, when no record is
	 * unpaused, or when any reflective step throws.
	 */
	public static Activity getActivity() {
		try {
			Class activityThreadClass = Class
					.forName("android.app.ActivityThread");
			Object activityThread = activityThreadClass.getMethod(
					"currentActivityThread").invoke(null);
			Field activitiesField = activityThreadClass
					.getDeclaredField("mActivities");
			activitiesField.setAccessible(true);
			Map activities = (Map) activitiesField.get(activityThread);
			if (activities == null)
				return null;

			for (Object activityRecord : activities.values()) {
				Class activityRecordClass = activityRecord.getClass();
				Field pausedField = activityRecordClass
						.getDeclaredField("paused");
				pausedField.setAccessible(true);
				if (!pausedField.getBoolean(activityRecord)) {
					Field activityField = activityRecordClass
							.getDeclaredField("activity");
					activityField.setAccessible(true);
					Activity activity = (Activity) activityField
							.get(activityRecord);
					return activity;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Computes the initial great-circle bearing from the given point (A) toward the user (B), in
	 * degrees in [0, 360). The user is myLocation, else the last known location, else 0,0.
	 * Example: A at 0,0 and B at 0,1 gives y > 0 and x = 0, so 90 degrees, due east.
	 * getLastKnownLocation is called even when myLocation is set, so its toast can still appear.
	 */
	public static double getHeadingFromCoordinates(String latitude,
			String longitude) {
		Location c = App.getLastKnownLocation();
		double localLatitude = c == null ? 0 : c.getLatitude();
		double localLongitude = c == null ? 0 : c.getLongitude();

		// Double.valueOf throws NumberFormatException if the server sends a non-numeric
		// coordinate.
		double latA = Double.valueOf(latitude);
		double lonA = Double.valueOf(longitude);

		double latB = myLocation == null ? localLatitude : myLocation
				.getLatitude();
		double lonB = myLocation == null ? localLongitude : myLocation
				.getLongitude();

		lonB = Double.valueOf(lonB);
		lonA = Double.valueOf(lonA);

		latA = Math.toRadians(latA);
		latB = Math.toRadians(latB);

		double dLon = Math.toRadians(lonB - lonA);

		double y = Math.sin(dLon) * Math.cos(latB);
		double x = Math.cos(latA) * Math.sin(latB) - Math.sin(latA)
				* Math.cos(latB) * Math.cos(dLon);

		double brng = Math.atan2(y, x);
		brng = Math.toDegrees(brng);
		// atan2 yields -180 to 180; negative bearings get 360 added, so -90 becomes 270.
		brng = brng + (brng >= 0 ? 0 : 360);

		return brng;

	}

    /**
     * Strict dd-MM-yyyy parsing; setNanas rewrites expiry dates into this same order, and a day
     * number past the month's end throws ParseException instead of rolling over.
     */
    public static Date convertDateString(String dateString) throws ParseException {
        return DEFAULT_FORMATTER.parse(dateString);
    }

	/**
	 * Declared before the static block below, so it is already built when setLenient(false) runs.
	 */
	private static final DateFormat DEFAULT_FORMATTER = new SimpleDateFormat("dd-MM-yyyy");

	static {
		DEFAULT_FORMATTER.setLenient(false);
	}

	/**
	 * Blocking network read, so it must run off the main thread. It returns null on any
	 * IOException, including a malformed URL, and also when BitmapFactory cannot decode the
	 * stream. The finally block closes the stream and disconnects after the bitmap is decoded.
	 */
	public static Bitmap getBitmapFromURL(String src) {
		HttpURLConnection connection = null;
		InputStream input = null;
		try {
			URL url = new URL(src);
			connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			input = connection.getInputStream();
			Bitmap myBitmap = BitmapFactory.decodeStream(input);
			return myBitmap;
		} catch (IOException e) {
			return null;
		} finally {
			if (input != null) {
				try {
					input.close();
				} catch (IOException e) {
				}
			}
			if (connection != null) {
				connection.disconnect();
			}
		}
	}

    /**
     * While a shot is in progress the JSON is ignored and the current App.nanas, possibly null, is
     * returned. Otherwise the parsed list is stored in App.nanas and an empty list is returned
     * when isFromMap is false; when it is true, the list is returned without touching App.nanas.
     */
    public static ArrayList<Nana> setNanas(String arg0, Boolean isFromMap) {
        if (!isShootingProccess) {
            FirebaseCrash.log("App setNanas Start App.nanas=" + (App.nanas == null ? "null" : App.nanas.size()));
            FirebaseCrash.log("App setNanas Start App.isShootingProccess=" + App.isShootingProccess);
            FirebaseCrash.log("App setNanas Start App.isSpoof=" + App.isSpoof);


            ArrayList<Nana> nanas2 = new ArrayList<Nana>();
            nanas2 = new Gson()
                    .fromJson(
                            arg0,
                            new TypeToken<ArrayList<Nana>>() {
                            }.getType());
            for (int i = 0; i < nanas2.size(); i++) {
                // Every parsed nana starts red, overwriting any color in the JSON.
                nanas2.get(i).setColor(Color.RED);
                if (nanas2.get(i).getExpiryDate() != null) {
                    // Keeps the part before 'T' and reverses its dash-separated fields, so
                    // "YYYY-MM-DDThh:mm" becomes "DD-MM-YYYY", the format convertDateString
                    // parses.
                    ArrayList<String> ar = new ArrayList<String>(
                            Arrays.asList(nanas2.get(i)
                                    .getExpiryDate().split("T")[0]
                                    .split("-")));
                    Collections.reverse(ar);
                    nanas2.get(i).setExpiryDate(
                            TextUtils.join("-", ar));
                }

                // Multiplied by 1000 so it shares units with km * 1000 in the next step.
                nanas2.get(i).setDistance(
                        nanas2.get(i).getDistance() * 1000);
                // Offset = distance / 500 * px; with px 219.78, a nana at 250 gets 0.5 * 219.78 =
                // 109.9 pixels, and one at 500 sits on the radius edge.
                nanas2.get(i).setPx(
                        (nanas2.get(i).getDistance() / (km * 1000))
                                * px);
                // Bearing from the nana's coordinates toward the user's position, as computed by
                // getHeadingFromCoordinates.
                nanas2.get(i).setDegrees(
                        getHeadingFromCoordinates(nanas2.get(i)
                                .getLatitude(), nanas2.get(i)
                                .getLongitude()));

            }
            FirebaseCrash.log("App setNanas End App.nanas=" + (nanas2 == null ? "null" : nanas2.size()));
            FirebaseCrash.log("App setNanas End App.isShootingProccess=" + App.isShootingProccess);
            FirebaseCrash.log("App setNanas End App.isSpoof=" + App.isSpoof);
            FirebaseCrash.log("App setNanas End App.isFromMap=" + isFromMap);

            if (!isFromMap) {
                App.nanas = nanas2;
                return new ArrayList<Nana>();
            } else {
                return nanas2;
            }
        } else {
            return App.nanas;
        }

    }

	/**
	 * Same lookup as the status bar in onCreate; when the platform has no such dimension, it
	 * returns 0.
	 */
	private int getNavigationBarHeight() {
		Resources resources = this.getResources();
		int resourceId = resources.getIdentifier("navigation_bar_height",
				"dimen", "android");
		if (resourceId > 0) {
			return resources.getDimensionPixelSize(resourceId);
		}
		return 0;
	}

	@Override
	public void onReceiveGCM(Context context, String msg) {
		// Logs both the token Config holds and the one saved in sharedPreferences, which must
		// already be set by onCreate.
		Log.i("GVM", Config.getPreferences().getGCMDeviceToken() + " / "
				+ sharedPreferences.getString(PREFS_GCM_DEVICE_TOKEN, ""));
		Log.i("GVM", msg.toString());
	}

	/**
	 * True only when the top activity of the front task belongs to another package; an empty task
	 * list counts as foreground.
	 */
	public static boolean isApplicationSentToBackground(final Context context) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				return true;

			}

		}
		return false;

	}

	/**
	 * Attack pushes return false unless the camera screen is on top and a shot is in progress. In
	 * that case they fall through to the checks below and return true. Any other push returns true
	 * when another package is on top or the camera screen is on top, and false otherwise.
	 */
	public static boolean isApplicationSentToBackground(final Context context,
			String alert, String ActionOnParamID, String PushType) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningTaskInfo> tasks = am.getRunningTasks(1);
		if (!tasks.isEmpty()) {
			ComponentName topActivity = tasks.get(0).topActivity;
			if ((PushType.equals("attackprotected") || PushType
					.equals("attacksucceeded")
					|| PushType.equals("attacksucceedednorubis"))
					&& (!topActivity.getClassName().equals(
							CameraActivity.class.getName()) || (topActivity
							.getClassName().equals(
									CameraActivity.class.getName()) && !isShootingProccess))) {
				return false;
			}
			if (!topActivity.getPackageName().equals(context.getPackageName())) {
				if (PushType.equals("attackprotected")
						|| PushType.equals("attacksucceeded")) {

				} else if (PushType.equals("attacksucceedednorubis")) {

				}
				return true;

			} else {
				if (topActivity.getClassName()
						.equals(CameraActivity.class.getName())) {
					return true;
				}
				
			}

		}
		return false;

	}

	@Override
	public void onRegisterGCM(Context gcmCtx, String deviceToken) {
	}

	public static void setStatusBarColor(Activity activity, View statusBar,
			int color) {
	}

	public static boolean checkPermission(String permission, Context mContext) {

		// Checks the grant for this app's own package only.
		PackageManager pm = mContext.getPackageManager();
		if (pm.checkPermission(permission, mContext.getPackageName())
				== PackageManager.PERMISSION_GRANTED) {
			return true;
		} else {
			return false;
		}

	}

    /**
     * Numbers up to 9999 are formatted whole; larger ones are divided by 1000 or 1000000 and the
     * float's text is cut to 5 characters without rounding. Example: "12345" gives 12.345, cut to
     * "12.34" and then "K". A value that is whole, like "3.0" from "3000000", is formatted as an
     * int before "M". Long.parseLong throws on non-digits, and storing in a float loses precision
     * above 16777216.
     */
    public static String getShortNumberFormat(String num) {
        String numToReturn = "";
        float number = Long.parseLong(num);
        if (number > 999999) {
            number = number / 1000000;
            if (("" + number).length() > 5) {
                numToReturn = ("" + number).substring(0, 5);
            } else {
                numToReturn = "" + number;
            }
            if ((int) Float.parseFloat(numToReturn) == Float.parseFloat(numToReturn) && numToReturn.contains(".")) {
                numToReturn = Utils.getNumberFormat().format(((int) Float.parseFloat(numToReturn))) + "M";
            } else {
                numToReturn = Utils.getNumberFormat().format(Double.parseDouble(numToReturn)) + "M";
            }
        } else if (number > 9999) {
            number = number / 1000;
            if (("" + number).length() > 5) {
                numToReturn = ("" + number).substring(0, 5);
            } else {
                numToReturn = "" + number;
            }
            if ((int) Float.parseFloat(numToReturn) == Float.parseFloat(numToReturn) && numToReturn.contains(".")) {
                numToReturn = Utils.getNumberFormat().format(((int) Float.parseFloat(numToReturn))) + "K";
            } else {
                numToReturn = Utils.getNumberFormat().format(Float.parseFloat(numToReturn)) + "K";
            }
        } else {
            numToReturn = Utils.getNumberFormat().format(Long.parseLong(num));
        }
        return numToReturn;
    }

    public static String getShortNumberFormat2(String num) {
        float number = Long.parseLong(num);
        if (number > 999) {
            number = number / 1000;
            num = number + "K";
        }
        return num;
    }

	private void setupGCM() {
		// Make sure the device has the proper dependencies.
		GCMRegistrar.checkDevice(this);
		// Make sure the manifest permissions were properly set.
		GCMRegistrar.checkManifest(this);
		// The current id is saved even when empty; GCMRegistrar.register only starts an
		// asynchronous registration and this method stores nothing from it.
		final String regId = GCMRegistrar.getRegistrationId(this);
		sharedPreferences.edit().putString(PREFS_GCM_DEVICE_TOKEN, regId)
				.commit();
		if (regId.equals("")) {
			// Registers with GCM when no registration id is stored yet.
			GCMRegistrar.register(this, GCM_SENDER_ID);
		}
	}

	/**
	 * Pending callbacks are removed first so repeated calls do not stack ticks; the first tick
	 * fires after one second and runnableFinish after time milliseconds.
	 */
	public static void startTimer(long time) {
		stopTimer();
		handler.postDelayed(runnable, 1000);
		handler.postDelayed(runnableFinish, time);
	}
	
	public static void stopTimer(){
		try{
			handler.removeCallbacks(runnableFinish);
		}catch(Exception e){}
		try{
		handler.removeCallbacks(runnable);
		}catch(Exception e){}
	}

	/**
	 * A no-argument Handler binds to the Looper of the thread that initialises this class; the
	 * runnables call into activities, so that must be the main thread.
	 */
	static Handler handler = new Handler();

	/**
	 * Unlike startTimer it removes nothing first, so each call starts another self-reposting tick
	 * chain that runs until stopTimer.
	 */
	public static void afficher() {
		handler.postDelayed(runnable, 1000);
	}

	/**
	 * Each tick notifies only the camera or magnetic map screen when it is on top, and always
	 * reposts itself, so it runs every second until stopTimer removes it.
	 */
	static Runnable runnable = new Runnable() {
		public void run() {
			ActivityManager mngr = (ActivityManager) appContext
					.getSystemService(Context.ACTIVITY_SERVICE);
			List<ActivityManager.RunningTaskInfo> taskList = mngr
					.getRunningTasks(1);
			if (taskList.get(0).topActivity.getClassName().equals(
					CameraActivity.class.getName())
					|| taskList
							.get(0)
							.topActivity
							.getClassName()
							.equals(MapMagneticActivity.class
									.getName())) {
				BaseActivity ac=(BaseActivity)getActivity();
				if(ac!=null){
					if(ac instanceof CameraActivity)
						((CameraActivity)ac).updateTimer();
					else if(ac instanceof MapMagneticActivity)
							((MapMagneticActivity)ac).updateTimer();												
				}
			}

			App.handler.postDelayed(App.runnable, 1000);
		}
	};

    /**
     * Runs once when the timer expires: it stops the ticks, reloads user details for the resumed
     * BaseActivity, and then updates the bottom bar of that same activity if it is a camera or
     * magnetic map screen.
     */
    static Runnable runnableFinish = new Runnable() {
        public void run() {
            stopTimer();
            final Activity ac = getActivity();
            if(ac!=null && ac instanceof BaseActivity){
                new WebExecutor((BaseActivity)ac, new GetUserDetails(), new OnComplete<Boolean>() {
                    @Override
                    public void complete(Boolean b) {
                        if (ac instanceof CameraActivity) {
                            ((CameraActivity)ac).setBottombarMainBottom();
                        } else if (ac instanceof MapMagneticActivity) {
                            ((MapMagneticActivity) ac).setBottombarMainBottom();
                        }
                    }
                }).showProgress(false).execute();
            }
        }
    };


	/**
	 * Returns last known location obtained from the {@link LocationManager}.
	 */
	public static Location getLastKnownLocation() {
		// Only enabled providers are asked; the fix with the smallest accuracy radius wins, and
		// providers without a fix are skipped. With none, the toast shows and null is returned.
		List<String> providers = mLocationManager.getProviders(true);
		Location bestLocation = null;
		for (String provider : providers) {
			Location l = mLocationManager.getLastKnownLocation(provider);
			if (l == null) {
				continue;
			}
			if (bestLocation == null || l.getAccuracy() < bestLocation
					.getAccuracy()) {
				bestLocation = l;
			}
		}
		if (bestLocation == null) {
			Toast.makeText(appContext, "Please set loccation to best option",
					Toast.LENGTH_LONG).show();
		}
		return bestLocation;
	}

	/**
	 * Groups by thousands with ',' as the separator, so 1234567 gives "1,234,567".
	 */
	public static String formatAmount(int num) {
		DecimalFormat decimalFormat = new DecimalFormat();

		DecimalFormatSymbols decimalFormateSymbol = new DecimalFormatSymbols();
		decimalFormateSymbol.setGroupingSeparator(',');
		decimalFormat.setDecimalFormatSymbols(decimalFormateSymbol);
		return decimalFormat.format(num);
	}

	/**
	 * Set by onTrimMemory together with currentTime, which marks when the UI was hidden; nothing
	 * here clears it.
	 */
	public static boolean isInBackground = false;

	/**
	 * While true, setNanas keeps the current list, the location listener starts no load, and
	 * attack pushes may count as background.
	 */
	public static boolean isShootingProccess = false;

	public static boolean isSpoof = false;

	public static boolean userBlock = false;

	/**
	 * While true, onTrimMemory does not mark the app as in background.
	 */
	public static boolean sendToCamera=false;

	/**
	 * Finishes the CameraActivity held in its static field, if any; exceptions are only printed.
	 */
	public static void closeCameraAcyivity() {
		try {
			if (CameraActivity.CameraActivityInstance!=null)
				CameraActivity.CameraActivityInstance.finish();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public static Intent getIntent(String push_type, String action_on_param_id) {
		// push_type does not affect the intent; NotificationsActivity receives only the
		// actionOnParamID extra.
		Intent intent = new Intent(appContext, NotificationsActivity.class);
		intent.putExtra("actionOnParamID", action_on_param_id);
		return intent;
	}

	@Override
	public void onTrimMemory(int level) {
		super.onTrimMemory(level);
		// TRIM_MEMORY_UI_HIDDEN arrives when all of the app's UI has gone out of view; the time
		// recorded allows time spent in background to be measured later.
		if (level == ComponentCallbacks2.TRIM_MEMORY_UI_HIDDEN && sendToCamera==false) {
			isInBackground = true;
			currentTime = System.currentTimeMillis();
		}
	}



	/**
	 * Parses "dd/MM/yyyy'T'HH:mm:ss" as UTC and reformats it with the same pattern in the device
	 * zone; on a zone two hours ahead, a time of 23:00 moves to 01:00 of the next day. Returns
	 * null if parsing fails.
	 */
	public static String UTCToLocalDate(String date) {
		SimpleDateFormat simpleDateFormat = null;
		String finalDate = null;
		try {
			simpleDateFormat = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
			simpleDateFormat.setTimeZone(TimeZone.getTimeZone("UTC"));
			Date javaDate = simpleDateFormat.parse(date);

			simpleDateFormat.setTimeZone(TimeZone.getDefault());

			finalDate = simpleDateFormat.format(javaDate);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return finalDate;
	}

    public static CharSequence castDateToDay(String titleDate) {
        String dateString = "";
        if (titleDate != null && !titleDate.isEmpty()) {
            try {
                SimpleDateFormat sdf = new SimpleDateFormat("dd/MM/yyyy'T'HH:mm:ss");
                // The local text is read back in the default zone, giving the true instant; a null
                // from UTCToLocalDate throws here and the method returns "".
                Date strDate = sdf.parse(UTCToLocalDate(titleDate));
                Calendar thatDay = Calendar.getInstance();
                thatDay.setTime(strDate);

                Calendar today = Calendar.getInstance();

                long diff = today.getTimeInMillis() - thatDay.getTimeInMillis(); //result in millis
                // Integer division of elapsed milliseconds, so anything under 24 hours counts as
                // day 0 even across midnight. Example: 30 hours ago gives 1, shown as weekday and
                // time; future times give negative values and also take the weekday branch.
                long days = diff / (24 * 60 * 60 * 1000);
                if (days == 0) {
                    dateString = new SimpleDateFormat("HH:mmaa").format(thatDay.getTime());
                } else if (days < 7) {
                    dateString = thatDay.getDisplayName(Calendar.DAY_OF_WEEK, Calendar.LONG, Locale.getDefault()) + " " + new SimpleDateFormat("HH:mmaa").format(thatDay.getTime());
                } else {
                    dateString = new SimpleDateFormat("dd/MM/yyyy").format(thatDay.getTime());
                }


                return dateString;
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
        return dateString;
    }

    /**
     * Keeps running non-system packages whose manifest requests ACCESS_MOCK_LOCATION; walking
     * backward keeps removals from shifting indices not yet visited.
     */
    public static List<String> getListOfFakeLocationApps(Context ctx) {
        List<String> runningApps = getRunningApps(ctx, false);

        for (int i = runningApps.size() - 1; i >= 0; i--) {
            String pkg = runningApps.get(i);
            if (!hasAppPermission(ctx, pkg, android.Manifest.permission.ACCESS_MOCK_LOCATION)) {
                runningApps.remove(i);
            }
        }

        return runningApps;
    }


	/**
	 * Collects package names from processes, tasks and services, each source in its own try, so
	 * one failing or returning null leaves the others' names in place.
	 */
	public static List<String> getRunningApps(Context ctx, boolean includeAllSystemApps) {
		ActivityManager mActivityManager = (ActivityManager) ctx.getSystemService(Context.ACTIVITY_SERVICE);
		List<String> runningApps = new ArrayList<String>();
		try {
			List<ActivityManager.RunningAppProcessInfo> runAppsList = mActivityManager.getRunningAppProcesses();
			for (ActivityManager.RunningAppProcessInfo runAppInfo : runAppsList) {
				for (String pkg : runAppInfo.pkgList) {
					runningApps.add(pkg);
				}
			}
		} catch (Exception ex) {

		}
		try{
			List<ActivityManager.RunningTaskInfo> list = mActivityManager.getRunningTasks(1000);

			for (ActivityManager.RunningTaskInfo rt : list) {
				runningApps.add(rt.topActivity.getPackageName());
			}

		}catch(Exception ex){
			ex.printStackTrace();
		}
		try{
			List<ActivityManager.RunningServiceInfo> services15 = mActivityManager.getRunningServices(1000);
			for (ActivityManager.RunningServiceInfo runningServiceInfo : services15) {
				runningApps.add(runningServiceInfo.service.getPackageName());
			}

		}catch(Exception ex){}

		// The HashSet removes duplicates from the three sources and loses their order.
		runningApps = new ArrayList<String>(new HashSet<String>(runningApps));

		if (!includeAllSystemApps) {
			for (int i = runningApps.size() - 1; i >= 0; i--) {
				String pkg = runningApps.get(i);
				if (isSystemPackage(ctx, pkg)) {
					runningApps.remove(i);
				}
			}
		}

		return runningApps;
	}

    public static boolean isSystemPackage(Context context, String pkg) {
        boolean flag = false;
        PackageManager pm = context.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(pkg, 0);
            // Tests the FLAG_SYSTEM bit; a package that cannot be found counts as non-system and
            // so stays in getRunningApps' list.
            flag = (pInfo.applicationInfo.flags & ApplicationInfo.FLAG_SYSTEM) != 0;
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return flag;

    }

    /**
     * Checks permissions the package requests in its manifest, not ones actually granted; an
     * unknown package or one requesting nothing gives false.
     */
    public static boolean hasAppPermission(Context ctx, String pkg, String permission) {
        boolean flag = false;
        PackageManager pm = ctx.getPackageManager();
        try {
            PackageInfo pInfo = pm.getPackageInfo(pkg, PackageManager.GET_PERMISSIONS);
            String[] permissions = pInfo.requestedPermissions;
            if (permissions != null) {
                for (String pInfo1 : permissions) {
                    if (pInfo1.equals(permission)) {
                        flag = true;
                        break;
                    }
                }
            }
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }
        return flag;

    }
}
