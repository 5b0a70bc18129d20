package activity;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.os.Bundle;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.AnimationBuilder;
import classes.Nana;

import com.selrelix.library.controller.CameraManager;
import com.selrelix.library.model.DimensionsRect;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.StorageUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
import com.selrelix.nanasapp.R;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import popup.CatchView;
import popup.LevelUpDialog;
import popup.NotEnoughElectricPopupActivity;
import popup.SurePopupActivity;
import popup.UseBatteryPopupActivity;
import utils.AnimatedImageView;
import web.GetUserDetails;

/**
 * The hub: the camera preview with the nanas around the user placed by their bearing against the
 * device's heading, a radar of their distances, the top bar to the other screens and the bottom
 * bar, whose shooting button hands the nana in the sight to the catch view.
 */
public class CameraActivity extends BaseActivity implements SensorEventListener {

	/**
	 * The camera screen alive, closed by App.closeCameraAcyivity before a new one is started.
	 */
	public static CameraActivity CameraActivityInstance;

	/**
	 * Horizontal angle seen by the preview: a nana half of it off the heading is at the screen edge.
	 */
	private static final double FIELD_OF_VIEW_DEGREES = 60;

	/**
	 * A nana at most this far off the heading is in the sight.
	 */
	private static final double SIGHT_DEGREES = 10;

	int[] electricOn = { R.drawable.magnetic_gun_on_06, R.drawable.magnetic_gun_on_05, R.drawable.magnetic_gun_on_04,
			R.drawable.magnetic_gun_on_03, R.drawable.magnetic_gun_on_02, R.drawable.magnetic_gun_on_01 };
	int[] electricOff = { R.drawable.magnetic_gun_off_06, R.drawable.magnetic_gun_off_05, R.drawable.magnetic_gun_off_04,
			R.drawable.magnetic_gun_off_03, R.drawable.magnetic_gun_off_02, R.drawable.magnetic_gun_off_01 };

	private BottomBar bottomBar;
	private CatchView catch_view;
	private SurfaceView camera_preview;
	private RelativeLayout nanas_rl;
	private RelativeLayout radar_rl;
	private int dotSize;

	/**
	 * The nanas drawn, with their view and radar dot at the same index.
	 */
	private final ArrayList<Nana> shownNanas = new ArrayList<Nana>();
	private final ArrayList<AnimatedImageView> nanaViews = new ArrayList<AnimatedImageView>();
	private final ArrayList<View> radarDots = new ArrayList<View>();
	private Nana nanaInSight;

	private SensorManager mSensorManager;
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;
	private final float[] matrixR = new float[9];
	private final float[] matrixRemapped = new float[9];
	private final float[] matrixValues = new float[3];
	/**
	 * Where the camera looks, in degrees from true north.
	 */
	private double heading = 0;
	private float mDeclination = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		CameraActivityInstance = this;
		// Read by the bottom bar while it is inflated.
		App.iCurrentActivity = 1;
		App.isShootingProccess = false;
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		setContentView(R.layout.activity_camera);

		camera_preview = (SurfaceView) findViewById(R.id.camera_preview);
		nanas_rl = (RelativeLayout) findViewById(R.id.nanas_rl);
		radar_rl = (RelativeLayout) findViewById(R.id.radar_rl);
		// The radar's radius is App.px, the place of a nana 500 m away.
		dotSize = (int) (App.screenWidth * 0.02);
		radar_rl.getLayoutParams().width = radar_rl.getLayoutParams().height = (int) (2 * App.px) + dotSize;
		GradientDrawable radar = new GradientDrawable();
		radar.setShape(GradientDrawable.OVAL);
		radar.setColor(0x5500C853);
		radar.setStroke(2, Color.WHITE);
		radar_rl.setBackground(radar);

		catch_view = (CatchView) findViewById(R.id.catch_view);
		catch_view.setThief_btn((Button) findViewById(R.id.thief_btn));
		catch_view.setDiamond_btn((Button) findViewById(R.id.rubies_btn));
		bottomBar = (BottomBar) findViewById(R.id.btm_bar);
		bottomBar.setListener(new OnComplete<Integer>() {
			@Override
			public void complete(Integer result) {
				shoot();
			}
		});

		openOnClick(R.id.crazy_btn, CrazyNanasActivity.class);
		openOnClick(R.id.rubies_btn, GetRubiesActivity.class);
		openOnClick(R.id.thief_btn, ThiefActivity.class);
		openOnClick(R.id.shield_btn, ShildsActivity.class);
		openOnClick(R.id.map_btn, MapActivity.class);
		openOnClick(R.id.profile_btn, ProfileRankActivity.class);
		openOnClick(R.id.daily_loot_btn, DailyLootActivity.class);
		findViewById(R.id.magnet_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The answer comes back in onActivityResult.
				if (Integer.parseInt(App.sharedPreferences.getString("userMagnets", "0")) > 0) {
					startActivityForResult(new Intent(CameraActivity.this, SurePopupActivity.class), App.SURE_POPUP);
					overridePendingTransition(0, 0);
				}
			}
		});
		findViewById(R.id.battery_btn).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// With the catchers full (5) a battery is of no use, which the popup tells.
				if (Integer.parseInt(App.sharedPreferences.getString("userBatteries", "0")) > 0) {
					if (Integer.parseInt(App.sharedPreferences.getString("numCatchers", "0")) > 4) {
						startActivity(new Intent(CameraActivity.this, SurePopupActivity.class).putExtra("isMagnet", true));
					} else {
						startActivity(new Intent(CameraActivity.this, UseBatteryPopupActivity.class));
					}
					overridePendingTransition(0, 0);
				}
			}
		});

		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		// A new camera screen follows a catch or a return: the nanas around the user are loaded
		// again (in onResume).
		App.nanas = null;
		checkLevelUp();
	}

	private void openOnClick(int id, final Class<?> screen) {
		findViewById(id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				App.iCurrentActivity = screen == MapActivity.class ? 6 : 99;
				startActivity(new Intent(CameraActivity.this, screen));
				overridePendingTransition(0, 0);
				finish();
			}
		});
	}

	/**
	 * Refreshes the user's details and shows the level-up dialog when userWorldLevel is above the
	 * level the hub last saw ("hubWorldLevel"): a magnet catch stores the new level before.
	 */
	private void checkLevelUp() {
		new WebExecutor(this, new GetUserDetails(), new OnComplete<Boolean>() {
			@Override
			public void complete(Boolean result) {
				if (activity_2 != CameraActivity.this) {
					return;
				}
				setCounters();
				bottomBar.setNotificationsVisability();
				setBottombarMainBottom();
				String level = App.sharedPreferences.getString(App.userWorldLevel, "1");
				if (Integer.parseInt(level) > Integer.parseInt(App.sharedPreferences.getString("hubWorldLevel", level))) {
					new LevelUpDialog(CameraActivity.this).show();
				}
				App.sharedPreferences.edit().putString("hubWorldLevel", level).apply();
			}
		}).showProgress(false).execute();
	}

	private void setCounters() {
		((TextView) findViewById(R.id.rubies_btn)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userRubies", "0")));
		((TextView) findViewById(R.id.thief_btn)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userThiefs", "0")));
		((TextView) findViewById(R.id.shield_btn)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userShields", "0")));
		((TextView) findViewById(R.id.magnet_btn)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userMagnets", "0")));
		((TextView) findViewById(R.id.battery_btn)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userBatteries", "0")));
	}

	@Override
	protected void onStart() {
		if (App.mLocationManager.getAllProviders().contains("gps")) {
			App.mLocationManager.requestLocationUpdates("gps", App.LOCATION_REFRESH_TIME, App.LOCATION_REFRESH_DISTANCE,
					App.mLocationListener);
		}
		if (App.mLocationManager.getAllProviders().contains("network")) {
			App.mLocationManager.requestLocationUpdates("network", App.LOCATION_REFRESH_TIME, App.LOCATION_REFRESH_DISTANCE,
					App.mLocationListener);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		try {
			App.mLocationManager.removeUpdates(App.mLocationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onStop();
	}

	@Override
	protected void onResume() {
		super.onResume();
		App.iCurrentActivity = 1;
		bottomBar.setButtons();
		bottomBar.setNotificationsVisability();
		setCounters();
		setBottombarMainBottom();
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER),
				SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, mSensorManager.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD),
				SensorManager.SENSOR_DELAY_GAME);
		CameraManager.start(camera_preview, new DimensionsRect(App.screenWidth, App.screenHeight));
		// App's location listener loads the nanas once there are none, then calls
		// locationManagerDidUpdateLocations; the last known fix starts it without waiting.
		if (App.nanas == null) {
			Location location = App.getLastKnownLocation();
			if (location != null) {
				App.mLocationListener.onLocationChanged(location);
			}
		} else if (shownNanas.isEmpty()) {
			locationManagerDidUpdateLocations();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
		releaseCamera();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		catch_view.getNana_img2().recycle();
		catch_view.destroy();
		for (AnimatedImageView view : nanaViews) {
			view.recycle();
		}
		if (CameraActivityInstance == this) {
			CameraActivityInstance = null;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The magnet was confirmed: its map opens, and leads back here.
		if (requestCode == App.SURE_POPUP && resultCode == RESULT_OK) {
			App.iCurrentActivity = 99;
			startActivity(new Intent(this, MapMagneticActivity.class).putExtra("fromCamera", true));
			overridePendingTransition(com.selrelix.library.R.anim.push_up, com.selrelix.library.R.anim.push_down);
			finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	public void releaseCamera() {
		CameraManager.stop();
	}

	/**
	 * Draws App.nanas again: one sprite each in the preview and one dot each on the radar.
	 */
	public void locationManagerDidUpdateLocations() {
		for (AnimatedImageView view : nanaViews) {
			view.recycle();
		}
		nanas_rl.removeAllViews();
		radar_rl.removeAllViews();
		shownNanas.clear();
		nanaViews.clear();
		radarDots.clear();
		Location location = App.myLocation == null ? App.getLastKnownLocation() : App.myLocation;
		if (location != null) {
			mDeclination = new GeomagneticField((float) location.getLatitude(), (float) location.getLongitude(),
					(float) location.getAltitude(), System.currentTimeMillis()).getDeclination();
		}
		for (Nana nana : App.nanas) {
			AnimatedImageView view = new AnimatedImageView(this);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.325),
					(int) (App.screenHeight * 0.24));
			params.addRule(RelativeLayout.CENTER_VERTICAL);
			nanas_rl.addView(view, params);
			// The sprite downloaded for this nana type, else the built-in one.
			String imageName = StorageUtils.getAppDir() + "/animationFiles/nana_" + nana.getTypeID() + "_1.png";
			if (!new File(imageName).exists()) {
				imageName = String.valueOf(R.drawable.nana_sprite_default);
			}
			view.start(new AnimationBuilder().from(this).frameCount(1).frameSpeed(30).columsCount(8).RowsCount(6)
					.load(imageName).loopEnable(false).build());

			View dot = new View(this);
			GradientDrawable dotShape = new GradientDrawable();
			dotShape.setShape(GradientDrawable.OVAL);
			dotShape.setColor(nana.getColor());
			dot.setBackground(dotShape);
			radar_rl.addView(dot, new RelativeLayout.LayoutParams(dotSize, dotSize));

			shownNanas.add(nana);
			nanaViews.add(view);
			radarDots.add(dot);
		}
		placeNanas();
	}

	/**
	 * Puts each nana where its bearing falls against the heading, and its radar dot px from the
	 * radar's centre in that direction; the nana nearest the heading within SIGHT_DEGREES is in the
	 * sight.
	 */
	private void placeNanas() {
		nanaInSight = null;
		double nearest = SIGHT_DEGREES;
		for (int i = 0; i < shownNanas.size(); i++) {
			Nana nana = shownNanas.get(i);
			// degrees is the bearing from the nana to the user: the other way round, against the
			// heading, in -180..180.
			double relative = ((nana.getDegrees() + 180) % 360 - heading + 540) % 360 - 180;
			View view = nanaViews.get(i);
			view.setVisibility(Math.abs(relative) < FIELD_OF_VIEW_DEGREES / 2 ? View.VISIBLE : View.INVISIBLE);
			view.setX((float) (App.screenWidth / 2.0 * (1 + relative / (FIELD_OF_VIEW_DEGREES / 2))
					- view.getLayoutParams().width / 2.0));
			radarDots.get(i).setX((float) (App.px + nana.getPx() * Math.sin(Math.toRadians(relative))));
			radarDots.get(i).setY((float) (App.px - nana.getPx() * Math.cos(Math.toRadians(relative))));
			if (Math.abs(relative) <= nearest) {
				nearest = Math.abs(relative);
				nanaInSight = nana;
			}
		}
		App.isSafeX = nanaInSight != null;
	}

	/**
	 * The bottom bar's shooting button: the nana in the sight goes to the catch view, if a catcher
	 * is left.
	 */
	private void shoot() {
		if (App.isShootingProccess || nanaInSight == null) {
			return;
		}
		if (Integer.parseInt(App.sharedPreferences.getString("numCatchers", "0")) == 0) {
			startActivity(new Intent(getApplicationContext(), NotEnoughElectricPopupActivity.class));
		} else {
			catch_view.shootingPressed(nanaInSight);
			setBottombarMainBottom();
		}
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_ACCELEROMETER) {
			valuesAccelerometer = event.values.clone();
		} else {
			valuesMagneticField = event.values.clone();
		}
		if (valuesAccelerometer != null && valuesMagneticField != null
				&& SensorManager.getRotationMatrix(matrixR, null, valuesAccelerometer, valuesMagneticField)) {
			// The phone is held upright and the camera looks along its -Z axis; remapped, the
			// azimuth is that direction. The declination turns it from magnetic to true north.
			SensorManager.remapCoordinateSystem(matrixR, SensorManager.AXIS_X, SensorManager.AXIS_Z, matrixRemapped);
			SensorManager.getOrientation(matrixRemapped, matrixValues);
			heading = (Math.toDegrees(matrixValues[0]) + mDeclination + 360) % 360;
			placeNanas();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}

	/**
	 * Milliseconds until the next catcher: the last catcher time (UTC) plus 5 minutes, against the
	 * server's clock (device time + DiffFromServer).
	 */
	private long rechargeLeft() {
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Calendar c = Calendar.getInstance();
		try {
			c.setTime(format.parse(App.sharedPreferences.getString("ElectricalCatcherLastTime", "")));
		} catch (ParseException e) {
			e.printStackTrace();
		}
		c.add(Calendar.MINUTE, 5);
		return c.getTimeInMillis() - (System.currentTimeMillis() + App.sharedPreferences.getLong(App.DiffFromServer, 0));
	}

	/**
	 * Called by App's timer every second while no catcher is left.
	 */
	public void updateTimer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				long seconds = TimeUnit.MILLISECONDS.toSeconds(rechargeLeft());
				bottomBar.updateTime(String.format(Locale.US, "%02d:%02d:%02d", seconds / 3600 % 24, seconds / 60 % 60,
						seconds % 60));
			}
		});
	}

	/**
	 * Shows the catchers left on the shooting button; with none, App's timer counts down to the
	 * recharge.
	 */
	public void setBottombarMainBottom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int numCatchers = Math.min(Integer.parseInt(App.sharedPreferences.getString("numCatchers", "0")), 5);
				bottomBar.shooting_nano_button.setBackgroundResource(App.isShootingProccess ? electricOff[numCatchers]
						: electricOn[numCatchers]);
				if (numCatchers == 0) {
					App.startTimer(rechargeLeft());
				} else {
					App.stopTimer();
					bottomBar.updateTime("");
				}
			}
		});
	}
}
