/*
 * Drives the app under Robolectric from its start to the camera hub, then acts as the player does
 * and checks both the screens and the server's user record. The player's actions are simulated
 * through sensor readings, clicks, map drags, location updates and main-looper time. Helpers share
 * the main-looper clock: pass moves it in 100 ms steps and settles after each, so animations and
 * delayed steps happen in order. user reads or writes a field of the server's user record by
 * reflection. This lets a test seed state before the hub loads, or change it behind the app's back
 * between its own steps.
 */
package com.selrelix.nanasapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.hardware.Camera;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.selrelix.library.controller.CameraManager;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.library.view.SuperImageView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.List;
import java.util.Map;

import activity.CameraActivity;
import activity.MapActivity;
import activity.MapMagneticActivity;
import activity.NanasGridActivity;
import activity.SelfieActivity;
import activity.ShildsActivity;
import activity.SpoofActivity;
import classes.Nana;
import popup.LevelUpDialog;
import popup.NotEnoughElectricPopupActivity;
import popup.SurePopupActivity;
import popup.UseBatteryPopupActivity;

/**
 * The camera hub, catching, the map and the magnet, level up, run from the
 * app's start against the stand-in server.
 */
public class HubTest extends AppTestCase {

	/**
	 * App keeps its catch state in statics that outlive a test, so the nanas, loading, shooting,
	 * spoof, map-touch flags and the timer are cleared before each test.
	 */
	@Before
	public void resetStatics() {
		App.nanas = null;
		App.isLoadingNanas = false;
		App.isShootingProccess = false;
		App.isSpoof = false;
		App.isSafeX = false;
		App.mMapIsTouched = false;
		// Stopping the timer here keeps a timer left running by an earlier test from firing during
		// this one.
		App.stopTimer();
	}

	// ---- helpers

	/** Signs in and starts the app; waits for the hub with its nanas drawn. */
	private CameraActivity hub(String email, String password) {
		// Signing in before start stores the session, so the app's start leads to the hub rather
		// than the welcome screen.
		signIn(email, password);
		start();
		return ready(host.waitFor(CameraActivity.class));
	}

	/** Waits until the hub in front shows the nanas around the user. */
	private CameraActivity ready(final CameraActivity cam) {
		// The hub adds one child to nanas_rl for each entry of App.nanas, at the same index, so
		// equal counts mean every nana has its view; the extra 300 ms lets the posted layout steps
		// run.
		host.waitFor(() -> App.nanas != null && ((ViewGroup) cam.findViewById(R.id.nanas_rl)).getChildCount() == App.nanas.size());
		pass(300);
		return cam;
	}

	/**
	 * Returns the first nana of the coupon type whose trivia answer also matches; a null trivia
	 * matches any. It throws instead of returning null, so a missing nana fails with its type
	 * named.
	 */
	private Nana nana(String couponType, String trivia) {
		for (Nana n : App.nanas)
			if (n.getCouponType().equals(couponType) && (trivia == null || n.getTriviaAnswer().equals(trivia)))
				return n;
		throw new AssertionError("no nana of type " + couponType);
	}

	/** Holds the phone upright with its camera towards the nana: sensor readings to the hub's listener. */
	private void aim(CameraActivity cam, Nana nana) {
		// The nana's bearing is true, the compass reading is magnetic, so the local declination at
		// the last known location is subtracted before the angle is split into field components.
		android.location.Location l = App.getLastKnownLocation();
		float decl = new GeomagneticField((float) l.getLatitude(), (float) l.getLongitude(), (float) l.getAltitude(),
				System.currentTimeMillis()).getDeclination();
		// Horizontal strength h is 30 and vertical v is 40; for a nana at 90 degrees with
		// declination 0, t is 270 degrees, giving x = 30, z near 0, y = -40.
		double t = Math.toRadians((nana.getDegrees() + 180) % 360 - decl), h = 30, v = 40;
		// Gravity along the phone's y axis alone is the reading of a phone held upright in
		// portrait.
		cam.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER))
				.setValues(new float[]{0, 9.81f, 0}).build());
		cam.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(Sensor.TYPE_MAGNETIC_FIELD))
				.setValues(new float[]{(float) (-h * Math.sin(t)), (float) -v, (float) (-h * Math.cos(t))}).build());
	}

	/** Lets the given time pass on the main thread (animations, delayed steps), then settles. */
	private void pass(long ms) {
		// The time is rounded up to whole 100 ms steps: pass(250) runs three steps, and pass(0)
		// runs none.
		for (long i = 0; i < ms; i += 100) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
			host.settle();
		}
	}

	private void click(Activity a, int id) {
		// performClick returns true only when a click listener ran, so the assert fails on a view
		// with no listener as well as a missing one.
		assertTrue(a.findViewById(id).performClick());
		host.settle();
	}

	/** What the view shows, drawn as the screen draws it. */
	private static Bitmap drawn(View view) {
		// The view must be laid out first; a zero width or height makes createBitmap throw.
		Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
		view.draw(new android.graphics.Canvas(bitmap));
		return bitmap;
	}

	/** The coupon has slid in from below the screen. */
	private static boolean couponOpen(Activity a) {
		// The coupon counts as open once its top is above the screen's middle, for example y below
		// 960 on a 1920 px high screen.
		return a.findViewById(R.id.cupon_rl).getY() < App.screenHeight / 2;
	}

	private static boolean shown(Activity a, int id) {
		return a.findViewById(id).isShown();
	}

	/** A field of the stand-in's user record (test set-up / check only). */
	private Object user(String email, String field, Object value) throws Exception {
		// The server's state is reached by reflection: its users map is searched by email, and the
		// named field is set only when value is non-null, so this helper can read or write but
		// never store null.
		Object state = server.state();
		Field users = state.getClass().getDeclaredField("users");
		users.setAccessible(true);
		for (Object u : ((Map<?, ?>) users.get(state)).values()) {
			Field e = u.getClass().getDeclaredField("email");
			e.setAccessible(true);
			if (e.get(u).equals(email)) {
				Field f = u.getClass().getDeclaredField(field);
				f.setAccessible(true);
				if (value != null) f.set(u, value);
				return f.get(u);
			}
		}
		// An unknown email fails the test instead of returning null.
		throw new AssertionError(email);
	}

	// ---- the camera hub and catching

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void nanaInSightIsCaughtSavedAndListedInMyNanas() throws Exception {
		// Dana's seeded account is used throughout; the target is the plain nana of type "0" with
		// trivia answer "0".
		CameraActivity cam = hub("dana@example.com", "dana1234");
		Nana target = nana("0", "0");
		aim(cam, target);
		// Placed by bearing (in the middle of the screen) and distance (radar dot px from centre).
		int i = App.nanas.indexOf(target);
		View sprite = ((ViewGroup) cam.findViewById(R.id.nanas_rl)).getChildAt(i);
		View dot = ((ViewGroup) cam.findViewById(R.id.radar_rl)).getChildAt(i);
		assertEquals(View.VISIBLE, sprite.getVisibility());
		host.waitFor(() -> ((ImageView) sprite).getDrawable() != null);
		Bitmap shown = drawn(sprite);
		// A non-transparent centre pixel shows the sprite's image was really drawn, which needs
		// the native graphics mode set on this test.
		assertTrue(Color.alpha(shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2)) > 0);
		// The sprite's centre must sit on the screen's horizontal centre within 1 px, since the
		// phone points straight at it.
		assertEquals(App.screenWidth / 2.0, sprite.getX() + sprite.getLayoutParams().width / 2.0, 1);
		assertEquals(App.px, dot.getX(), 1);
		// Straight ahead puts the radar dot on the radar's vertical line through App.px,
		// target.getPx() pixels above its centre.
		assertEquals(App.px - target.getPx(), dot.getY(), 1);
		// The difference is folded into -180..180 before its size is taken: target 10, nana 350
		// gives ((340 % 360) + 540) % 360 - 180 = -20, within 40, so that nana is not checked. A
		// nana over 40 degrees off must be hidden.
		for (Nana n : App.nanas)
			if (Math.abs(((n.getDegrees() - target.getDegrees()) % 360 + 540) % 360 - 180) > 40)
				assertEquals(View.INVISIBLE, ((ViewGroup) cam.findViewById(R.id.nanas_rl)).getChildAt(App.nanas.indexOf(n)).getVisibility());

		click(cam, R.id.shooting_nano_button);
		assertTrue(App.isShootingProccess);
		assertTrue(shown(cam, R.id.electricity));
		// The coupon's slide is polled in 100 ms steps, so the wait ends soon after it passes the
		// screen's middle.
		host.waitFor(() -> { pass(100); return couponOpen(cam); });
		// The coupon's buttons are clicked only after its two seconds of animation, matching the
		// other catch tests.
		pass(2000);
		click(cam, R.id.save_it);
		pass(1000);
		// Saving restarts the hub as a new activity, so the old one must not be reused.
		CameraActivity next = ready(host.waitFor(CameraActivity.class));
		assertTrue(next != cam);
		// The server counts one caught nana for the account.
		assertEquals(1, user("dana@example.com", "nanas", null));
		// My nanas lists the coupon's company.
		click(next, R.id.nanas_page_button);
		final NanasGridActivity grid = host.waitFor(NanasGridActivity.class);
		host.waitFor(() -> ((GridView) grid.findViewById(R.id.gridview_nanas)).getAdapter() != null);
		assertEquals(1, ((GridView) grid.findViewById(R.id.gridview_nanas)).getAdapter().getCount());
	}

	/**
	 * Type "0" with trivia "2" is the quiz nana: btn_trivia1 is the wrong answer and btn_trivia2
	 * the right one.
	 */
	@Test
	public void triviaWrongAnswerShownThenRightAnswerOpensCouponAndSelfie() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		Nana quiz = nana("0", "2");
		aim(cam, quiz);
		click(cam, R.id.shooting_nano_button);
		pass(1500);
		assertTrue(shown(cam, R.id.trivia_rl));
		assertTrue(cam.findViewById(R.id.btn_trivia1).performClick()); // wrong
		assertTrue(shown(cam, R.id.incorrect_img));
		// After the wrong answer's image, the quiz comes back, and nothing has been counted at the
		// server.
		pass(3000);
		assertTrue(shown(cam, R.id.trivia_rl));
		assertEquals(0, user("dana@example.com", "nanas", null));
		click(cam, R.id.btn_trivia2);
		host.waitFor(() -> { pass(100); return couponOpen(cam); });
		// The right answer alone records the catch, before the coupon is saved.
		assertEquals(1, user("dana@example.com", "nanas", null));
		pass(2000);
		click(cam, R.id.make_selfie);
		final SelfieActivity selfie = host.waitFor(SelfieActivity.class);
		// The selfie screen receives the caught nana as a serializable extra with the same ID.
		assertEquals(quiz.getID(), ((Nana) selfie.getIntent().getSerializableExtra("nana")).getID());
		// The photo: the front camera hands its JPEG to the picture callback, as the device does.
		Camera.CameraInfo front = new Camera.CameraInfo();
		front.facing = Camera.CameraInfo.CAMERA_FACING_FRONT;
		ShadowCamera.addCameraInfo(CameraManager.frontCameraID, front);
		host.waitFor(() -> ((SuperImageView) selfie.findViewById(R.id.selfie_img)).getImage().getDrawable() != null);
		// The app folder's file count before the shot, so exactly one new file can be awaited.
		final int before = StorageUtils.getAppDir().list().length;
		click(selfie, R.id.take_photo_btn);
		ByteArrayOutputStream jpeg = new ByteArrayOutputStream();
		// A small 64 x 48 JPEG serves as the photo's bytes.
		Bitmap.createBitmap(64, 48, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, jpeg);
		// The callback is a static field, read with get(null), and fed the JPEG directly.
		Field callback = CameraManager.class.getDeclaredField("pictureCallback");
		callback.setAccessible(true);
		((Camera.PictureCallback) callback.get(null)).onPictureTaken(jpeg.toByteArray(), null);
		host.waitFor(() -> StorageUtils.getAppDir().list().length == before + 1);
		// After the photo is stored, the hub is in front again.
		host.waitFor(CameraActivity.class);
	}

	@Test
	public void crazyNanaOpensOnlyAfterPayingRubiesAndIsRefusedWithTooFew() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		aim(cam, nana("100", null)); // 10 rubies of dana's 20
		click(cam, R.id.shooting_nano_button);
		host.waitFor(() -> { pass(100); return couponOpen(cam); });
		pass(2000);
		// A crazy nana's coupon opens without the selfie button, and nothing is counted until it
		// is paid for.
		assertTrue(!shown(cam, R.id.make_selfie));
		assertEquals(0, user("dana@example.com", "nanas", null));
		click(cam, R.id.use_rubies_ll);
		host.waitFor(() -> { pass(100); return shown(cam, R.id.make_selfie); });
		// 20 rubies minus 10 leaves 10, both on the server and on the top bar.
		assertEquals(10, user("dana@example.com", "rubies", null));
		assertEquals("10", ((TextView) cam.findViewById(R.id.rubies_btn)).getText().toString());
		click(cam, R.id.close_cupon_btn);
		pass(1000);
		final CameraActivity next = ready(host.waitFor(CameraActivity.class));
		// The stored ruby count follows once the hub reloads.
		host.waitFor(() -> App.sharedPreferences.getString("userRubies", "").equals("10"));

		aim(next, nana("200", null)); // 15 rubies of 10: refused
		click(next, R.id.shooting_nano_button);
		host.waitFor(() -> { pass(100); return couponOpen(next); });
		pass(2000);
		// With 10 rubies against a price of 15, the pay button is disabled, the not-enough image
		// shows and the server keeps 10.
		assertTrue(!next.findViewById(R.id.use_rubies_ll).isEnabled());
		assertTrue(shown(next, R.id.not_enough_iv));
		assertEquals(10, user("dana@example.com", "rubies", null));
	}

	@Test
	public void noElectricalCatcherBuysOneForThreeRubies() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		user("dana@example.com", "catchers", 0); // used up on another device since the hub loaded
		aim(cam, nana("0", "0"));
		click(cam, R.id.shooting_nano_button);
		// With no catcher left, shooting shows a dialog that offers to buy one.
		host.waitFor(() -> { pass(100); return dialogShowing(R.id.save_it_ll); });
		Dialog charge = ShadowDialog.getLatestDialog();
		assertTrue(charge.findViewById(R.id.save_it_ll).performClick());
		host.waitFor(() -> !charge.isShowing());
		// One catcher was bought for 3 rubies, 20 - 3 = 17, and the shot itself caught nothing.
		assertEquals(1, user("dana@example.com", "catchers", null));
		assertEquals(17, user("dana@example.com", "rubies", null));
		assertEquals(0, user("dana@example.com", "nanas", null));
		ready(host.waitFor(CameraActivity.class));
	}

	@Test
	public void withoutCatchersBuyingIsRefusedBelowThreeRubiesAndTheRechargeTimerRefreshes() throws Exception {
		user("dana@example.com", "catchers", 0);
		user("dana@example.com", "rubies", 2);
		// The catcher time is set 12 s short of five minutes ago, so after loading and one second
		// the countdown must show between 1 and 11 seconds left.
		user("dana@example.com", "catcherTime", System.currentTimeMillis() - 5 * 60000 + 12000);
		CameraActivity cam = hub("dana@example.com", "dana1234");
		pass(1000);
		assertTrue(shown(cam, R.id.charge_ll));
		assertTrue(((TextView) cam.findViewById(R.id.time_lbl)).getText().toString().matches("00:00:(0[1-9]|1[01])"));
		aim(cam, nana("0", "0"));
		click(cam, R.id.shooting_nano_button);
		NotEnoughElectricPopupActivity popup = host.waitFor(NotEnoughElectricPopupActivity.class);
		// With 2 rubies, fewer than the 3 a catcher costs, the buy button is gone from the popup.
		assertEquals(View.GONE, popup.findViewById(R.id.save_it_ll).getVisibility());
		click(popup, R.id.cancel_it);
		host.waitFor(CameraActivity.class);
		assertEquals(0, user("dana@example.com", "catchers", null));
		// The timer ends: the details are read again, a catcher is back, the bar stops counting.
		host.waitFor(() -> { pass(500); return App.sharedPreferences.getString("numCatchers", "").equals("1"); });
		pass(500);
		assertTrue(!shown(cam, R.id.charge_ll));
	}

	@Test
	public void alreadyCaughtNanaShowsItsAnimation() throws Exception {
		// The returned set is the server's own, so adding to it marks the campaign caught with no
		// request.
		@SuppressWarnings("unchecked")
		java.util.Set<String> campaigns = (java.util.Set<String>) user("dana@example.com", "caughtCampaigns", null);
		campaigns.add("k1"); // Free fries, caught before
		CameraActivity cam = hub("dana@example.com", "dana1234");
		aim(cam, nana("0", "0"));
		click(cam, R.id.shooting_nano_button);
		host.waitFor(() -> { pass(100); return shown(cam, R.id.oops_iv); });
		// An already caught nana shows the oops image; the coupon never opens and nothing is
		// counted.
		assertTrue(!couponOpen(cam));
		assertEquals(0, user("dana@example.com", "nanas", null));
		pass(3000);
		ready(host.waitFor(CameraActivity.class));
	}

	@Test
	public void spoofingUserIsSentToTheSpoofNotice() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		// Set after the hub loads, so only the following catches run as a spoofer's.
		App.isSpoof = true;
		aim(cam, nana("0", "0")); // sent with spoof=true: the coupon shows, saving it leads to the notice
		click(cam, R.id.shooting_nano_button);
		host.waitFor(() -> { pass(100); return couponOpen(cam); });
		pass(2000);
		click(cam, R.id.save_it);
		SpoofActivity notice = host.waitFor(SpoofActivity.class);
		// Saving as a spoofer makes the server record "100" on the account.
		assertEquals("100", user("dana@example.com", "spoof", null));
		click(notice, R.id.got_btn);
		CameraActivity next = ready(host.waitFor(CameraActivity.class));
		aim(next, nana("400", null)); // not sent at all: the notice after the electricity
		click(next, R.id.shooting_nano_button);
		pass(1500);
		// The notice is opened with "camera" as its from extra, and neither catch was counted.
		assertEquals("camera", host.waitFor(SpoofActivity.class).getIntent().getStringExtra("from"));
		assertEquals(0, user("dana@example.com", "nanas", null));
	}

	@Test
	public void topBarShowsStoredCountsAndOpensTheShieldsScreen() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		// Parallel arrays: each button's text must equal Dana's seeded count at the same index.
		int[] ids = {R.id.rubies_btn, R.id.thief_btn, R.id.shield_btn, R.id.magnet_btn, R.id.battery_btn};
		String[] counts = {"20", "3", "1", "2", "2"};
		for (int i = 0; i < ids.length; i++)
			assertEquals(counts[i], ((TextView) cam.findViewById(ids[i])).getText().toString());
		// Its other screens are opened from here by the tests of their jobs.
		click(cam, R.id.shield_btn);
		host.waitFor(ShildsActivity.class);
	}

	// ---- the map, the magnet catch

	private GoogleMap map(BaseActivity screen) {
		// A one-slot array lets the lambda hand the map out; the wait ends when getMapAsync has
		// called back.
		final GoogleMap[] map = new GoogleMap[1];
		((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMapAsync(m -> map[0] = m);
		host.waitFor(() -> map[0] != null);
		return map[0];
	}

	@SuppressWarnings("unchecked")
	private static List<Marker> markers(GoogleMap map) throws Exception {
		// The map's list of added markers is read by reflection; it is the live list, so callers
		// copy it when they need a snapshot.
		Field f = GoogleMap.class.getDeclaredField("markers");
		f.setAccessible(true);
		return (List<Marker>) f.get(map);
	}

	/** The user's finger drags the map from its middle by dx pixels. */
	private void drag(BaseActivity screen, float dx) {
		View view = screen.getSupportFragmentManager().findFragmentById(R.id.map).getView();
		float x = view.getWidth() / 2f, y = view.getHeight() / 2f;
		long t = android.os.SystemClock.uptimeMillis();
		// Down at the middle, a move by dx 50 ms later and an up 50 ms after that make one drag; a
		// negative dx pulls the map left, so it shows ground further east.
		view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x + dx, y, 0));
		host.settle();
	}

	/** The user taps the marker: the map hands it to the marker click listener the app set. */
	private void tap(GoogleMap map, Marker marker) throws Exception {
		// The listener the app set is called directly with the marker, as a tap on it would.
		Field listener = GoogleMap.class.getDeclaredField("onMarkerClickListener");
		listener.setAccessible(true);
		((GoogleMap.OnMarkerClickListener) listener.get(map)).onMarkerClick(marker);
		host.settle();
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void mapShowsNanasAroundItsCentreAndReloadsWhenMoved() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		click(cam, R.id.map_btn);
		MapActivity mapScreen = host.waitFor(MapActivity.class);
		GoogleMap map = map(mapScreen);
		host.waitFor(() -> !markers(map).isEmpty());
		// The markers are drawn on the plain map.
		Bitmap shown = drawn(mapScreen.getWindow().getDecorView());
		// The pixel at x = 1 on the middle row stands for the background; pixels in the middle
		// half of the rows that differ from it are counted as drawn markers.
		int background = shown.getPixel(1, shown.getHeight() / 2), marked = 0;
		for (int x = 0; x < shown.getWidth(); x++)
			for (int y = shown.getHeight() / 4; y < shown.getHeight() * 3 / 4; y++)
				if (shown.getPixel(x, y) != background) marked++;
		assertTrue(marked > 0);
		// A copy, because the live list changes when the map reloads.
		final List<Marker> before = new java.util.ArrayList<>(markers(map));
		// The user drags the map a few screens east: the nanas around the centre the map now shows.
		drag(mapScreen, -4 * mapScreen.findViewById(R.id.map).getWidth());
		// Every old marker was nearer the starting point than the centre the map now shows.
		final LatLng start = new LatLng(Host.LAT, Host.LNG), centre = map.getCameraPosition().target;
		for (Marker m : before)
			assertTrue(km(m.getPosition(), start) < km(m.getPosition(), centre));
		// The wait ends once a fresh set of markers all lies nearer the new centre than the start.
		host.waitFor(() -> { pass(100); return !markers(map).isEmpty() && around(markers(map), centre, start); });
	}

	/** Every marker is nearer the centre than the other point. */
	private static boolean around(List<Marker> markers, LatLng centre, LatLng other) {
		// Ties count against the marker: equal distances return false.
		for (Marker m : markers)
			if (km(m.getPosition(), centre) >= km(m.getPosition(), other)) return false;
		return true;
	}

	private static double km(LatLng a, LatLng b) {
		float[] d = new float[1];
		// distanceBetween writes the distance in metres into d[0]; dividing by 1000 gives
		// kilometres.
		android.location.Location.distanceBetween(a.latitude, a.longitude, b.latitude, b.longitude, d);
		return d[0] / 1000;
	}

	@Test
	public void batteryBecomesACatcherAndFullCatchersAreShownAsSuch() throws Exception {
		// Four catchers leave room for one more.
		user("dana@example.com", "catchers", 4);
		CameraActivity cam = hub("dana@example.com", "dana1234");
		click(cam, R.id.map_btn);
		MapActivity mapScreen = host.waitFor(MapActivity.class);
		click(mapScreen, R.id.electrical_rl);
		UseBatteryPopupActivity battery = host.waitFor(UseBatteryPopupActivity.class);
		click(battery, R.id.save_it);
		host.waitFor(() -> shown(battery, R.id.ok_btn));
		// The battery raised catchers from 4 to 5 and left one of Dana's two batteries, on the
		// server and in stored preferences alike.
		assertEquals(5, user("dana@example.com", "catchers", null));
		assertEquals(1, user("dana@example.com", "batteries", null));
		assertEquals("1", App.sharedPreferences.getString("userBatteries", ""));
		assertEquals("5", App.sharedPreferences.getString("numCatchers", ""));
		click(battery, R.id.ok_btn);
		host.waitFor(MapActivity.class);
		click(mapScreen, R.id.electrical_rl);
		// At five catchers, a second tap shows the full message and spends no battery.
		SurePopupActivity full = host.waitFor(SurePopupActivity.class);
		assertEquals(full.getString(R.string.electricity_full), ((TextView) full.findViewById(R.id.txt_1)).getText().toString());
		assertEquals(1, user("dana@example.com", "batteries", null));
		click(full, R.id.ok_btn);
		host.waitFor(MapActivity.class);
	}

	@Test
	public void magnetCatchesThePickedNanaButNotACrazyOneOrNoneAndTheHubShowsTheLevelItRaised() throws Exception {
		user("dana@example.com", "nanas", 49); // the magnet catch makes level 2
		final MapMagneticActivity magnet = magnetMap(hub("dana@example.com", "dana1234"));
		GoogleMap map = map(magnet);
		// Shooting with no marker picked shows the choose-a-nana message.
		click(magnet, R.id.shooting_rl); // none picked
		assertTrue(shown(magnet, R.id.not_allowed_rl));
		assertEquals(magnet.getString(R.string.choose_nana_from_map), ((TextView) magnet.findViewById(R.id.not_allowed_tv)).getText().toString());
		click(magnet, R.id.ok_btn);
		// A crazy nana, type "100", is refused by the magnet with its own message.
		tap(map, marker(map, "100"));
		assertTrue(shown(magnet, R.id.not_allowed_rl));
		assertEquals(magnet.getString(R.string.choose_nana_), ((TextView) magnet.findViewById(R.id.not_allowed_tv)).getText().toString());
		click(magnet, R.id.ok_btn);
		Marker fries = marker(map, "0");
		tap(map, fries);
		click(magnet, R.id.shooting_rl);
		host.waitFor(() -> { pass(100); return couponOpen(magnet); });
		// The magnet catch counts at once: 49 nanas become 50, and Dana's two magnets become one.
		assertEquals(50, user("dana@example.com", "nanas", null));
		assertEquals(1, user("dana@example.com", "magnets", null));
		assertEquals("1", App.sharedPreferences.getString("userMagnets", ""));
		pass(2000);
		click(magnet, R.id.save_it);
		pass(1000);
		ready(host.waitFor(CameraActivity.class));
		// Back on the hub, the level raised by the 50th nana shows its dialog.
		host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LevelUpDialog && ShadowDialog.getLatestDialog().isShowing());
	}

	@Test
	public void magnetCatchTheServerRefusesLeavesTheMapUsable() throws Exception {
		final MapMagneticActivity magnet = magnetMap(hub("dana@example.com", "dana1234"));
		GoogleMap map = map(magnet);
		tap(map, marker(map, "0"));
		user("dana@example.com", "magnets", 0); // used up meanwhile on another device
		click(magnet, R.id.shooting_rl);
		// The refused catch ends with a toast.
		host.waitFor(() -> { pass(100); return ShadowToast.getTextOfLatestToast() != null; });
		// The window must not be left untouchable, so the map still takes input.
		assertEquals(0, magnet.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
	}

	/** Opens the magnet's map from the hub and waits until its markers carry their nanas. */
	private MapMagneticActivity magnetMap(CameraActivity cam) throws Exception {
		// The magnet is used only after confirming in the popup.
		click(cam, R.id.magnet_btn);
		click(host.waitFor(SurePopupActivity.class), R.id.save_it);
		final MapMagneticActivity magnet = host.waitFor(MapMagneticActivity.class);
		GoogleMap map = map(magnet);
		// The wait ends once the first marker carries its Nana as tag, which marker() and the
		// tests read.
		host.waitFor(() -> !markers(map).isEmpty() && ((Marker) markers(map).get(0)).getTag() != null);
		pass(500);
		return magnet;
	}

	@Test
	public void theOpenHubFollowsThePlayer() throws Exception {
		CameraActivity cam = hub("dana@example.com", "dana1234");
		final android.location.Location walked = new android.location.Location(android.location.LocationManager.GPS_PROVIDER);
		// 0.018 degrees of latitude is about 2 km.
		walked.setLatitude(Host.LAT + 0.018); // 2 km north
		walked.setLongitude(Host.LNG);
		walked.setAccuracy(5);
		walked.setTime(System.currentTimeMillis());
		shadowOf((android.location.LocationManager) cam.getSystemService(android.content.Context.LOCATION_SERVICE)).simulateLocation(walked);
		// The same location at the starting latitude, to compare distances against.
		final android.location.Location start = new android.location.Location(walked);
		start.setLatitude(Host.LAT);
		// The nanas have reloaded when every one is nearer the walked location than the start.
		host.waitFor(() -> {
			for (Nana n : App.nanas)
				if (place(n).distanceTo(walked) >= place(n).distanceTo(start))
					return false;
			return true;
		});
		ready(cam);
		// Each nana's degrees must equal the bearing from the nana to the player, folded into
		// 0..360: a nana due north of the player gives 180.
		for (Nana n : App.nanas)
			assertEquals((place(n).bearingTo(walked) + 360) % 360, n.getDegrees(), 1);
	}

	private static android.location.Location place(Nana nana) {
		// Latitude and longitude are held as strings on Nana and parsed here; a bad string throws
		// NumberFormatException.
		android.location.Location at = new android.location.Location("");
		at.setLatitude(Double.parseDouble(nana.getLatitude()));
		at.setLongitude(Double.parseDouble(nana.getLongitude()));
		return at;
	}

	/**
	 * Only the plain nana of a type, trivia answer "0", is matched; untagged markers are skipped.
	 */
	private static Marker marker(GoogleMap map, String couponType) throws Exception {
		for (Marker m : markers(map))
			if (m.getTag() != null && ((Nana) m.getTag()).getCouponType().equals(couponType) && ((Nana) m.getTag()).getTriviaAnswer().equals("0"))
				return m;
		throw new AssertionError("no marker of type " + couponType);
	}

	// ---- level up

	@Test
	public void levelRaisedByACatchShowsLevelUpDialogThatClaimsTheRubies() throws Exception {
		user("dana@example.com", "nanas", 49); // the next catch makes level 2
		CameraActivity cam = hub("dana@example.com", "dana1234");
		// Before the catch the stored level is "1".
		assertEquals("1", App.sharedPreferences.getString(App.userWorldLevel, ""));
		aim(cam, nana("0", "0"));
		click(cam, R.id.shooting_nano_button);
		host.waitFor(() -> { pass(100); return couponOpen(cam); });
		pass(2000);
		click(cam, R.id.save_it);
		pass(1000);
		ready(host.waitFor(CameraActivity.class));
		host.waitFor(() -> ShadowDialog.getLatestDialog() instanceof LevelUpDialog && ShadowDialog.getLatestDialog().isShowing());
		Dialog levelUp = ShadowDialog.getLatestDialog();
		// Claiming the reward closes the dialog.
		assertTrue(levelUp.findViewById(R.id.lets_revenge).performClick());
		host.waitFor(() -> { pass(100); return !levelUp.isShowing(); });
		// The server's rubies rose above Dana's 20.
		assertTrue((Integer) user("dana@example.com", "rubies", null) > 20); // the reward is claimed
	}
}
