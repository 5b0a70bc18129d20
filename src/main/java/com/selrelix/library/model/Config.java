/*
 * Holds app-wide state in a single enum instance and exposes it through static getters: the
 * Application, preferences, screen size, density, last location and a shared thread pool. init
 * must run first. It tears down any earlier state, builds the globals, empties the caches and sets
 * up the image loader, in that order. Other methods clear caches off the main thread, wait for or
 * register a GCM token, forward GCM broadcasts to the Application and change the default locale.
 */
package com.selrelix.library.model;

import android.annotation.TargetApi;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.WindowManager;
import android.widget.Toast;

import com.selrelix.library.controller.GCMBroadcastReceiver;
import com.selrelix.library.controller.LocationResolver;
import com.selrelix.library.controller.activity.SuperActivity;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.selrelix.SendDebugError;
import com.selrelix.library.utils.AndroidUtils;
import com.selrelix.library.utils.StorageUtils;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.utils.L;

import correct.org.apache.commons.io.FileUtils;
import correct.org.apache.commons.lang3.StringUtils;
import correct.org.apache.commons.lang3.time.StopWatch;

import java.io.IOException;
import java.lang.reflect.Method;
import java.util.Locale;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

public enum Config {
	THIS;

	// Flags

	public static final boolean DEBUG = false;
	public static boolean isErrorOpen = false;
	public static boolean isErrorWasOpen = false;



    // Private fields

	private Application context;
	private ConfigPreferences preferences;

	private Location mostRecentLocation;
	private DimensionsRect screenDimension; // computed once on init
	private Density density;
    private ThreadPoolExecutor threadPool;

    // Cache cleaning tasks
	private static final Runnable cleanMemoryTask = new Runnable() {
		@Override
		public void run() {
			if (ImageLoader.getInstance().isInited())
				ImageLoader.getInstance().clearMemoryCache();
			System.gc();
		}
	};

	/**
	 * Empties the app cache directory as well as both image loader caches. A failed directory
	 * clean is ignored, so the loader caches are still cleared.
	 */
	private static final Runnable cleanAllCacheTask = new Runnable() {
		@Override
		public void run() {
			try {
				FileUtils.cleanDirectory(StorageUtils.getAppCacheDir());
			} catch (IOException e) {
			}
			if (ImageLoader.getInstance().isInited()) {
				ImageLoader.getInstance().clearMemoryCache();
				ImageLoader.getInstance().clearDiscCache();
			}
			System.gc();
		}
	};


	// Static methods
	public static void cleanAllCache() {
		// Called on the main thread, the work is handed to the pool so the UI is not blocked. On
		// any other thread it runs inline, so the caller waits for it.
		if (AndroidUtils.isMainThread())
			getThreadPool().submit(cleanAllCacheTask);
		else
			cleanAllCacheTask.run();
	}

	public static void cleanMemoryCache() {
		if (AndroidUtils.isMainThread())
			getThreadPool().submit(cleanMemoryTask);
		else
			cleanMemoryTask.run();
	}

	public static void finishAll() {
		final Intent broadcast = new Intent(SuperActivity.SUPER_ACTIVITY_BROADCAST);
		broadcast.putExtra(SuperActivity.SUPER_ACTIVITY_BROADCAST_FINISH_ALL, true);
		// Asks every running SuperActivity to finish by sending a broadcast with the finish-all
		// extra.
		getContext().sendBroadcast(broadcast);
	}

	// Getters
    public static Application getContext() {
		return THIS.context;
	}

	public static Language getDefaultLocale() {
		return Language.fromCode(Locale.getDefault().getLanguage());
	}

	public static Density getDensity() {
		return THIS.density;
	}

	public static Location getLocation() {
		// Falls back lazily to the location stored in preferences and keeps it for later calls.
		if (THIS.mostRecentLocation == null) THIS.mostRecentLocation = getPreferences().getLastLocation();
		return THIS.mostRecentLocation;
	}

    public static ConfigPreferences getPreferences() {
        return THIS.preferences;
    }

	public static DimensionsRect getScreenDimens() {
		return THIS.screenDimension;
	}

	public static ThreadPoolExecutor getThreadPool() {
		return THIS.threadPool;
	}

	public static boolean hasLocation() {
		// A latitude or longitude of exactly 0.0 counts as no location, so a stored zeroed
		// location reads as missing.
		return getLocation().getLatitude() != 0.0 && getLocation().getLongitude() != 0.0;
	}

    public static void setLocation(final Location location) {
		// Null updates are dropped, so the last known location is kept.
		if (location != null) {
			THIS.mostRecentLocation = location;
			getPreferences().setLastLocation(location);
		}
	}

    // Polls every 500 ms until a GCM token is stored or the timeout has passed
	public static void waitForGCM(final Handler handler, final long minWait, final long timeout, final OnComplete<Boolean> callback) {
        final StopWatch sw = new StopWatch();
        sw.start();

        handler.post(new Runnable() {

            @Override
            public void run() {

                // The token is not checked until minWait has passed. With minWait 2000 and timeout
                // 10000, polling starts near 2000 ms and reports true as soon as a token is
                // stored. The token is checked before the timeout, so it reports false only on the
                // first tokenless poll after 10000 ms. The callback runs on the handler's thread.
                if (sw.getTime() < minWait) {
                    handler.postDelayed(this, 500);
                } else if (StringUtils.isNotBlank(getPreferences().getGCMDeviceToken())) {
                    sw.stop();
                    callback.complete(true);
                } else if (sw.getTime() > timeout) {
                    sw.stop();
                    callback.complete(false);
                } else {
                    handler.postDelayed(this, 500);
                }
            }
        });
	}


	// Public methods
	public void clean() {
		// Swallows every Throwable so init can always continue after tearing down the earlier
		// state.
		try {
            context = null;
            if (threadPool != null)
            {
                // shutdownNow interrupts running tasks and drops queued ones before the image
                // loader is destroyed.
                threadPool.shutdownNow();
                threadPool.purge();
            }
			if (ImageLoader.getInstance().isInited()) ImageLoader.getInstance().destroy();
		} catch (final Throwable t) {}
	}

    public void init(final Application context) {
        // The order matters: initGlobals creates the pool and the preferences that cleanAllCache,
        // the GCM code and the location code use.
        clean();

        this.context = context;
        initGlobals();
        cleanAllCache();
        initImageLoader();
        LocationResolver.findLocation(1000);
	}

    public void initGCM(final String GCMSenderID) {

        // Registration is blocking network work, so it runs on the pool. The token is stored in
        // preferences, where waitForGCM looks for it.
        getThreadPool().submit(new Runnable() {

            @Override
            public void run() {

                try {
                    final GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(getContext());
                    final String regId = gcm.register(GCMSenderID);
                    getPreferences().setGCMDeviceToken(regId);
                } catch (final IOException e) {
                    // Toasts must be shown from the main thread
                    new Handler(Looper.getMainLooper()).post(new Runnable() {

                        @Override
                        public void run() {
                            Toast.makeText(getContext(),"אנא התקן את חשבון ה google שלך בכדי לקבל נוטיפיקציות",200).show();
                        }
                    });
                    e.printStackTrace();
                }
            }
        });
    }

    public void onGCMBroadcastReceived(final Context context, final String msg) {
        // Broadcasts are ignored unless the Application implements GCMBroadcastListener.
        if (THIS.context instanceof GCMBroadcastReceiver.GCMBroadcastListener)
        {
        	((GCMBroadcastReceiver.GCMBroadcastListener) THIS.context).onReceiveGCM(context, msg);
        }
    }

    public void onGCMBroadcastRegistered(final Context context, final String regId) {
    	if (THIS.context instanceof GCMBroadcastReceiver.GCMBroadcastListener)
    	{
    		((GCMBroadcastReceiver.GCMBroadcastListener) THIS.context).onRegisterGCM(context, regId);
    	}
    }

	public void printDebug() {
	}

	public void printMemLog() {
	}

	public void setDefaultLocale(final Language l) {
		Locale.setDefault(l.getLocale());
		final Configuration config = new Configuration();
		config.locale = l.getLocale();
		// The resources are updated too, so strings loaded afterwards use the new locale.
		getContext().getResources().updateConfiguration(config, getContext().getResources().getDisplayMetrics());
	}


	// Private methods
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private DimensionsRect getRealScreenDimens(final Application context) {

		// These metrics start as fallbacks and are returned unchanged if the real-size lookup
		// throws.
		int width  = context.getResources().getDisplayMetrics().widthPixels;
		int height = context.getResources().getDisplayMetrics().heightPixels;
		final DisplayMetrics metrics = new DisplayMetrics();
		final Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

		try {
			// API 17 added getRealMetrics. Older versions reach getRawHeight and getRawWidth
			// through reflection.
			if (Build.VERSION.SDK_INT >= 17) {
				display.getRealMetrics(metrics);
				width  = metrics.widthPixels;
				height = metrics.heightPixels;
			} else {
				final Method mGetRawH = Display.class.getMethod("getRawHeight");
				final Method mGetRawW = Display.class.getMethod("getRawWidth");
				width = (Integer) mGetRawW.invoke(display);
				height = (Integer) mGetRawH.invoke(display);
			}
		} catch (final Exception e) {
		}

		return new DimensionsRect(width, height);
	}

	private void initGlobals() {
        SendDebugError.setUncaughtException();
		screenDimension = getRealScreenDimens(context);
		density = new Density(context.getResources());
        preferences = new ConfigPreferences(context);
        // Core and maximum size are equal at max(5, cores*4), so 2 cores give 8 threads and 1 core
        // gives 5. Because the queue is unbounded, tasks wait in it rather than being rejected
        // once all threads are busy.
        threadPool = new ThreadPoolExecutor(Math.max(5, Runtime.getRuntime().availableProcessors() * 4), Math.max(5, Runtime.getRuntime().availableProcessors() * 4), 60, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>());
        // Lets idle core threads end after 60 seconds, so an unused pool holds no threads.
        threadPool.allowCoreThreadTimeOut(true);
    }

    private void initImageLoader() {
        // RGB_565 uses 2 bytes per pixel instead of 4, and power-of-two sampling shrinks large
        // images. Images are cached on disk only, not in memory.
        final DisplayImageOptions options = new DisplayImageOptions.Builder()
            .bitmapConfig(Bitmap.Config.RGB_565)
            .imageScaleType(ImageScaleType.IN_SAMPLE_POWER_OF_2)
            .resetViewBeforeLoading(true)
            .cacheInMemory(false)
            .cacheOnDisc(true)
            .build();

        final ImageLoaderConfiguration configuration = new ImageLoaderConfiguration.Builder(context)
            .defaultDisplayImageOptions(options)
            .build();
        ImageLoader.getInstance().init(configuration);

        L.disableLogging();
    }
}
