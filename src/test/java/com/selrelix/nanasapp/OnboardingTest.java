/*
 * Runs the app from its start through welcome, sign-up, sign-in, profile and the gates before the
 * hub: terms, tutorial, location, sprite download and the block notices. Each test checks which
 * screen comes next and what is stored in preferences. A lifecycle callback records the class of
 * every created activity in made, so screens that pass too quickly, such as DownloadActivity, can
 * still be checked afterwards. Helpers either run the app's own requests (request, signUp) or act
 * on views as the user does (tap, type, fill, leave, select, takePhoto). Tests that stop the
 * server restart it on the same port before going on.
 */
package com.selrelix.nanasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;

import com.facebook.AccessToken;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.selrelix.library.controller.activity.crop.ActivityCrop;
import com.selrelix.library.controller.activity.crop.lib.CropImageView;
import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.StorageUtils;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.concurrent.atomic.AtomicReference;

import activity.AboutYouActivity;
import activity.AllowLocationActivity;
import activity.CameraActivity;
import activity.CreateUserActivity;
import activity.DownloadActivity;
import activity.ProfileRankActivity;
import activity.ResetPasswordActivity;
import activity.SpoofActivity;
import activity.ThiefActivity;
import activity.TosActivity;
import activity.TutorialActivity;
import activity.WelcomeActivity;
import activity.WelcomeBackActivity;
import server.StandInServer;
import web.SetUserSpoofMockLocation;
import web.SignUp;

/** The app's start, sign-up, sign-in, profile and the first-run gates. */
public class OnboardingTest extends AppTestCase {

	/** Every screen made, in order (a screen may pass too fast for host.front() to see it). */
	private final List<Class<?>> made = new ArrayList<>();

	/**
	 * Clears the static flags earlier tests may have set and any Facebook session, then registers
	 * the callback that fills made for this test.
	 */
	@Before
	public void resetStatics() {
		App.isDownloaded = false;
		App.isSpoof = false;
		Config.isErrorWasOpen = false;
		AccessToken.setCurrentAccessToken(null);
		RuntimeEnvironment.getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
			public void onActivityCreated(Activity a, Bundle state) {
				made.add(a.getClass());
			}
			public void onActivityStarted(Activity a) {}
			public void onActivityResumed(Activity a) {}
			public void onActivityPaused(Activity a) {}
			public void onActivityStopped(Activity a) {}
			public void onActivitySaveInstanceState(Activity a, Bundle state) {}
			public void onActivityDestroyed(Activity a) {}
		});
	}

	// ---- start

	@Test
	public void falseUpdateCheckShowsItsDialogAndReloadAsksAgain() throws Exception {
		// With the server down, the start check fails and shows the time error dialog while the
		// splash stays in front.
		server.stop();
		start();
		host.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(App.appContext.getString(R.string.time_error), shadowOf(dialog).getTitle().toString());
		assertTrue(host.front() instanceof SplashActivity);
		// The server is back on the same port before the retry, so pressing the positive button
		// this time reaches the welcome screen.
		server = StandInServer.start(StandInServer.PORT);
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.waitFor(WelcomeActivity.class);
	}

	@Test
	public void deadSessionWipesTheStoredStateAndReturnsToWelcome() {
		App.sharedPreferences.edit().putString(App.accessToken, "expired").commit();
		start();
		host.waitFor(WelcomeActivity.class); // GetUserDetails answers 401
		signIn("dana@example.com", "dana1234");
		request(new SetUserSpoofMockLocation()); // a warning holds the splash until "got it"
		start();
		BlockActivity warning = host.waitFor(BlockActivity.class);
		server.reset(); // the session dies meanwhile
		tap(warning, R.id.btn_got);
		host.waitFor(WelcomeActivity.class); // GetNanasAssets answers 401
		// The wipe clears the session, the user's details and the terms agreement, but keeps the
		// tutorial marked as seen.
		assertEquals("", App.sharedPreferences.getString(App.accessToken, ""));
		assertEquals("", App.sharedPreferences.getString("userFullName", ""));
		assertFalse(App.sharedPreferences.getBoolean("TOS_AGREEMENT", false));
		assertTrue(App.sharedPreferences.getBoolean("Tutorial_viewd", false));
	}

	// ---- sign-up by e-mail

	@Test
	public void signUpByEmailShowsTakenNameAndEmailThenReachesAboutYou() {
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.register);
		CreateUserActivity form = host.waitFor(CreateUserActivity.class);
		// "Dana Levi" is taken, so only the name error shows.
		fill(form, "Dana Levi", "new@example.com", "secret123", "secret123");
		tap(form, R.id.conti);
		host.waitFor(() -> form.findViewById(R.id.name_error).isShown());
		assertEquals(form.getString(R.string.name_exists_error), text(form, R.id.name_error));
		// Dana's e-mail is taken, so the e-mail error follows once the name is free.
		fill(form, "New Player", "dana@example.com", "secret123", "secret123");
		tap(form, R.id.conti);
		host.waitFor(() -> form.findViewById(R.id.email_error).isShown());
		assertEquals(form.getString(R.string.email_exists_error), text(form, R.id.email_error));
		fill(form, "New Player", "new@example.com", "secret123", "secret123");
		tap(form, R.id.conti);
		AboutYouActivity about = host.waitFor(AboutYouActivity.class);
		// The sign-up succeeded: the nickname is carried over and a session is stored.
		assertEquals("New Player", text(about, R.id.nickname_et));
		assertFalse(App.sharedPreferences.getString(App.accessToken, "").isEmpty());
	}

	@Test
	public void createUserShowsEachBadFieldAndSendsNothing() {
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.register);
		CreateUserActivity form = host.waitFor(CreateUserActivity.class);
		// Every field is bad: a two-letter name, an e-mail with no domain, a short password and a
		// repeat that differs.
		fill(form, "ab", "not-an-email", "short", "other");
		leave(form, R.id.re_enter_pass_et);
		for (int id : new int[]{R.id.name_error, R.id.email_error, R.id.password_error, R.id.repeat_password_error})
			assertTrue(form.findViewById(id).isShown());
		// Continue sends nothing: the form stays in front.
		tap(form, R.id.conti);
		host.settle();
		assertSame(form, host.front());
		// A password longer than sign-in takes (30) is refused here too, though its repeat matches.
		fill(form, "New Player", "new@example.com", "secret1234567890123456789012345", "secret1234567890123456789012345");
		assertEquals(0.5f, form.findViewById(R.id.conti).getAlpha(), 0); // the form stays dimmed: not ready to send
		assertEquals("", App.sharedPreferences.getString(App.accessToken, ""));
	}

	// ---- profile, image capture and crop

	@Test
	public void profileWithCroppedPhotoIsSavedThenTheGatesRun() throws Exception {
		// An account with a session and no birth date, so start stops at the profile screen.
		signUp("Fresh Player", "fresh@example.com", "fresh1234");
		start();
		AboutYouActivity about = host.waitFor(AboutYouActivity.class);
		assertEquals("Fresh Player", text(about, R.id.nickname_et));
		((TextView) about.findViewById(R.id.nickname_et)).setText("Omer Cohen");
		tap(about, R.id.female_button_off);
		birthDate(about, "07", "03", "2000");
		// "Omer Cohen" is taken: a toast, and the profile screen stays.
		tap(about, R.id.conti);
		host.waitFor(() -> about.getString(R.string.name_exists_error).equals(ShadowToast.getTextOfLatestToast()));
		assertSame(about, host.front());
		((TextView) about.findViewById(R.id.nickname_et)).setText("Fresh Player");
		// 800 x 600 is large enough that the crop screen opens.
		takePhoto(about, 800, 600);
		ActivityCrop crop = host.waitFor(ActivityCrop.class);
		// Save is tapped only once the crop view has its highlight.
		host.waitFor(() -> !find(crop.getWindow().getDecorView(), CropImageView.class).mHighlightViews.isEmpty());
		find(crop.getWindow().getDecorView(), ImageButton.class).performClick(); // save
		host.waitFor(() -> host.front() == about);
		tap(about, R.id.conti);
		host.waitFor(TosActivity.class); // terms are the next unmet gate
		// Month, day, year from the spinners are stored as year-month-day, 07 and 03 giving
		// 2000-07-03; the female button is stored as "2".
		assertEquals("2000-07-03", App.sharedPreferences.getString("userDateOfBirth", ""));
		assertEquals("2", App.sharedPreferences.getString("userGender", ""));
		assertTrue(App.sharedPreferences.getString("ImageFile", "").contains("/files/photo_"));
	}

	@Test
	public void profileEditFromRanksGoesBackWithTheNewPicture() throws Exception {
		signIn("dana@example.com", "dana1234");
		// Launched straight, so the profile screen returns its result to it.
		ProfileRankActivity ranks = host.launch(ProfileRankActivity.class, new Intent());
		tap(ranks, R.id.edit_iv);
		AboutYouActivity about = host.waitFor(AboutYouActivity.class);
		assertEquals("Dana Levi", text(about, R.id.nickname_et));
		takePhoto(about, 300, 300); // small enough: no crop
		tap(about, R.id.conti);
		host.waitFor(() -> host.front() == ranks);
		// The profile screen finishes with RESULT_OK and an imagePath extra naming a file that
		// exists.
		assertEquals(Activity.RESULT_OK, shadowOf(about).getResultCode());
		assertTrue(new File(shadowOf(about).getResultIntent().getStringExtra("imagePath")).exists());
		assertTrue(App.sharedPreferences.getString("ImageFile", "").contains("/files/photo_"));
	}

	// ---- sign-in, reset password

	@Test
	public void signInRefusesAWrongPasswordAndTheRightOneGoesThroughTheGates() {
		signUp("Fresh Player", "fresh@example.com", "fresh1234");
		// Clearing preferences after signing up drops the stored session, so start shows the
		// welcome screen.
		App.sharedPreferences.edit().clear().commit();
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.welcome_back);
		WelcomeBackActivity login = host.waitFor(WelcomeBackActivity.class);
		type(login, R.id.name_et, "fresh@example.com");
		type(login, R.id.password_et, "wrong1234");
		tap(login, R.id.conti);
		// A wrong password shows the toast, and sign-in stays in front.
		host.waitFor(() -> "Email or password are incorrect".equals(ShadowToast.getTextOfLatestToast()));
		assertSame(login, host.front());
		type(login, R.id.password_et, "fresh1234");
		tap(login, R.id.conti);
		host.waitFor(AboutYouActivity.class); // birth date unset
	}

	@Test
	public void signInWithTheConnectionLostClosesTheLoaderAndLetsTheUserRetry() throws Exception {
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.welcome_back);
		WelcomeBackActivity login = host.waitFor(WelcomeBackActivity.class);
		type(login, R.id.name_et, "dana@example.com");
		type(login, R.id.password_et, "dana1234");
		// The server stops after the fields are filled; the finally restarts it even if the wait
		// fails, so later steps and tests have it back.
		server.stop();
		try {
			tap(login, R.id.conti);
			// The loader is over once the screen's warp_all layer is clickable again and no dialog
			// shows.
			host.waitFor(() -> login.findViewById(com.selrelix.library.R.id.warp_all).isClickable() && !ShadowDialog.getLatestDialog().isShowing());
		} finally {
			server = StandInServer.start(StandInServer.PORT);
		}
		tap(login, R.id.conti);
		host.waitFor(TosActivity.class); // the next gate: its terms are not yet agreed on this device
	}

	@Test
	public void resetPasswordRefusesEmptyAndMalformedEmail() {
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.welcome_back);
		tap(host.waitFor(WelcomeBackActivity.class), R.id.layot_f);
		ResetPasswordActivity reset = host.waitFor(ResetPasswordActivity.class);
		// An empty e-mail brings the enter-email toast.
		tap(reset, R.id.btn_reset_pass);
		assertEquals(reset.getString(R.string.enter_email), ShadowToast.getTextOfLatestToast());
		// An e-mail with no dot in its domain disables the reset button.
		type(reset, R.id.email_et, "dana@example");
		assertFalse(reset.findViewById(R.id.btn_reset_pass).isEnabled());
		type(reset, R.id.email_et, "dana@example.com");
		tap(reset, R.id.btn_reset_pass);
		host.waitFor(WelcomeBackActivity.class);
	}

	// ---- Facebook sign-in

	@Test
	public void facebookSignInUploadsItsPictureAndASecondSignInFindsTheSameAccount() {
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.register_whis);
		TosActivity tos = host.waitFor(TosActivity.class); // the Facebook profile gives the birth date
		assertTrue(App.sharedPreferences.getString("ImageFile", "").contains("/files/photo_"));
		// The account's ID, to compare after preferences are cleared and Facebook is used again.
		String account = App.sharedPreferences.getString("IDUser", "");
		App.sharedPreferences.edit().clear().commit();
		start();
		tap(host.waitFor(WelcomeActivity.class), R.id.register_whis);
		// A new terms screen, not the old one, shows the second sign-in ran through.
		host.waitFor(() -> host.front() != tos && host.front() instanceof TosActivity);
		// The same ID: the second Facebook sign-in found the first account.
		assertEquals(account, App.sharedPreferences.getString("IDUser", ""));
	}

	@Test
	public void facebookPictureThatCannotBeHadClosesTheLoaderAndLetsTheUserRetry() throws Exception {
		start();
		WelcomeActivity welcome = host.waitFor(WelcomeActivity.class);
		server.stop(); // the picture's server does not answer
		tap(welcome, R.id.register_whis);
		// The Facebook token was set, and the failed picture fetch re-enabled the button.
		host.waitFor(() -> AccessToken.getCurrentAccessToken() != null && welcome.findViewById(R.id.register_whis).isEnabled());
		server = StandInServer.start(StandInServer.PORT);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertTrue(welcome.findViewById(R.id.welcome_back).isEnabled());
		assertSame(welcome, host.front());
		// No session was stored, and the welcome screen stays in front with its buttons usable.
		assertEquals("", App.sharedPreferences.getString(App.accessToken, ""));
	}

	// ---- terms, tutorial, location, sprites

	@Test
	public void termsDeclineKeepsThemUnacceptedAndAgreeGoesOn() {
		signIn("dana@example.com", "dana1234");
		prefs(false, false);
		start();
		TosActivity tos = host.waitFor(TosActivity.class);
		// Declining and pressing Back keeps the terms screen in front with its dialog.
		tap(tos, R.id.disagree);
		host.back();
		assertSame(tos, host.front());
		assertEquals("TOS Agreement", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
		// The default is true, so false here means false was stored.
		assertFalse(App.sharedPreferences.getBoolean("TOS_AGREEMENT", true));
		tap(tos, R.id.agree);
		host.waitFor(TutorialActivity.class);
		assertTrue(App.sharedPreferences.getBoolean("TOS_AGREEMENT", false));
	}

	@Test
	public void tutorialPagesShowSkipThenLetsAndBothButtonsGoOn() {
		signIn("dana@example.com", "dana1234");
		prefs(true, false);
		start();
		TutorialActivity tutorial = host.waitFor(TutorialActivity.class);
		ViewPager pager = (ViewPager) tutorial.findViewById(R.id.viewpager);
		// Three pages; the last one shows the start button instead of skip.
		assertEquals(3, pager.getAdapter().getCount());
		pager.setCurrentItem(2, false);
		host.settle();
		assertTrue(tutorial.findViewById(R.id.lets_button).isShown());
		assertFalse(tutorial.findViewById(R.id.skip_button).isShown());
		tap(tutorial, R.id.lets_button);
		host.waitFor(CameraActivity.class);
		// The tutorial leads through the download screen to the hub.
		assertTrue(made.contains(DownloadActivity.class));
		assertTrue(App.sharedPreferences.getBoolean("Tutorial_viewd", false));
		// Resetting the gates makes start show the tutorial again, this time left on its first
		// page, where skip shows.
		prefs(true, false);
		start();
		TutorialActivity again = host.waitFor(TutorialActivity.class);
		assertTrue(again.findViewById(R.id.skip_button).isShown());
		tap(again, R.id.skip_button);
		host.waitFor(() -> again.isFinishing() && host.front() instanceof CameraActivity);
		assertTrue(App.sharedPreferences.getBoolean("Tutorial_viewd", false));
	}

	@Test
	public void allowLocationSendsToTheSettingsWhileGpsIsOffThenGoesOn() {
		signIn("dana@example.com", "dana1234");
		// GPS off makes the location screen the next gate.
		gps(false);
		start();
		AllowLocationActivity allow = host.waitFor(AllowLocationActivity.class);
		host.back();
		assertSame(allow, host.front()); // Back is refused while GPS is off
		tap(allow, R.id.allow_location_btn);
		Intent settings = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
		assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(allow).getNextStartedActivityForResult().intent.getAction());
		shadowOf(allow).receiveResult(settings, Activity.RESULT_CANCELED, null);
		host.settle();
		// Still off after the settings return, so the settings are opened again with request code
		// 1.
		assertEquals(1, shadowOf(allow).getNextStartedActivityForResult().requestCode); // still off: settings again
		gps(true);
		shadowOf(allow).receiveResult(settings, Activity.RESULT_CANCELED, null);
		host.waitFor(CameraActivity.class);
		assertTrue(made.contains(DownloadActivity.class));
	}

	@Test
	public void allowLocationWithNoKnownLocationPromptsForThePermissionUntilOneIsKnown() {
		signIn("dana@example.com", "dana1234");
		// The terms are unmet and the tutorial seen, so start stops at the terms, and their
		// agreement leads to the location screen.
		prefs(false, true);
		// No last known location on either provider; the one removed is kept to put back later.
		Location here = knownLocation(null);
		start();
		tap(host.waitFor(TosActivity.class), R.id.agree);
		AllowLocationActivity allow = host.waitFor(AllowLocationActivity.class);
		AlertDialog prompt = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(prompt.isShowing());
		// The intent the result is returned for, matching the app-details settings the prompt
		// opens.
		Intent details = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", allow.getPackageName(), null));
		prompt.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		shadowOf(allow).receiveResult(details, Activity.RESULT_CANCELED, null);
		host.settle();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog(); // still none known: asked again
		assertNotSame(prompt, again);
		assertTrue(again.isShowing());
		// A known location again, so the next return from the settings goes on to the hub.
		knownLocation(here);
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		host.settle();
		shadowOf(allow).receiveResult(details, Activity.RESULT_CANCELED, null);
		host.waitFor(CameraActivity.class);
	}

	@Test
	public void spritesAreSavedUnderTheAppFolderAndNotAskedForAgain() {
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class);
		assertTrue(made.contains(DownloadActivity.class));
		String assets = App.sharedPreferences.getString("NanasAssets", "");
		// Types 1 through 12: each is listed in the stored assets string, and its first frame is a
		// non-empty file under the app folder.
		for (int type = 1; type <= 12; type++) {
			assertTrue(assets.contains("q" + type + "q"));
			assertTrue(new File(StorageUtils.getAppDir(), "animationFiles/nana_" + type + "_1.png").length() > 0);
		}
		made.clear();
		start();
		// The second start goes to the hub without the download screen.
		host.waitFor(() -> made.contains(CameraActivity.class));
		assertFalse(made.contains(DownloadActivity.class));
	}

	// ---- block and spoof notices

	@Test
	public void fakeLocationAppIsReportedThenWarnedThenBlocked() {
		// Listing the app that asks for mock locations makes the app report the user as a spoofer.
		fakeLocationAppRunning();
		signIn("dana@example.com", "dana1234");
		start();
		CameraActivity camera = host.waitFor(CameraActivity.class);
		assertTrue(App.isSpoof);
		tap(camera, R.id.thief_btn); // a spoofer's robbery ends on the spoof notice
		tap(host.waitFor(ThiefActivity.class), R.id.use_thief_btn);
		SpoofActivity spoof = host.waitFor(SpoofActivity.class);
		host.back();
		// Back is refused on the spoof notice.
		assertSame(spoof, host.front());
		tap(spoof, R.id.got_btn);
		host.waitFor(ThiefActivity.class);
		start();
		BlockActivity warning = host.waitFor(BlockActivity.class); // "100"
		assertTrue(warning.findViewById(R.id.block_warning_ll).isShown());
		tap(warning, R.id.btn_got);
		host.waitFor(CameraActivity.class);
		start();
		BlockActivity block = host.waitFor(BlockActivity.class); // "200"
		assertTrue(block.findViewById(R.id.block_ll).isShown());
		assertFalse(block.findViewById(R.id.btn_got).isShown());
		host.back();
		// The block screen has no way on: no got button, and Back is refused.
		assertSame(block, host.front());
	}

	// ---- helpers

	private void prefs(boolean tos, boolean tutorial) {
		// Stores both gates; false makes start show that screen again.
		App.sharedPreferences.edit().putBoolean("TOS_AGREEMENT", tos).putBoolean("Tutorial_viewd", tutorial).commit();
	}

	private static void gps(boolean on) {
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		// Sets whether the GPS provider is enabled.
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, on);
	}

	/** Sets the last known location of both providers (null: none); gives the one it replaces. */
	private static Location knownLocation(Location location) {
		// Only the GPS provider's old location is returned, though both are replaced.
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		Location was = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
		shadowOf(lm).setLastKnownLocation(LocationManager.GPS_PROVIDER, location);
		shadowOf(lm).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, location);
		return was;
	}

	/** Runs one of the app's requests, as the screens do, and waits for its answer. */
	private <T> T request(SuperRequest<T> request) {
		// Runs the request the way the screens do and waits until its callback gives a non-null
		// result; a null result never ends the wait.
		final AtomicReference<T> done = new AtomicReference<>();
		new WebExecutor(null, request, new OnComplete<T>() {
			public void complete(T result) {
				done.set(result);
			}
		}).execute();
		host.waitFor(() -> done.get() != null);
		return done.get();
	}

	/** An account made through the app's SignUp request (its session stored), birth date unset. */
	private void signUp(String name, String email, String password) {
		// The fields of a sign-up by e-mail; the request must answer "true".
		HashMap<String, Object> map = new HashMap<>();
		map.put("userFullName", name);
		map.put("userEmail", email);
		map.put("userPassword", password);
		map.put("SignUp", "true");
		assertEquals("true", request(new SignUp(map, FirebaseAnalytics.getInstance(App.appContext))));
	}

	private void tap(Activity screen, int id) {
		View v = screen.findViewById(id);
		// The view must be shown and enabled, so a tap on a hidden or disabled control fails with
		// its resource name.
		assertTrue("not shown: " + screen.getResources().getResourceEntryName(id), v.isShown() && v.isEnabled());
		v.performClick();
		host.settle();
	}

	private void type(Activity screen, int id, String text) {
		((TextView) screen.findViewById(id)).setText(text);
		host.settle();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	private void fill(CreateUserActivity form, String name, String email, String password, String repeat) {
		type(form, R.id.name_et, name);
		type(form, R.id.email_et, email);
		type(form, R.id.password_et, password);
		type(form, R.id.re_enter_pass_et, repeat);
	}

	/** The user moves on from a field (its focus listener checks every field). */
	private void leave(Activity screen, int id) {
		View v = screen.findViewById(id);
		// The focus listener is called directly with the focus lost; a view with no listener
		// throws a NullPointerException.
		v.getOnFocusChangeListener().onFocusChange(v, false);
		host.settle();
	}

	private void birthDate(AboutYouActivity about, String mm, String dd, String year) {
		select((Spinner) about.findViewById(R.id.mm), mm);
		select((Spinner) about.findViewById(R.id.dd), dd);
		select((Spinner) about.findViewById(R.id.year), year);
	}

	private void select(Spinner spinner, String value) {
		// Every matching item is selected, so the last match wins; with no match, the selection
		// stays as it was.
		for (int i = 0; i < spinner.getCount(); i++)
			if (spinner.getItemAtPosition(i).equals(value)) spinner.setSelection(i);
		host.settle();
	}

	/** add_button, "Camera" in the source dialog, and the camera app answering with a w x h picture. */
	private void takePhoto(AboutYouActivity about, int w, int h) throws IOException {
		// Item 0 of the source dialog is Camera; its capture intent carries the file the picture
		// must be written to.
		tap(about, R.id.add_button);
		shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
		host.settle();
		Intent camera = shadowOf(about).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		Bitmap picture = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
		picture.eraseColor(Color.MAGENTA);
		// A magenta JPEG of the given size is written to the EXTRA_OUTPUT path, then returned as
		// RESULT_OK.
		FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
		picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(about).receiveResult(camera, Activity.RESULT_OK, null);
		host.settle();
	}

	/** A running app that asks for mock locations, as the Android host would list it. */
	private static void fakeLocationAppRunning() {
		// The package is installed as requesting ACCESS_MOCK_LOCATION and listed among the running
		// processes under its own name.
		PackageInfo fake = new PackageInfo();
		fake.packageName = "com.example.fakegps";
		fake.applicationInfo = new ApplicationInfo();
		fake.applicationInfo.packageName = fake.packageName;
		fake.requestedPermissions = new String[]{Manifest.permission.ACCESS_MOCK_LOCATION};
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(fake);
		ActivityManager am = (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
		shadowOf(am).setProcesses(Collections.singletonList(
				new ActivityManager.RunningAppProcessInfo(fake.packageName, 4242, new String[]{fake.packageName})));
	}

	/**
	 * Searches depth-first, a view before its children, and returns the first view of the type, or
	 * null when there is none.
	 */
	private static <V extends View> V find(View v, Class<V> type) {
		if (type.isInstance(v)) return type.cast(v);
		if (v instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				V found = find(((ViewGroup) v).getChildAt(i), type);
				if (found != null) return found;
			}
		return null;
	}
}
