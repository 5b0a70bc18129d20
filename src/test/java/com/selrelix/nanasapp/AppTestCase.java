package com.selrelix.nanasapp;

import android.content.Intent;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.atomic.AtomicReference;

import server.StandInServer;
import web.GetUserDetails;
import web.SignIn;

/**
 * Runs the app (App, from the manifest) under Robolectric against the stand-in server on this
 * machine, with the host of {@link Host}.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

	protected static StandInServer server;
	protected Host host;

	@BeforeClass
	public static void startServer() throws Exception {
		server = StandInServer.start(StandInServer.PORT);
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	@Before
	public void startHost() {
		server.reset();
		host = new Host();
	}

	/** Signs in through the app's own requests, as WelcomeBack does, and marks the first-run gates as passed. */
	protected void signIn(String email, String password) {
		final AtomicReference<Object> done = new AtomicReference<>();
		new WebExecutor(null, new SignIn(email, password, FirebaseAnalytics.getInstance(RuntimeEnvironment.getApplication())),
				new OnComplete<String>() {
					public void complete(String result) {
						new WebExecutor(null, new GetUserDetails(), new OnComplete<Boolean>() {
							public void complete(Boolean ok) {
								done.set(ok);
							}
						}).execute();
					}
				}).execute();
		host.waitFor(() -> done.get() != null);
		App.sharedPreferences.edit().putBoolean("TOS_AGREEMENT", true).putBoolean("Tutorial_viewd", true).commit();
	}

	/** A dialog holding the given view is in front (not the progress dialog shown while a request runs). */
	protected static boolean dialogShowing(int id) {
		return ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(id) != null;
	}

	/** The app's start from the launcher. */
	protected SplashActivity start() {
		return host.launch(SplashActivity.class, new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
	}
}
