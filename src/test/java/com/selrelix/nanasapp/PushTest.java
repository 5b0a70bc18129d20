/*
 * Robolectric tests that drive the app through incoming push messages, the bottom bar, the
 * settings screen, video capture and a lost server connection. Each test signs in and starts the
 * app through the AppTestCase helpers, then injects a message or clicks a view. It then polls host
 * until the expected activity is in front. push builds the JSON payload the intent service parses
 * and runs that service in-process. notified reads the resulting notification back from the
 * shadowed NotificationManager. The static helpers post, token, text and pass come from SocialTest
 * and talk to the local test server directly.
 */
package com.selrelix.nanasapp;

import static com.selrelix.nanasapp.SocialTest.pass;
import static com.selrelix.nanasapp.SocialTest.post;
import static com.selrelix.nanasapp.SocialTest.text;
import static com.selrelix.nanasapp.SocialTest.token;
import static com.selrelix.nanasapp.SocialTest.tokenOf;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.media.CamcorderProfile;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.Button;

import com.selrelix.library.controller.VideoCapture;
import com.selrelix.library.controller.VideoCaptureActivity;
import com.selrelix.library.controller.activity.NoInternetActivity;
import com.selrelix.library.utils.StorageUtils;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowCamcorderProfile;

import java.io.File;
import java.util.concurrent.atomic.AtomicReference;

import activity.CameraActivity;
import activity.EmojyActivity;
import activity.FriendsActivity;
import activity.MyDialog;
import activity.NanasGridActivity;
import activity.NotificationsActivity;
import activity.SettingsActivity;
import activity.ThiefpopupActivity;
import activity.TosActivity;
import activity.TutorialActivity;
import popup.GetGiftPopupActivity;
import server.StandInServer;

public class PushTest extends AppTestCase {

	/** GCM hands a message to the app's GcmIntentService. */
	private void push(String type, String alert, String param1, String param2) {
		// The payload is joined by plain concatenation with no escaping, so alert and the params
		// must not contain quotes or backslashes. ActionOnParamID is fixed at 102 for every push.
		String json = "{\"alert\":\"" + alert + "\",\"ActionOnParamID\":\"102\",\"Param1\":\"" + param1 + "\",\"Param2\":\"" + param2
				+ "\",\"PushType\":\"" + type + "\"}";
		// create().handleIntent() delivers the intent synchronously on the test thread, so the
		// service has finished handling it before settle runs.
		Robolectric.buildIntentService(GcmIntentService.class, new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", json))
				.create().handleIntent();
		// Settling lets the activities and posts the service started actually run, so callers can
		// wait for a popup right after push returns.
		host.settle();
	}

	/** The text of the system notification of the given id, checked to open its screen (notifications; the splash for id 2). */
	private static String notified(int id) {
		// The id is the one the app posts under. If nothing was posted, n is null and the next
		// line fails with a NullPointerException rather than an assertion message.
		Notification n = shadowOf((NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(id);
		// Id 0 must open the notifications list and any other id the splash screen. For example,
		// notified(2) in the second-receiver test expects SplashActivity.
		assertEquals(id == 0 ? NotificationsActivity.class.getName() : SplashActivity.class.getName(),
				shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
		return shadowOf(n).getContentText().toString();
	}

	@Test
	public void attackGiftAndOtherPushesShowNotificationAndTheirPopups() {
		signIn("dana@example.com", "dana1234");
		start();
		CameraActivity camera = host.waitFor(CameraActivity.class);

		// An attack push over the camera both posts notification 0 and raises the thief popup. The
		// popup shows the sender's name followed by a trailing space.
		push("attacksucceeded", "Noa Katz robbed you 3 rubies", "", "");
		assertEquals("Noa Katz robbed you 3 rubies", notified(0));
		ThiefpopupActivity thief = host.waitFor(ThiefpopupActivity.class);
		assertEquals("Noa Katz ", text(thief, R.id.txt_1));
		// save_it closes the popup. Waiting for the camera to be front again makes sure the next
		// push is judged against the camera, not the closing popup.
		thief.findViewById(R.id.save_it).performClick();
		host.waitFor(() -> host.front() == camera);
		// The shielded attack reuses the same popup; only its text is checked here, not the
		// notification.
		push("attackprotected", "Noa Katz tried to rob you, your shield protected you", "", "");
		ThiefpopupActivity shield = host.waitFor(ThiefpopupActivity.class);
		assertEquals("Noa Katz ", text(shield, R.id.txt_1));
		shield.findViewById(R.id.save_it).performClick();
		host.waitFor(() -> host.front() == camera);

		// Over the camera a gift only posts its notification; the bell still opens the list.
		push("sendnanaasagift", "Noa Katz sent you a gift: Free fries", "", "");
		assertEquals("Noa Katz sent you a gift: Free fries", notified(0));
		// Checked immediately after push, so no popup was started over the camera for a gift.
		assertTrue(host.front() == camera);
		camera.findViewById(R.id.notifications_page_button).performClick();
		NotificationsActivity list = host.waitFor(NotificationsActivity.class);

		// The same gift push, with the notifications list in front, opens the gift popup instead.
		push("sendnanaasagift", "Noa Katz sent you a gift: Free fries", "", "");
		GetGiftPopupActivity gift = host.waitFor(GetGiftPopupActivity.class);
		gift.finish();
		host.waitFor(() -> host.front() == list);

		// A follow push shows its alert through MyDialog, and the message is read from the latest
		// AlertDialog.
		push("followinguser", "Omer Cohen is following you", "", "");
		host.waitFor(MyDialog.class);
		assertEquals("Omer Cohen is following you", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void nanamojiPushOpensTheNanamojiOverFriendsOrFriendsFirstAndMarksItRead() {
		signIn("dana@example.com", "dana1234");
		// The sender's token comes from a direct sign-in, so the nanamoji below is sent by that
		// second account.
		String noa = tokenOf(post("signIn", "userEmail", "noa@example.com", "userPassword", "noa12345"));
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.friends_page_button).performClick();
		FriendsActivity friends = host.waitFor(FriendsActivity.class);

		// With the friends screen in front, the nanamoji opens at once.
		post("setNewNanaMojiSending", "accessToken", noa, "nanaMojiTypeID", "2", "receiverUserID", "100");
		push("nanamojisending", "Noa Katz sent you a nanamoji", nanamojiId(), "2");
		assertEquals("Noa Katz sent you a nanamoji", notified(0));
		EmojyActivity seen = host.waitFor(EmojyActivity.class);
		// Each poll advances the main looper 600 ms, so the screen's delayed text update can run
		// before the check repeats.
		host.waitFor(() -> { pass(600); return text(seen, R.id.text_tv).startsWith("Noa Katz"); });
		// The receiver's list only comes back empty once the app has marked the nanamoji read.
		host.waitFor(() -> post("getNanaMojiList", "accessToken", token()).equals("[]"));
		seen.finish();
		host.waitFor(() -> host.front() == friends);

		// Elsewhere it opens the friends screen, which opens the nanamoji a second later.
		friends.findViewById(R.id.notifications_page_button).performClick();
		host.waitFor(NotificationsActivity.class);
		post("setNewNanaMojiSending", "accessToken", noa, "nanaMojiTypeID", "5", "receiverUserID", "100");
		push("nanamojisending", "Noa Katz sent you a nanamoji", nanamojiId(), "5");
		host.waitFor(FriendsActivity.class);
		// Passing a full second covers the delay before the friends screen opens the nanamoji
		// itself.
		pass(1000);
		final EmojyActivity later = host.waitFor(EmojyActivity.class);
		host.waitFor(() -> { pass(600); return text(later, R.id.text_tv).startsWith("Noa Katz"); });
		host.waitFor(() -> post("getNanaMojiList", "accessToken", token()).equals("[]"));
	}

	private static String nanamojiId() {
		// Because the leading .* is greedy, this captures the last "ID" value in the body. If
		// nothing matches, replaceAll returns the whole body unchanged.
		return post("getNanaMojiList", "accessToken", token()).replaceAll(".*\"ID\":\"([^\"]+)\".*", "$1");
	}

	@Test
	public void secondReceiverMessageShowsItsNotification() {
		// SecondReceiver is called directly with an application context rather than through a
		// service, and it posts under id 2.
		String json = "{\"alert\":\"Your prize is on its way\",\"DeliveryID\":\"7\",\"IDUser\":\"100\",\"userFullName\":\"Dana Levi\"}";
		new SecondReceiver().onReceive(RuntimeEnvironment.getApplication(), new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", json));
		assertEquals("Your prize is on its way", notified(2));
	}

	/** The bottom bar button of the screen in front, checked to be marked as the current one or not. */
	private static void assertMarked(Activity a, int button, int pressed) {
		// This compares the drawable resource the button's background was inflated from. pressed
		// is a drawable id, such as nanas_page_button_pressed for the current screen or the plain
		// drawable for another button.
		assertEquals(pressed, shadowOf(a.findViewById(button).getBackground()).getCreatedFromResId());
	}

	@Test
	public void bottomBarOpensEachScreenAndMarksIt() {
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.nanas_page_button).performClick();
		Activity a = host.waitFor(NanasGridActivity.class);
		assertMarked(a, R.id.nanas_page_button, R.drawable.nanas_page_button_pressed);
		assertMarked(a, R.id.friends_page_button, R.drawable.friends_page_button);
		a.findViewById(R.id.friends_page_button).performClick();
		a = host.waitFor(FriendsActivity.class);
		assertMarked(a, R.id.friends_page_button, R.drawable.friends_page_button_pressed);
		a.findViewById(R.id.notifications_page_button).performClick();
		a = host.waitFor(NotificationsActivity.class);
		assertMarked(a, R.id.notifications_page_button, R.drawable.notifications_page_button_pressed);
		a.findViewById(R.id.settings_button).performClick();
		a = host.waitFor(SettingsActivity.class);
		assertMarked(a, R.id.settings_button, R.drawable.settings_button_pressed);
		a.findViewById(R.id.main_button).performClick();
		host.waitFor(CameraActivity.class);
		// After returning to the camera through main_button, the app's current-screen index reads
		// 1.
		assertEquals(1, App.iCurrentActivity);
	}

	@Test
	public void settingsShowAboutAndHelpAndTheTutorial() {
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class).findViewById(R.id.settings_button).performClick();
		SettingsActivity settings = host.waitFor(SettingsActivity.class);
		settings.findViewById(R.id.about_btn).performClick();
		TosActivity about = host.waitFor(TosActivity.class);
		// The about screen is a TosActivity; its header extra decides what it shows.
		assertEquals("ABOUT AND HELP", about.getIntent().getStringExtra("header"));
		host.back();
		host.waitFor(() -> host.front() == settings);
		settings.findViewById(R.id.tutorial_btn).performClick();
		host.waitFor(TutorialActivity.class);
		host.back();
		host.waitFor(() -> host.front() == settings);
	}

	@Test
	public void videoCaptureRecordsIntoItsFileAndHandsTheResultBack() throws Exception {
		// The reference stays null until VideoCapture calls back, so the waitFor below polls for
		// any answer and only then checks that it is true.
		final AtomicReference<Boolean> done = new AtomicReference<>();
		// recording returns with recording already started, so this click on the first Button
		// under the window stops it.
		Button record = SocialTest.find(recording(done).getWindow().getDecorView(), Button.class);
		record.performClick();
		host.waitFor(() -> done.get() != null);
		assertTrue(done.get());
	}

	@Test
	public void backWhileRecordingStopsItAndHandsTheClipBack() throws Exception {
		final AtomicReference<Boolean> done = new AtomicReference<>();
		VideoCaptureActivity recorder = recording(done);
		recorder.onBackPressed();
		// A device hands over the result as finish() runs, before onPause.
		assertTrue(recorder.isFinishing());
		// The result code is read while the activity is still finishing, before any pause has run.
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		host.waitFor(() -> done.get() != null);
		assertTrue(done.get());
	}

	/** A capture started from the settings screen, recording into its temporary file. */
	private VideoCaptureActivity recording(AtomicReference<Boolean> done) throws Exception {
		// Camera 0 is registered as back-facing so the capture activity has a camera to open under
		// Robolectric.
		android.hardware.Camera.CameraInfo back = new android.hardware.Camera.CameraInfo();
		back.facing = android.hardware.Camera.CameraInfo.CAMERA_FACING_BACK;
		org.robolectric.shadows.ShadowCamera.addCameraInfo(0, back);
		// A high-quality profile for camera 0 is registered for the recorder to use; its values
		// are passed through as given.
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_HIGH,
				ShadowCamcorderProfile.createProfile(30, 2, 2, 8000000, 30, 1280, 720, 3, 96000, 44100, 2, 1));
		// The capture is started from a launched settings screen, which acts as the calling
		// activity.
		SettingsActivity screen = host.launch(SettingsActivity.class, new Intent());
		File video = new File(StorageUtils.getAppDir(), "clip.mp4");
		// done::set receives the capture's result as the completion callback.
		new VideoCapture(screen, video.getPath(), done::set).start();
		host.settle();
		VideoCaptureActivity recorder = host.waitFor(VideoCaptureActivity.class);
		SurfaceView preview = SocialTest.find(recorder.getWindow().getDecorView(), SurfaceView.class);
		// Robolectric's fake surface holder never reports creation on its own, so every registered
		// callback is invoked by hand. The record button is only expected to be enabled after
		// this.
		for (SurfaceHolder.Callback c : shadowOf(preview).getFakeSurfaceHolder().getCallbacks()) c.surfaceCreated(preview.getHolder());
		Button record = SocialTest.find(recorder.getWindow().getDecorView(), Button.class);
		assertTrue(record.isEnabled());
		record.performClick();
		// Once recording, the same button's label turns to Stop.
		assertEquals("Stop", record.getText().toString());
		// The recorder writes into temp.mp4 in the app directory, passed in the "temp" extra,
		// rather than straight into clip.mp4.
		assertEquals(StorageUtils.getAppDir() + "/temp.mp4", recorder.getIntent().getStringExtra("temp"));
		new File(StorageUtils.getAppDir(), "temp.mp4").createNewFile(); // a device's recorder writes it, Robolectric's does not
		return recorder;
	}

	@Test
	public void noInternetScreenAfterFailedRequestThenTheAppStartsAgain() throws Exception {
		signIn("dana@example.com", "dana1234");
		start();
		CameraActivity camera = host.waitFor(CameraActivity.class);
		// With the server stopped, the next request the app makes fails to connect.
		server.stop(); // the connection is lost
		try {
			camera.findViewById(R.id.friends_page_button).performClick(); // its GetUserDetails has no error handler
			host.waitFor(NoInternetActivity.class);
			// After the no-internet screen, the friends screen comes back to front. Each poll
			// passes 300 ms so its delayed steps can run.
			host.waitFor(() -> { pass(300); return host.front() instanceof FriendsActivity; });
		} finally {
			// Restarting in finally keeps the fixed port served even if a wait above fails, so the
			// rest of the test has a server.
			server = StandInServer.start(StandInServer.PORT);
		}
		// Back online (a new stand-in: a new session), the next start from the launcher reaches the hub again.
		host.front().finish();
		signIn("dana@example.com", "dana1234");
		start();
		host.waitFor(CameraActivity.class);
	}
}
