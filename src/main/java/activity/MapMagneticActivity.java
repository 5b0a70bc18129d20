/*
 * Shows a map of nearby nanas around the user's position, lets the user pick one as a target and
 * fire the catcher at it, and turns the map to follow the device's compass heading. onCreate sizes
 * every view as a fraction of the App screen size and wires the buttons. onMapReady then centers
 * the camera, draws a pulsing location circle and builds markers from App.nanas. A camera move of
 * more than 20 meters, when no request is in flight, fetches the nanas around the new center
 * through WebExecutor and rebuilds the markers on the UI thread, while accelerometer and
 * magnetometer readings set the camera bearing. The catcher count and recharge time stored in
 * App.sharedPreferences drive the shooting button image and the countdown row shown when no
 * catchers are left.
 */
package activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import classes.Nana;

import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.UIUtils;
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.R;
import com.selrelix.nanasapp.TouchableMapFragment;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.crash.FirebaseCrash;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import popup.CatchView;
import popup.NotEnoughElectricPopupActivity;

import web.GetNanasAroundMe;

/**
 * Implements the map-ready, map-loaded, camera-change and sensor callbacks itself. All of them
 * share the selection, marker and loading fields below, and the web response touches map objects
 * only through runOnUiThread.
 */
@SuppressWarnings("unchecked")
public class MapMagneticActivity extends BaseActivity implements
		OnMapReadyCallback, GoogleMap.OnMapLoadedCallback,
		GoogleMap.OnCameraChangeListener, SensorEventListener {

	/**
	 * Stays null until onMapReady assigns it.
	 */
	private GoogleMap mMap;
	private TouchableMapFragment mapFragment;
	/**
	 * Pulsing translucent disk and solid dot at the user's position, both created together by
	 * addAnimationToMap. Callers check only mapCircle for null and then move both.
	 */
	private GroundOverlay mapCircle;
	private GroundOverlay iconCircle;
	/**
	 * Latest list parsed from the nearby-nanas response; replaced by an empty list when parsing
	 * yields null.
	 */
	private ArrayList<Nana> nanas;
	private Marker myMarker;
	/**
	 * Sum of the price of every nana in the current list, including nanas whose icon could not be
	 * resolved; reset before each rebuild.
	 */
	long iMoneySum = 0;
	/**
	 * Marker options built for the current list, in the same order as the local markerNanas list
	 * used to tag them.
	 */
	private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<MarkerOptions>();
	/**
	 * Markers currently on the map; each rebuild removes all of them before adding new ones.
	 */
	private ArrayList<Marker> mMarkersArray = new ArrayList<Marker>();

	/**
	 * True while a nearby-nanas request is in flight, so onCameraChange starts no second one.
	 */
	private Boolean isLoading = false;
	Button close_button;
	private RelativeLayout shooting_rl;
	private TextView time_lbl;
	LinearLayout charge_ll;
	CatchView catch_view;
	private SensorManager mSensorManager;
	/**
	 * Latest raw readings from each sensor. An event from one sensor leaves the other's values in
	 * place, so each rotation matrix combines the two most recent samples.
	 */
	private float[] valuesAccelerometer;
	private float[] valuesMagneticField;

	/**
	 * Buffers reused on every sensor event: rotation matrix, inclination matrix, and
	 * azimuth/pitch/roll in radians.
	 */
	private float[] matrixR;
	private float[] matrixI;
	private float[] matrixValues;
	/**
	 * Azimuth in degrees, without declination, at the last camera rotation; the reference for the
	 * 2-degree threshold.
	 */
	private double angle = 0;
	/**
	 * Magnetic declination in degrees at the user's location, computed in setMarkers and added to
	 * the azimuth to get the camera bearing.
	 */
	private float mDeclination = 0;
	/**
	 * Camera target of the last fetch; null until the first camera change, so the first change
	 * always fetches.
	 */
	LatLng lastMapLoacation = null;
	private Sensor mAccelerometer;
	private Sensor mMagnetometer;
	private Sensor mRotVectSensor;

	int index = 1;

	private boolean markerPressed = false;
	private boolean startMarkerPressed = false;
	/**
	 * True while the charge popup is open.
	 */
	private boolean showDialog = false;

	/**
	 * markerSelected is a single extra marker reused for every selection. It is moved onto the
	 * picked nana, takes its tag, and sits at zIndex 1 above the regular markers at 0.
	 */
	private MarkerOptions markerOptionsSelect;
	private Marker markerSelected;
	/**
	 * Player for the failure sound; released and replaced each time the charge popup shows, and
	 * released in onDestroy.
	 */
	private MediaPlayer mp;
	/**
	 * Button images indexed by the catcher count clamped to 0..5, so index 0 maps to the _06 image
	 * and index 5 to _01; electricOff is used while a shot is in progress.
	 */
	int[] electricOn = { R.drawable.magnetic_gun_on_06,
			R.drawable.magnetic_gun_on_05, R.drawable.magnetic_gun_on_04,
			R.drawable.magnetic_gun_on_03, R.drawable.magnetic_gun_on_02,
			R.drawable.magnetic_gun_on_01,

	};
	int[] electricOff = { R.drawable.magnetic_gun_off_06,
			R.drawable.magnetic_gun_off_05, R.drawable.magnetic_gun_off_04,
			R.drawable.magnetic_gun_off_03, R.drawable.magnetic_gun_off_02,
			R.drawable.magnetic_gun_off_01,

	};
	float[] mRotationMatrix = new float[9];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The translucent status bar lets the layout draw under it; the screen is kept on while
		// this map is visible.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS,
				WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.activity_map_magnetic);
		// The sensor buffers must exist before onResume registers the listener, since
		// onSensorChanged writes into them.
		valuesAccelerometer = new float[3];
		valuesMagneticField = new float[3];

		matrixR = new float[9];
		matrixI = new float[9];
		matrixValues = new float[3];

		// The map is sized to the full App screen dimensions and placed below the header.
		RelativeLayout.LayoutParams map = new RelativeLayout.LayoutParams(
				App.screenWidth, App.screenHeight);
		map.addRule(RelativeLayout.BELOW, R.id.header);
		mapFragment = ((TouchableMapFragment) getSupportFragmentManager()
				.findFragmentById(R.id.map));
		// onMapReady is called later with the map; until then mMap stays null.
		mapFragment.getMapAsync(this);
    // Analytics errors are only printed, so they cannot stop the screen from opening.
    try {
      FirebaseAnalytics.getInstance(this).logEvent("View_Map_Page",null);
    }catch (Exception e){e.printStackTrace();}
		findViewById(R.id.map).setLayoutParams(map);

		// The bottom bar height uses the same expression as the shooting button height set further
		// down, so the two match.
		RelativeLayout.LayoutParams bottom_ll = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) (App.screenWidth * 0.3027777777777778 * 1.119266055045872));
		bottom_ll.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		findViewById(R.id.btm).setLayoutParams(bottom_ll);


		RelativeLayout.LayoutParams gradient_iv_params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * .132));
		findViewById(R.id.gradient_iv).setLayoutParams(gradient_iv_params);
		close_button = (Button) findViewById(R.id.close_button);
		RelativeLayout.LayoutParams close_button_params = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.203), (int) (App.screenWidth * 0.179));
		close_button_params.addRule(RelativeLayout.CENTER_IN_PARENT);
		close_button.setLayoutParams(close_button_params);
		close_button.setBackgroundColor(Color.YELLOW);

		close_button.setVisibility(View.GONE);
		// The close button starts hidden. When shown, any touch event, not only a click, leaves
		// for CameraActivity and finishes every activity in this task.
		close_button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {

				App.closeCameraAcyivity();
				startActivity(new Intent(MapMagneticActivity.this,
						CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
				overridePendingTransition(R.anim.enter, R.anim.exit);
				finishAffinity();
				return false;
			}
		});

		LinearLayout.LayoutParams crazy_params = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.230555),
				(int) (App.screenWidth * 0.230555 * 0.497991));
		crazy_params.gravity = Gravity.CENTER;
		crazy_params.topMargin = (int) (App.screenHeight * 0.01099);

		findViewById(R.id.crazy_btn).setLayoutParams(crazy_params);
		findViewById(R.id.crazy_btn).setPadding((int) (App.screenWidth * 0.09), 0, 0, 0);

		LinearLayout.LayoutParams rubies_params = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.234),
				(int) (App.screenWidth * 0.234 * 0.474));
		rubies_params.gravity = Gravity.CENTER;
		findViewById(R.id.rubies_btn).setLayoutParams(rubies_params);
		findViewById(R.id.rubies_btn).setPadding((int) (App.screenWidth * 0.08), 0, 0, 0);

		LinearLayout.LayoutParams shield_params = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.226),
				(int) (App.screenWidth * 0.226 * 0.518));
		shield_params.gravity = Gravity.CENTER;
		findViewById(R.id.shield_btn).setLayoutParams(shield_params);
		findViewById(R.id.shield_btn).setPadding((int) (App.screenWidth * 0.078), 0, 0, 0);

		findViewById(R.id.shield_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComingSoonAlert();
			}
		});


		LinearLayout.LayoutParams thief_params = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * 0.231),
				(int) (App.screenWidth * 0.231 * 0.528));
		thief_params.gravity = Gravity.CENTER;
    thief_params.leftMargin = (int) (App.screenWidth * 0.0466);
    thief_params.rightMargin = (int) (App.screenWidth * 0.0254);

		findViewById(R.id.thief_btn).setLayoutParams(thief_params);
		findViewById(R.id.thief_btn).setPadding((int) (App.screenWidth * 0.078), 0, 0, 0);

		findViewById(R.id.thief_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				showComingSoonAlert();
			}
		});



		// Reuses the layout params from the XML so earlier rules are kept, then adds margins and
		// horizontal centering.
		RelativeLayout.LayoutParams bar_rl = (RelativeLayout.LayoutParams) findViewById(R.id.tob_bar_ll)
				.getLayoutParams();

		bar_rl.topMargin = (int) (App.screenHeight * 0.110);
		bar_rl.leftMargin = (int) (App.screenWidth * 0.023);
		bar_rl.addRule(RelativeLayout.CENTER_HORIZONTAL);

		findViewById(R.id.tob_bar_ll).setLayoutParams(bar_rl);

		// Each of these buttons sets App.iCurrentActivity to 99 and finishes this activity, so
		// pressing back from the opened screen does not return here.
		findViewById(R.id.crazy_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						App.iCurrentActivity = 99;
						startActivity(new Intent(MapMagneticActivity.this,
								CrazyNanasActivity.class));
						overridePendingTransition(0, 0);
						finish();
					}
				});

		findViewById(R.id.rubies_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						App.iCurrentActivity = 99;
						startActivity(new Intent(MapMagneticActivity.this,
								GetRubiesActivity.class));
						finish();
					}
				});


		((TextView) findViewById(R.id.shield_btn)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
		((TextView) findViewById(R.id.thief_btn)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
		((TextView) findViewById(R.id.thief_btn))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));
		((TextView) findViewById(R.id.shield_btn))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));


		((TextView) findViewById(R.id.crazy_btn)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
		((TextView) findViewById(R.id.rubies_btn)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.020));
		((TextView) findViewById(R.id.crazy_btn))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));
		((TextView) findViewById(R.id.rubies_btn))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));

//		header
		RelativeLayout header = (RelativeLayout) findViewById(R.id.header);
		RelativeLayout.LayoutParams headerParams = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * .098));
		header.setLayoutParams(headerParams);

		TextView welcome_back = (TextView) findViewById(R.id.welcome_back);
		welcome_back.setTextSize(TypedValue.COMPLEX_UNIT_PX,
				(float) (App.screenHeight * 0.05));
		welcome_back.setTypeface(Typeface.createFromAsset(getAssets(),
				"fonts/nickname.otf"));
		welcome_back.setPadding((int) (App.screenWidth * 0.03), 0, 0, 0);

		ImageView back_button = (ImageView) findViewById(R.id.back_button);
		RelativeLayout.LayoutParams backButtonParams = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.0291) + (int) (App.screenWidth * .04),
				((int) (App.screenHeight * 0.0231)) + (int) (App.screenHeight * .02));
		backButtonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		back_button.setPadding((int) (App.screenWidth * 0.025), 0, 0,
				(int) (App.screenHeight * 0.019));
		back_button.setLayoutParams(backButtonParams);
		back_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});

		// The back button is hidden; onBackPressed still runs from the system back key.
		back_button.setVisibility(View.GONE);

		ImageView help_button = (ImageView) findViewById(R.id.help_button);
		RelativeLayout.LayoutParams help_buttonParams = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.078),
				(int) (App.screenWidth * 0.078));
		help_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		help_buttonParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		help_buttonParams.setMargins(0, 0, (int) (App.screenWidth * 0.025),
				(int) (App.screenHeight * 0.01));
		help_button.setLayoutParams(help_buttonParams);

		help_button.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.rl_help).setVisibility(View.VISIBLE);

			}
		});

		findViewById(R.id.close_popup_btn).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						findViewById(R.id.rl_help).setVisibility(View.GONE);
					}
				});

		RelativeLayout.LayoutParams close_popup_btn = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.0703),
				(int) (App.screenWidth * 0.0703));
		close_popup_btn.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		close_popup_btn.setMargins((int) (App.screenWidth * .04),
				(int) (App.screenHeight * .038), 0, 0);
		findViewById(R.id.close_popup_btn).setLayoutParams(close_popup_btn);

		// Only the default accelerometer and magnetic-field sensors are fetched here; they are
		// registered in onResume.
		mSensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		mAccelerometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		mMagnetometer = mSensorManager
				.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD);

		shooting_rl = (RelativeLayout) findViewById(R.id.shooting_rl);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * 0.3027777777777778),
				(int) (App.screenWidth * 0.3027777777777778 * 1.119266055045872));
		params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		params.addRule(RelativeLayout.CENTER_HORIZONTAL);
		shooting_rl.setLayoutParams(params);

		shooting_rl.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Ignored entirely while App.isShootingProccess is set, so taps during a shot do
				// nothing.
				if (!App.isShootingProccess) {

					// With no target chosen, the not-allowed popup reuses its layout to ask the
					// user to pick a nana on the map.
					if (markerSelected == null) {
						findViewById(R.id.not_allowed_rl).setVisibility(
								View.VISIBLE);
						findViewById(R.id.nana_icon).setBackgroundResource(
								R.drawable.new_pin_map);
						((TextView) findViewById(R.id.not_allowed_tv))
								.setText(getResources().getString(
										R.string.choose_nana_from_map));

					} else if (((Nana) markerSelected.getTag()).getCouponType()
							.equals("100")
							|| ((Nana) markerSelected.getTag()).getCouponType()
									.equals("200")) {

						// Nanas with coupon type "100" or "200" cannot be targeted, so the same
						// popup shows the crazy-nana image and text instead. The marker tap
						// listener applies the same check.
						findViewById(R.id.not_allowed_rl).setVisibility(
								View.VISIBLE);
						findViewById(R.id.nana_icon).setBackgroundResource(
								R.drawable.crazy_nana_popup_2);
						((TextView) findViewById(R.id.not_allowed_tv))
								.setText(getResources().getString(
										R.string.choose_nana_));

					}

					else {

						// The catcher count is stored as a string. When no value is stored it
						// reads as 0, and the not-enough popup opens.
						int numCatcher = Integer.parseInt(App.sharedPreferences
								.getString("numCatchers", "0"));
						if (numCatcher == 0) {

							startActivity(new Intent(getApplicationContext(),
									NotEnoughElectricPopupActivity.class));

						} else {

							// Jumps the camera to the target at zoom 16 without animation, then
							// posts the shot so it runs after this click handler returns.
							mMap.moveCamera(CameraUpdateFactory
									.newLatLngZoom(markerSelected.getPosition(),
											16));
							new Handler().post(new Runnable() {
								@Override
								public void run() {
									// App.isSafeX is set before the selected nana is handed to the
									// catch view. Afterwards the button image is refreshed from
									// the current shooting state and catcher count.
									App.isSafeX = true;
									catch_view.shootingPressed((Nana) markerSelected
											.getTag());
									setBottombarMainBottom();

								}
							});
						}
					}
				}
			}
		});

		// The catch view receives references to the thief and rubies buttons.
		catch_view = (CatchView) findViewById(R.id.catch_view);
		catch_view.setThief_btn((Button) findViewById(R.id.thief_btn));
		catch_view.setDiamond_btn((Button) findViewById(R.id.rubies_btn));

		// The popup height is the ll_popup body height plus .773 of the nana_icon height.
		RelativeLayout.LayoutParams p = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * .768),
				(int) ((App.screenWidth * .768) * .533 + .773 * App.screenWidth
						* .274 * 1.08));
		p.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p.addRule(RelativeLayout.CENTER_HORIZONTAL);
		p.topMargin = (int) (App.screenHeight * .2);
		findViewById(R.id.rl_popup).setLayoutParams(p);

		RelativeLayout.LayoutParams p1 = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.MATCH_PARENT,
				(int) ((App.screenWidth * .768) * .533));
		p1.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		findViewById(R.id.ll_popup).setLayoutParams(p1);

		RelativeLayout.LayoutParams p2 = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * .274),
				(int) ((App.screenWidth * .274) * 1.08));
		p2.addRule(RelativeLayout.ALIGN_PARENT_TOP);
		p2.addRule(RelativeLayout.CENTER_HORIZONTAL);
		findViewById(R.id.nana_icon).setLayoutParams(p2);

		((TextView) findViewById(R.id.not_allowed_tv))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));
		((TextView) findViewById(R.id.ok_btn)).setTypeface(Typeface
				.createFromAsset(getAssets(), "fonts/nickname.otf"));
		((TextView) findViewById(R.id.not_allowed_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.028));
    ((Button) findViewById(R.id.ok_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.022));
		findViewById(R.id.not_allowed_tv).setPadding(
				(int) (App.screenWidth * 0.03), (int) (App.screenHeight * 0.06),
				(int) (App.screenWidth * 0.03), (int) (App.screenHeight * 0.02));

		LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * .456),
				(int) (App.screenWidth * .456 * .225));
		okBtnParams.gravity = Gravity.CENTER;
		findViewById(R.id.ok_btn).setLayoutParams(okBtnParams);
		// OK only hides the popup; the selection and counters stay as they were.
		findViewById(R.id.ok_btn).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.not_allowed_rl).setVisibility(View.GONE);

			}
		});

		time_lbl = (TextView) findViewById(R.id.time_lbl);
		charge_ll = (LinearLayout) findViewById(R.id.charge_ll);
//		timer stuff
		((TextView) findViewById(R.id.time_lbl)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.019));
		((TextView) findViewById(R.id.time_lbl))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));
		((TextView) findViewById(R.id.charging_lbl)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.016));
		((TextView) findViewById(R.id.charging_lbl))
				.setTypeface(Typeface.createFromAsset(getAssets(),
						"fonts/nickname.otf"));

    charge_ll.setPadding(0,0,0, (int) (App.screenHeight * 0.01));

		// Sets the shooting button image and the recharge countdown from the stored catcher count
		// before the first frame.
		setBottombarMainBottom();

	}

	/**
	 * Shared by the shield and thief buttons: a plain dialog whose only button dismisses it.
	 */
	protected void showComingSoonAlert() {

		new AlertDialog.Builder(this)
				.setTitle("Hi ..")
				.setMessage("We are coming sooon:)")
				.setPositiveButton(android.R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								dialog.dismiss();
							}
						}).show();
	}

	/**
	 * Sensor listeners are registered here and removed in onPause, so compass rotation runs only
	 * while the screen is in the foreground. The counters and the shooting button are re-read from
	 * preferences each time the screen resumes.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		mSensorManager.registerListener(this, mAccelerometer,
				SensorManager.SENSOR_DELAY_GAME);
		mSensorManager.registerListener(this, mMagnetometer,
				SensorManager.SENSOR_DELAY_GAME);


		((TextView) findViewById(R.id.rubies_btn)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userRubies", "0")));
		((TextView) findViewById(R.id.thief_btn)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userThiefs", "0")));
		((TextView) findViewById(R.id.shield_btn)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userShields", "0")));
		setBottombarMainBottom();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mSensorManager.unregisterListener(this);
	}

	/**
	 * Stores the map, turns off the map's own compass, listens for camera changes and marker taps,
	 * then centers on the user and draws markers from App.nanas.
	 */
	@Override
	public void onMapReady(final GoogleMap googleMap) {
		mMap = googleMap;
		mMap.getUiSettings().setCompassEnabled(false);
		mMap.setOnCameraChangeListener(this);
		mMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
			@Override
			public boolean onMarkerClick(final Marker marker) {
				markerPressed = true;

				// Acts only when nothing is selected or the tapped marker carries a different nana
				// object. Tags are compared by reference, so tapping the selected nana again
				// changes nothing.
				if (markerSelected == null
						|| markerSelected.getTag() != marker.getTag()) {

					if (((Nana) marker.getTag()).getCouponType().equals("100")
							|| ((Nana) marker.getTag()).getCouponType()
									.equals("200")) {

						findViewById(R.id.not_allowed_rl).setVisibility(
								View.VISIBLE);
						findViewById(R.id.nana_icon).setBackgroundResource(
								R.drawable.crazy_nana_popup_2);
						((TextView) findViewById(R.id.not_allowed_tv))
								.setText(getResources().getString(
										R.string.choose_nana_));

					} else {
						markerOptionsSelect = new MarkerOptions()
								.position(marker.getPosition())
								.title(((Nana) marker.getTag()).getHint())
								.zIndex(1)
								.icon(BitmapDescriptorFactory
										.fromResource(R.drawable.strok_pin_map2));

						// The highlight marker is created once and then moved, so only one ever
						// exists.
						if (markerSelected == null) {
							markerSelected = mMap.addMarker(markerOptionsSelect);
						}
						markerSelected.setTag(marker.getTag());
						markerSelected.setPosition(marker.getPosition());
						markerSelected.setTitle(marker.getTitle());
						markerSelected.setZIndex(1);

						// The info window is shown on a later main-loop pass, after this tap has
						// been handled.
						new Handler().post(new Runnable() {

							@Override
							public void run() {
								markerSelected.showInfoWindow();
							}
						});
					}

				}
				// Returning false keeps the map's default tap handling, which centers on the
				// tapped marker and opens its info window.
				return false;
			}
		});

		if (myMarker != null) {
			myMarker.remove();
		}

		mMap.moveCamera(setMyLocation());
		setMarkers();
	}

	/**
	 * Looks up a drawable named cm<level> for coupon types "100" and "200" and m<level> for any
	 * other type. It falls back to cm1 or m1 when no such drawable exists; for example, world
	 * level 4 with another type tries m4. Errors are printed and leave the icon unchanged.
	 */
	private void setIcon(Marker marker) {
		try {
			BitmapDescriptor icon = null;
			Nana n = (Nana) marker.getTag();

			int resid;
			if (n.getCouponType().equals("100")
					|| n.getCouponType().equals("200")) {
				resid = getResources().getIdentifier(
						"cm" + n.getWorldLevel(), "drawable", getPackageName());
			} else {
				resid = getResources().getIdentifier("m" + n.getWorldLevel(),
						"drawable", getPackageName());
			}
			if (resid == 0) {
				if (n.getCouponType().equals("100")
						|| n.getCouponType().equals("200")) {
					resid = getResources().getIdentifier(
							"cm1", "drawable", getPackageName());
				} else {
					resid = getResources().getIdentifier("m1",
							"drawable", getPackageName());
				}
			}
			icon = BitmapDescriptorFactory.fromResource(resid);
			if (icon != null)
				marker.setIcon(icon);
		} catch (Exception e) {
			e.printStackTrace();

		}
	}

	/**
	 * Gives the selection marker the stroked pin image; markerSelected must not be null.
	 */
	private void setIconOn() {
		markerSelected.setIcon(BitmapDescriptorFactory
				.fromResource(R.drawable.new_pin_map_strok));

	}

	/**
	 * Uses the last known location, or latitude and longitude 0 when there is none. It moves or
	 * creates the location circles there and returns a zoom-16 camera update without applying it.
	 */
	private CameraUpdate setMyLocation() {

		Location mLoc = App.getLastKnownLocation();

		LatLng myLat = new LatLng(mLoc == null ? 0 : mLoc.getLatitude(),
				mLoc == null ? 0 : mLoc.getLongitude());

		try {
			if (mapCircle == null) {
				addAnimationToMap(myLat);
			} else {
				iconCircle.setPosition(myLat);
				mapCircle.setPosition(myLat);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}

		return CameraUpdateFactory.newLatLngZoom(myLat, 16);
	}

	public void setMarkers() {
		Location mLoc;
		// Prefers App.myLocation over the last known fix. The declination computed from latitude,
		// longitude, altitude and the current time feeds every later compass bearing; with no
		// location it is computed for 0, 0, 0.
		if (App.myLocation == null) {
			mLoc = App.getLastKnownLocation();
		} else {
			mLoc = App.myLocation;
		}
		GeomagneticField gm = new GeomagneticField(

		(float) (mLoc == null ? 0 : mLoc.getLatitude()),
				(float) (mLoc == null ? 0 : mLoc.getLongitude()),
				(float) (mLoc == null ? 0 : mLoc.getAltitude()),
				System.currentTimeMillis()

		);
		mDeclination = gm.getDeclination();

		// Only nanas with a resolved icon get marker options and join markerNanas, so both lists
		// stay the same length. For three nanas where the second has no icon, the options and tags
		// hold the first and third.
		mMarkerArray = new ArrayList<MarkerOptions>();
		iMoneySum = 0;
		MarkerOptions m = null;
		ArrayList<Nana> markerNanas = new ArrayList<Nana>();
		if (App.nanas != null) {

			// Latitude and longitude arrive as strings and are parsed to doubles.
			for (Nana nana : App.nanas) {
				LatLng lat = new LatLng(Double.valueOf(nana.getLatitude()),
						Double.valueOf(nana.getLongitude()));

				BitmapDescriptor icon = getIcon(nana);
				if (icon != null) {
					m = new MarkerOptions().position(lat).zIndex(0)
							.icon(icon);
					mMarkerArray.add(m);
					markerNanas.add(nana);
				}
				// Prices are summed for every nana, with or without a marker.
				iMoneySum += Double.valueOf(nana.getPrice());

			}

			/*----- clear old nanas */
			for (Marker marker : mMarkersArray) {
				marker.remove();
			}
			mMarkersArray = new ArrayList<Marker>();

			/*----- Add new nanas */
			int ind = 0;
			for (MarkerOptions m_tmp : mMarkerArray) {
				Marker marker = mMap.addMarker(m_tmp);
				// Tags follow the order of the nanas that got a marker, one per added marker.
				marker.setTag(markerNanas.get(ind++));
				mMarkersArray.add(marker);
			}
			ind = 0;
			// Any marker still lacking a tag takes App.nanas entries in order from index 0.
			for (Marker marker : mMarkersArray) {
				if (marker.getTag() == null) {
					marker.setTag(App.nanas.get(ind++));
				}
			}

		}
		// The circles follow the location chosen above. addAnimationToMap needs mMap, and
		// setMarkers is called only from onMapReady here.
		LatLng myLat = new LatLng(mLoc == null ? 0 : mLoc.getLatitude(),
				mLoc == null ? 0 : mLoc.getLongitude());
		if (mapCircle != null) {
			iconCircle.setPosition(myLat);
			mapCircle.setPosition(myLat);
		} else {
			addAnimationToMap(myLat);
		}
	}

	/**
	 * Uses the same name lookup and fallback as setIcon but returns the descriptor. Any exception
	 * leaves it null, and callers then skip the marker for that nana.
	 */
	private BitmapDescriptor getIcon(Nana n) {
		BitmapDescriptor icon = null;

		try {
			int resid;
			if (n.getCouponType().equals("100")
					|| n.getCouponType().equals("200")) {
				resid = getResources().getIdentifier("cm" + n.getWorldLevel(),
						"drawable", getPackageName());
			} else {
				resid = getResources().getIdentifier("m" + n.getWorldLevel(),
						"drawable", getPackageName());
			}

			if (resid == 0) {
				if (n.getCouponType().equals("100")
						|| n.getCouponType().equals("200")) {
					resid = getResources().getIdentifier("cm1", "drawable",
							getPackageName());
				} else {
					resid = getResources().getIdentifier("m1", "drawable",
							getPackageName());
				}
			}

			icon = BitmapDescriptorFactory.fromResource(resid);
		} catch (Exception e) {

		}
		return icon;
	}

	@Override
	public void onMapLoaded() {
	}

	/**
	 * Starts a nearby-nanas fetch for the new camera target unless one is already running or the
	 * target lies within 20 meters of the last fetched one. For example, a 15 m pan is ignored and
	 * a 25 m pan fetches.
	 */
	@Override
	public void onCameraChange(final CameraPosition cameraPosition) {

		float bearing = (cameraPosition.bearing % 360f);

		Log.i("bearing", "CameraPosition =" + cameraPosition.target);
		float[] results = new float[1];
		// distanceBetween writes the distance in meters into results[0]. It stays 0 on the first
		// change, when there is no earlier target.
		if (lastMapLoacation != null) {
			Location.distanceBetween(lastMapLoacation.latitude,
					lastMapLoacation.longitude, cameraPosition.target.latitude,
					cameraPosition.target.longitude, results);
			Log.i("bearing", "distanceBetween =" + results[0]);
		}
		if (isLoading
				|| (lastMapLoacation != null && results[0] <= 20 /* meter */)) {

			return;
		}

		// The flag and the last location are set before the request, so camera changes during it
		// are ignored and later distances are measured from this target.
		isLoading = true;
		lastMapLoacation = new LatLng(cameraPosition.target.latitude,
				cameraPosition.target.longitude);
		new WebExecutor(this, new GetNanasAroundMe(true, ""
				+ cameraPosition.target.latitude, ""
				+ cameraPosition.target.longitude),
				new OnComplete<String>() {

					@Override
					public void complete(String result) {
						iMoneySum = 0;

            FirebaseCrash.log("MapMagneticActivity  setNanas ");

						// App.setNanas parses the response, and its result becomes nanas.
						// isLoading is cleared right away so that the early return below still
						// allows new fetches.
						nanas = App.setNanas(result, true);
						isLoading = false;
						// Stops after storing the list when activity_2 is not of this class
						// (compared by class name), so no markers are drawn.
						if (!activity_2
								.getClass()
								.getName()
								.equals(MapMagneticActivity.class
										.getName())) {
							return;

						}
						mMarkerArray = new ArrayList<MarkerOptions>();
						MarkerOptions m = null;
						final ArrayList<Nana> markerNanas = new ArrayList<Nana>();
						if (nanas == null) {
							nanas = new ArrayList<Nana>();
						}

						for (Nana nana : nanas) {
							LatLng lat = new LatLng(Double.valueOf(nana
									.getLatitude()), Double.valueOf(nana
									.getLongitude()));
							// Icon or option errors are printed and that nana gets no marker, but
							// its price is still added.
							try {

								BitmapDescriptor icon = getIcon(nana);

								if (icon != null) {
									m = new MarkerOptions()
											.position(lat).title(nana.getHint())
											.zIndex(0).icon(icon);
									mMarkerArray.add(m);
									markerNanas.add(nana);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}

							iMoneySum += Double.valueOf(nana.getPrice());
						}

						/*----- clear old nanas */

						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Map objects are only touched on the UI thread. The circles move
								// to the last known location, then the old markers are removed and
								// the new ones added.
								Location mLoc = App.getLastKnownLocation();

								LatLng myLat = new LatLng(
										mLoc == null ? 0 : mLoc.getLatitude(),
										mLoc == null ? 0 : mLoc.getLongitude());
								try {
									if (mapCircle == null) {
										addAnimationToMap(myLat);
									} else {
										iconCircle.setPosition(myLat);
										mapCircle.setPosition(myLat);
									}
								} catch (Exception e) {
									e.printStackTrace();
								}

								// Removing each marker from the map and from the list through the
								// iterator empties the list without a concurrent-modification
								// error.
								for (Iterator<Marker> iterator = mMarkersArray
										.iterator(); iterator.hasNext();) {
									Marker aDrugStrength = iterator.next();
									aDrugStrength.remove();

									iterator.remove();
								}

								mMarkersArray = new ArrayList<Marker>();

								/*----- Add new nanas */
								int ind = 0;
								// Iterates a copy taken when this runnable runs, so the loop is
								// unaffected if mMarkerArray is replaced meanwhile.
								ArrayList<MarkerOptions> clone = new ArrayList<MarkerOptions>(
										mMarkerArray);
								for (MarkerOptions m_tmp : clone) {
									Nana tagNana = markerNanas.get(ind++);
									// With no map, options are skipped but the index still
									// advances; an addMarker failure skips just that option.
									if (mMap != null) {
										try {
											Marker marker = mMap
													.addMarker(m_tmp);
											// Tags are assigned in list order, one nana per marker
											// option, whether or not its marker was added.
											marker.setTag(tagNana);
											mMarkersArray.add(marker);
										} catch (Exception e) {
											continue;
										}

									}
								}
								ind = 0;
								for (Marker marker : mMarkersArray) {
									if (marker.getTag() == null) {
										marker.setTag(App.nanas
												.get(ind++));
									}
								}
							}
						});

						// After each fetch the camera recenters on the user at zoom 16 unless
						// App.mMapIsTouched is set. The animation is posted from the UI thread so
						// it runs on a later pass.
						if (!App.mMapIsTouched && mMap != null) {
							runOnUiThread(new Runnable() {

								@Override
								public void run() {

										new Handler()
												.post(new Runnable() {
													@Override
													public void run() {

														Location mLoc = App
																.getLastKnownLocation();
														mMap.animateCamera(CameraUpdateFactory
																.newLatLngZoom(
																		new LatLng(
																				mLoc == null ? 0
																						: mLoc.getLatitude(),
																				mLoc == null ? 0
																						: mLoc.getLongitude()),
																		16));
													}
												});

								}
							});
						}

						isLoading = false;
					}
				}).showProgress(false).execute();
	}

	/**
	 * Location updates are requested from whichever of the gps and network providers exist, with a
	 * 1 ms minimum interval and a 10 m minimum distance, before super.onStart; onStop removes
	 * them.
	 */
	@Override
	protected void onStart() {

		if (App.mLocationManager.getAllProviders().contains("gps")) {
			App.mLocationManager.requestLocationUpdates("gps", 1, 10,
					App.mLocationListener);
		}
		if (App.mLocationManager.getAllProviders().contains("network")) {
			App.mLocationManager.requestLocationUpdates("network", 1, 10,
					App.mLocationListener);
		}

		super.onStart();
	}

	@Override
	protected void onStop() {

		// Removal errors are printed so that onStop always reaches super.onStop.
		try {
			App.mLocationManager.removeUpdates(App.mLocationListener);
		} catch (Exception e) {
			e.printStackTrace();
		}

		super.onStop();
	}

	/**
	 * Releases the sound player, then recycles the catch view's second nana bitmap and destroys
	 * the view; catch_view must not be used after this.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();

		if (mp != null) {
			mp.release();
			mp = null;
		}

		catch_view.getNana_img2().recycle();
		catch_view.destroy();

	}

	/**
	 * Intent extras decide where back goes: fromMap reopens MapActivity and fromCamera reopens
	 * CameraActivity. Each uses push animations, sets App.iCurrentActivity to 6 or 1 and finishes.
	 * Without either extra the default back behavior runs.
	 */
	@Override
	public void onBackPressed() {

		if (getIntent().getBooleanExtra("fromMap", false)) {
			startActivity(new Intent(this, MapActivity.class));
			overridePendingTransition(com.selrelix.library.R.anim.push_up,
					com.selrelix.library.R.anim.push_down);
			App.iCurrentActivity = 6;
			finish();
		} else if (getIntent().getBooleanExtra("fromCamera", false)) {
			startActivity(new Intent(this, CameraActivity.class));
			overridePendingTransition(com.selrelix.library.R.anim.push_up,
					com.selrelix.library.R.anim.push_down);
			App.iCurrentActivity = 1;
			finish();
		} else {

			super.onBackPressed();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {

	}

	/**
	 * Each event refreshes one sensor's buffer, then a rotation matrix is built from the latest
	 * pair. When getRotationMatrix returns false, nothing changes for that event.
	 */
	@Override
	public void onSensorChanged(SensorEvent event) {
		switch (event.sensor.getType()) {
		case Sensor.TYPE_ACCELEROMETER:
			for (int i = 0; i < 3; i++) {
				valuesAccelerometer[i] = event.values[i];
			}
			break;
		case Sensor.TYPE_MAGNETIC_FIELD:
			for (int i = 0; i < 3; i++) {
				valuesMagneticField[i] = event.values[i];
			}
			break;
		}

		boolean success = SensorManager.getRotationMatrix(matrixR, matrixI,
				valuesAccelerometer, valuesMagneticField);

		if (success) {
			SensorManager.getOrientation(matrixR, matrixValues);

			double azimuth = Math.toDegrees(matrixValues[0]);
			double pitch = Math.toDegrees(matrixValues[1]);
			double roll = Math.toDegrees(matrixValues[2]);
			try {
				// The camera turns only when the azimuth has moved more than 2 degrees from angle.
				// For example, with angle at 10, a reading of 11.5 is ignored and 12.5 turns the
				// map to 12.5 plus the declination; angle then stores the raw 12.5.
				if (Math.abs(Math.toDegrees(matrixValues[0]) - angle) > 2) {

					Log.i("bearing", "bearing = "
							+ Math.toDegrees(matrixValues[0])
							+ " mDeclination " + mDeclination);
					float bearing = ((float) Math.toDegrees(matrixValues[0]))
							+ mDeclination;
					updateCamera(bearing);
					angle = Math.toDegrees(matrixValues[0]);
				}
			} catch (Exception e) {
				// Any exception from the camera update is printed and that event is dropped.
				e.printStackTrace();
			}
		}

	}

	/**
	 * Draws a small red dot with a white outline and a larger translucent red disk into bitmaps,
	 * places both as ground overlays at lat, and starts an endless 2-second animator that widens
	 * the disk. Overlay widths are in meters taken from pixel counts: on a 1080-pixel-wide screen
	 * the dot is 43.2 m wide, and the disk grows from 43.2 m toward 259.2 m and then restarts.
	 */
	public void addAnimationToMap(LatLng lat) {
		final GradientDrawable d = new GradientDrawable();
		d.setShape(GradientDrawable.OVAL);
		d.setSize((int) (App.screenWidth * .04),
				(int) (App.screenWidth * .04));

		d.setColor(0xFFFF0A0A);
		d.setStroke((int) (App.screenWidth * .005), Color.WHITE);

		// Bitmap sizes come from the intrinsic sizes set above, and each drawable is then drawn to
		// fill its own canvas.
		final Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(),
				d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		final GradientDrawable d2 = new GradientDrawable();
		d2.setShape(GradientDrawable.OVAL);
		d2.setSize((int) (App.screenWidth * .2),
				(int) (App.screenWidth * .2));
		d2.setColor(0x55FF0A0A);
		final Bitmap bitmap2 = Bitmap.createBitmap(d2.getIntrinsicWidth(),
				d2.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);

		final Canvas canvas = new Canvas(bitmap);
		d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
		d.draw(canvas);

		final Canvas canvas2 = new Canvas(bitmap2);
		d2.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
		d2.draw(canvas2);
		final int radius = (int) (App.screenWidth * .2);
		mapCircle = mMap.addGroundOverlay(new GroundOverlayOptions()
				.position(lat, radius).image(
						BitmapDescriptorFactory.fromBitmap(bitmap2)));

		iconCircle = mMap.addGroundOverlay(new GroundOverlayOptions()
				.position(lat, (float) (App.screenWidth * .04)).image(
						BitmapDescriptorFactory.fromBitmap(bitmap)));

		final ValueAnimator valueAnimator = new ValueAnimator();

		valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
		valueAnimator.setRepeatMode(ValueAnimator.RESTART);

		valueAnimator.setIntValues(0, radius);
		valueAnimator.setDuration(2000);
		valueAnimator.setEvaluator(new IntEvaluator());
		valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());

		valueAnimator
				.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
					@Override
					public void onAnimationUpdate(ValueAnimator valueAnimator) {
						// Once the onDestroy flag is set, the animator detaches and cancels itself
						// on its next frame instead of touching mapCircle.
						if (onDestroy) {
							valueAnimator.removeAllUpdateListeners();
							valueAnimator.cancel();
						} else {
							float animatedFraction = valueAnimator.getAnimatedFraction();
							mapCircle.setDimensions((float) (radius
									* animatedFraction + (float) App.screenWidth * .04));
						}
					}
				});
		valueAnimator.start();
	}

	/**
	 * Turns the camera to the given bearing while keeping the target, zoom and tilt of the current
	 * position.
	 */
	private void updateCamera(float bearing) {
		CameraPosition oldPos = mMap.getCameraPosition();

		mMap.setOnCameraChangeListener(null);
		CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing)
				.build();

		mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
		mMap.setOnCameraChangeListener(this);
	}

	/***********************************************
	 * @return the minutes left until the catcher is recharged, two digits
	 ************************************************/
	private String gtetMinutes() {
		// The deadline is the stored UTC catcher time plus 5 minutes, or now plus 5 minutes when
		// the value is missing or unparseable. Now is shifted by the stored DiffFromServer
		// milliseconds. Example: a deadline of 10:05:00 and an adjusted now of 10:02:30 give 150
		// s, so the result is "02".
		String a = App.sharedPreferences.getString("ElectricalCatcherLastTime",
				"");
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss");
		format.setTimeZone(TimeZone.getTimeZone("UTC"));
		Date d1 = null;
		try {
			d1 = format.parse(a);
		} catch (ParseException e) {
			e.printStackTrace();
		}
		Calendar c = Calendar.getInstance();
		if (d1 != null) {
			c.setTime(d1);
		}
		c.add(Calendar.MINUTE, 5);

		Calendar d2 = Calendar.getInstance();
		d2.add(Calendar.MILLISECOND,
				(int) App.sharedPreferences.getLong("DiffFromServer", 0));

		d2.setTimeZone(TimeZone.getTimeZone("UTC"));

		Date dd1 = c.getTime();
		Date dd2 = d2.getTime();

		long diff = dd1.getTime() - dd2.getTime();
		long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
		int sec = (int) (diffSeconds % 60);
		// Only the minutes within the hour are kept; hours and seconds are dropped.
		int min = (int) (diffSeconds / 60 % 60);

		return min < 10 ? "0" + min : "" + min;
	}

	/****************************************************
	 * Dialog
	 *******************************************************/

	public void showChargePopup(final Boolean openActivity) {
		// The dialog cannot be cancelled by back or by outside taps, so save_it is its only way
		// out.
		final Dialog dialog = new Dialog(MapMagneticActivity.this);
		dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
		dialog.getWindow().setBackgroundDrawable(new ColorDrawable(0));
		dialog.setCancelable(false);

		dialog.setContentView(R.layout.activity_not_enough_electric_popup);

		RelativeLayout.LayoutParams ll_params = new RelativeLayout.LayoutParams(
				(int) (App.screenWidth * .9268),
				(int) (App.screenHeight * .331));
		ll_params.addRule(RelativeLayout.CENTER_HORIZONTAL);

		UIUtils.applyCustomFont(dialog.findViewById(R.id.ll_popup), Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


		((TextView) dialog.findViewById(R.id.txt_1)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.036));
		((TextView) dialog.findViewById(R.id.txt_2)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX,  (float) (App.screenHeight * 0.029));
		((Button) dialog.findViewById(R.id.save_it)).setTextSize(
				TypedValue.COMPLEX_UNIT_PX,  (float) (App.screenHeight * 0.024));

		dialog.findViewById(R.id.txt_1).setPadding(0, 0, 0, 0);

		LinearLayout.LayoutParams ivParams = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * .459),
				(int) (App.screenWidth * .459));


		dialog.findViewById(R.id.iv).setLayoutParams(ivParams);

		LinearLayout.LayoutParams okBtnParams = new LinearLayout.LayoutParams(
				(int) (App.screenWidth * .371),
				(int) (App.screenWidth * .371 * .224));
		okBtnParams.topMargin = (int) (App.screenHeight * .015);
		okBtnParams.gravity = Gravity.CENTER;
		dialog.findViewById(R.id.save_it).setLayoutParams(okBtnParams);

		dialog.findViewById(R.id.save_it).setOnClickListener(
				new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Dismissing clears showDialog. With openActivity true it also makes the
						// window touchable again and ends the shooting state.
						dialog.dismiss();
						showDialog = false;
						if (openActivity) {
							MapMagneticActivity.this.getWindow().clearFlags(
									WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);

							App.isShootingProccess = false;
						}
					}
				});

		// A newly built Dialog is never already showing, so showDialog is what keeps a second
		// popup from stacking while one is open.
		if (!dialog.isShowing() && !showDialog) {
			dialog.show();
			showDialog = true;

      // Any earlier player is stopped and released before the failure sound is created, so at most
      // one player is held.
      if(mp != null){
        mp.stop();
        mp.release();
        mp = null;
      }
			mp = MediaPlayer.create(this, R.raw.electrical_fail);
			mp.start();

		}
	}

	/**
	 * Computes the time left until the recharge deadline the same way as gtetMinutes and shows it
	 * as HH:mm:ss on the UI thread. For example, 3,750 s left gives 01:02:30; hours wrap at 24.
	 */
	public void updateTimer() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				String a = App.sharedPreferences.getString(
						"ElectricalCatcherLastTime", "");
				SimpleDateFormat format = new SimpleDateFormat(
						"yyyy-MM-dd'T'HH:mm:ss");
				format.setTimeZone(TimeZone.getTimeZone("UTC"));
				Date d1 = null;
				try {
					d1 = format.parse(a);
				} catch (ParseException e) {
					e.printStackTrace();
				}

				Calendar c = Calendar.getInstance();
				if (d1 != null) {
					c.setTime(d1);
				}
				c.add(Calendar.MINUTE, 5);

				Calendar d2 = Calendar.getInstance();
				d2.add(Calendar.MILLISECOND,
						(int) App.sharedPreferences.getLong("DiffFromServer", 0));

				d2.setTimeZone(TimeZone.getTimeZone("UTC"));

				Date dd1 = c.getTime();
				Date dd2 = d2.getTime();
				long diff = dd1.getTime() - dd2.getTime();
				long diffSeconds = TimeUnit.MILLISECONDS.toSeconds(diff);
				int sec = (int) (diffSeconds % 60);
				diffSeconds /= 60;
				int min = (int) (diffSeconds % 60);
				diffSeconds /= 60;
				int hours = (int) (diffSeconds % 24);
				diffSeconds /= 24;
				int days = (int) diffSeconds;
				String min_st;
				String hour_st;
				String sec_st;

				if (hours < 10) {
					hour_st = "0" + hours;
				} else {
					hour_st = hours + "";
				}
				if (min < 10) {
					min_st = "0" + min;
				} else {
					min_st = min + "";
				}

				if (sec < 10) {
					sec_st = "0" + sec;
				} else {
					sec_st = sec + "";
				}
				updateTime(hour_st + ":" + min_st + ":" + sec_st);

			}
		});
	}

	/**
	 * Reads the catcher count and clamps it to 5 for the image index, so 7 shows electricOn[5];
	 * the off set is used while a shot is in progress. With no catchers it passes the milliseconds
	 * left until the recharge deadline to App.startTimer; otherwise it stops that timer and hides
	 * the countdown row.
	 */
	public void setBottombarMainBottom() {
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				int numCatchers = Integer.parseInt(App.sharedPreferences
						.getString("numCatchers", "0"));

				numCatchers = Math.min(numCatchers, 5);
				shooting_rl.setBackgroundResource(App.isShootingProccess ? electricOff[numCatchers]
						: electricOn[numCatchers]);

				if (numCatchers == 0) {

					// update timer
					String a = App.sharedPreferences.getString(
							"ElectricalCatcherLastTime", "");
					SimpleDateFormat format = new SimpleDateFormat(
							"yyyy-MM-dd'T'HH:mm:ss");
					format.setTimeZone(TimeZone.getTimeZone("UTC"));
					Date d1 = null;
					try {
						d1 = format.parse(a);
					} catch (ParseException e) {
						e.printStackTrace();
					}

					Calendar c = Calendar.getInstance();
					if (d1 != null) {
						c.setTime(d1);
					}
					c.add(Calendar.MINUTE, 5);

					Calendar d2 = Calendar.getInstance();
					d2.add(Calendar.MILLISECOND,
							(int) App.sharedPreferences.getLong(
									"DiffFromServer", 0));

					d2.setTimeZone(TimeZone.getTimeZone("UTC"));

					Date dd1 = c.getTime();
					Date dd2 = d2.getTime();
					long diff = dd1.getTime() - dd2.getTime();

					// diff is the milliseconds left, computed as in gtetMinutes; it is negative
					// once the deadline has passed.
					App.startTimer(diff);

				}
				else {
					App.stopTimer();
					updateTime("");
				}
			}
		});
	}

	/**
	 * An empty string hides the charging row; any other text shows the row with that text. It
	 * changes views, so it has to run on the UI thread, as setBottombarMainBottom and updateTimer
	 * arrange.
	 */
	public void updateTime(String time) {
		if (time.isEmpty()) {
			charge_ll.setVisibility(View.GONE);
		} else {
			charge_ll.setVisibility(View.VISIBLE);
		}
		time_lbl.setText(time);
	}
}
