package com.selrelix.nanasapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityThread;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLStreamHandler;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Callable;

/**
 * What the Android host gives the app when it runs under Robolectric: the running task (the screen
 * in front, for getRunningTasks), media data for MediaPlayer, a location, the network (see
 * {@link #network}), and the activity stack that follows the screens the app starts and finishes.
 */
public class Host {

	public static final double LAT = 32.0853, LNG = 34.7818;

	private final List<ActivityController<? extends Activity>> stack = new ArrayList<>();
	private final Set<Activity> paused = new HashSet<>(), stopped = new HashSet<>();

	public Host() {
		final Application app = RuntimeEnvironment.getApplication();
		app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityResumed(Activity activity) {
				ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
				task.topActivity = activity.getComponentName();
				task.baseActivity = task.topActivity;
				shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
						.setTasks(Collections.singletonList(task));
				record(activity, false);
			}
			public void onActivityPaused(Activity activity) {
				record(activity, true);
			}
			public void onActivityCreated(Activity activity, Bundle state) {}
			public void onActivityStarted(Activity activity) {}
			public void onActivityStopped(Activity activity) {}
			public void onActivitySaveInstanceState(Activity activity, Bundle state) {}
			public void onActivityDestroyed(Activity activity) {}
		});
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(500, 0));
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		shadowOf(lm).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		Location location = new Location(LocationManager.GPS_PROVIDER);
		location.setLatitude(LAT);
		location.setLongitude(LNG);
		location.setAccuracy(5);
		location.setTime(System.currentTimeMillis());
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		network(app.getString(R.string.server_url));
	}

	/**
	 * The device's network, set once for the JVM: Facebook's pictures (graph.facebook.com/&lt;id&gt;/picture)
	 * come from the stand-in server at server_url (its files/&lt;id&gt;/picture, a plain picture), and any
	 * other host but this machine is refused at once, so no run calls an outside host.
	 */
	private static void network(final String server) {
		try {
			final URL http = new URL("http://127.0.0.1/"), https = new URL("https://127.0.0.1/");
			URL.setURLStreamHandlerFactory(protocol -> !protocol.startsWith("http") ? null : new URLStreamHandler() {
				protected URLConnection openConnection(URL u) throws IOException {
					if (u.getHost().equals("graph.facebook.com")) return new URL(server + "files" + u.getFile()).openConnection();
					if (!u.getHost().equals("127.0.0.1") && !u.getHost().equals("localhost"))
						throw new IOException("outside host refused: " + u.getHost());
					return new URL(u.getProtocol().equals("https") ? https : http, u.toString()).openConnection();
				}
			});
		} catch (Error | IOException alreadySet) {
		}
	}

	/** Keeps the paused flag of the activity thread's record as the system does (the app reads it). */
	private static void record(Activity activity, boolean paused) {
		try {
			Field activities = ActivityThread.class.getDeclaredField("mActivities");
			activities.setAccessible(true);
			for (Object record : ((Map<?, ?>) activities.get(ActivityThread.currentActivityThread())).values()) {
				Field recordActivity = record.getClass().getDeclaredField("activity");
				recordActivity.setAccessible(true);
				if (recordActivity.get(record) == activity) {
					Field recordPaused = record.getClass().getDeclaredField("paused");
					recordPaused.setAccessible(true);
					recordPaused.setBoolean(record, paused);
				}
			}
		} catch (ReflectiveOperationException e) {
			throw new AssertionError(e);
		}
	}

	/** Starts a screen as the launcher or another app would. */
	public <T extends Activity> T launch(Class<T> cls, Intent intent) {
		ActivityController<T> controller = Robolectric.buildActivity(cls, intent);
		pauseFront();
		stack.add(controller);
		controller.setup();
		settle();
		return controller.get();
	}

	/** Runs the main looper until the app is quiet: starts what it started, drops what it finished. */
	public void settle() {
		for (int i = 0; i < 50; i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next != null && next.getComponent() != null) {
				try {
					@SuppressWarnings("unchecked")
					Class<? extends Activity> cls = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
					ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, next);
					pauseFront();
					stack.add(controller);
					controller.setup();
				} catch (ClassNotFoundException e) {
					throw new AssertionError(e);
				}
				continue;
			}
			if (!dropFinished()) return;
		}
	}

	/** Waits, running the main looper, until the condition holds (requests run on other threads). */
	public void waitFor(Callable<Boolean> condition) {
		long end = System.currentTimeMillis() + 15000;
		try {
			while (true) {
				settle();
				if (condition.call()) return;
				if (System.currentTimeMillis() > end) throw new AssertionError("timed out; front: " + front());
				Thread.sleep(20);
			}
		} catch (AssertionError e) {
			throw e;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Waits until the screen in front is of the given class. */
	@SuppressWarnings("unchecked")
	public <T extends Activity> T waitFor(final Class<T> cls) {
		waitFor(() -> front() != null && cls.isInstance(front()));
		return (T) front();
	}

	public Activity front() {
		return stack.isEmpty() ? null : stack.get(stack.size() - 1).get();
	}

	/** The user presses back on the screen in front. */
	public void back() {
		front().onBackPressed();
		settle();
	}

	private void pauseFront() {
		if (!stack.isEmpty()) {
			ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
			if (paused.add(top.get())) top.pause();
			if (!top.get().isFinishing() && stopped.add(top.get())) top.stop();
		}
	}

	private boolean dropFinished() {
		boolean dropped = false;
		for (int i = stack.size() - 1; i >= 0; i--) {
			ActivityController<? extends Activity> c = stack.get(i);
			if (c.get().isFinishing() || c.get().isDestroyed()) {
				stack.remove(i);
				if (!c.get().isDestroyed()) {
					if (paused.add(c.get())) c.pause();
					if (stopped.add(c.get())) c.stop();
					c.destroy();
				}
				dropped = true;
				if (i == stack.size() && !stack.isEmpty()) {
					ActivityController<? extends Activity> top = stack.get(stack.size() - 1);
					deliverResult(c.get(), top.get());
					top.restart().resume();
					paused.remove(top.get());
					stopped.remove(top.get());
				}
			}
		}
		return dropped;
	}

	/** Hands a finished screen's result to the screen under it, as the host does for startActivityForResult. */
	private void deliverResult(Activity finished, Activity under) {
		try {
			shadowOf(under).receiveResult(finished.getIntent(), shadowOf(finished).getResultCode(),
					shadowOf(finished).getResultIntent());
		} catch (RuntimeException notForResult) {
		}
	}
}
