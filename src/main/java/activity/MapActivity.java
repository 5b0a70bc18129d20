/*
 * Shows a full-screen map centred on the device's last known location, places markers for nearby
 * items, and turns the camera to follow the compass. onMapReady places the camera and a pulsing
 * red location halo, then setMarkers draws markers from the shared App.nanas list. Each later
 * camera move of more than 20 metres sends a GetNanasAroundMe request, and its result replaces all
 * markers. Accelerometer and magnetometer readings, registered in onResume and dropped in onPause,
 * give an azimuth that becomes the map bearing after the magnetic declination from setMarkers is
 * added. Location updates run between onStart and onStop, and the bottom-bar buttons open other
 * screens or popups based on item counts kept as strings in App.sharedPreferences.
 */
package activity;

import android.animation.IntEvaluator;
import android.animation.ValueAnimator;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.hardware.GeomagneticField;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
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
import com.selrelix.nanasapp.App;
import com.selrelix.nanasapp.BaseActivity;
import com.selrelix.nanasapp.BottomBar;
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

import java.util.ArrayList;
import java.util.Iterator;

import popup.SurePopupActivity;
import popup.UseBatteryPopupActivity;

import web.GetNanasAroundMe;

/**
 * The same instance is passed to getMapAsync, setOnCameraChangeListener and registerListener, so
 * the map, camera and sensor callbacks all read and write the fields below.
 */
public class MapActivity extends BaseActivity implements OnMapReadyCallback, GoogleMap.OnMapLoadedCallback, GoogleMap.OnCameraChangeListener, SensorEventListener {

    BottomBar bottomBar;
    private TouchableMapFragment mapFragment;
    Button close_button;
    /**
     * Sum of the prices of the loaded items. Each price is parsed as a double and added through a
     * compound assignment, so the total is cut to a whole number after every addition: 0 + 2.5
     * gives 2, then + 2.5 gives 4.
     */
    long iMoneySum = 0;
    private GoogleMap mMap;
    private ImageView reset_location;
    /**
     * Marker options built from the latest item list; they are not on the map until passed to
     * addMarker.
     */
    private ArrayList<MarkerOptions> mMarkerArray = new ArrayList<>();
    /**
     * Markers currently on the map, kept so every one can be removed before a new set is added.
     */
    private ArrayList<Marker> mMarkersArray = new ArrayList<>();
    /**
     * Large translucent halo whose width is animated. It is created once by addAnimationToMap and
     * afterwards only moved; a null check on it decides whether both overlays still have to be
     * created.
     */
    private GroundOverlay mapCircle;
    /**
     * Small dot at the user's position, always created and moved together with mapCircle.
     */
    private GroundOverlay iconCircle;
    private ArrayList<Nana> nanas;
    /**
     * True while a GetNanasAroundMe request is running; onCameraChange starts no new request until
     * the completion callback sets it back to false.
     */
    private Boolean isLoading = false;
    private Sensor mAccelerometer, mMagnetometer;
    private Sensor mRotVectSensor;
    /**
     * Latest readings, three axes each, kept between events because each sensor event carries the
     * values of only one of the two sensors.
     */
    private float[] valuesAccelerometer;
    private float[] valuesMagneticField;
    /**
     * Rotation and inclination matrices filled by getRotationMatrix; matrixValues then receives
     * azimuth, pitch and roll in radians.
     */
    private float[] matrixR, matrixI;
    private float[] matrixValues;
    private SensorManager mSensorManager;
    /**
     * Azimuth in degrees, without declination, that was last applied to the camera; readings
     * within 2 degrees of it are ignored.
     */
    private double angle = 0;
    /**
     * Magnetic declination at the current location in degrees, added to the magnetic azimuth to
     * get a true-north bearing; it stays 0 until setMarkers runs.
     */
    private float mDeclination = 0;
    private Marker myMarker;
    /**
     * Camera target at which the last item request was sent; null until the first camera change.
     */
    LatLng lastMapLoacation = null;
    int index = 1;
    float[] mRotationMatrix = new float[9];

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature has to come before setContentView, otherwise the framework throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS, WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        setContentView(R.layout.activity_map);
        // 1 is the value of ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, so the screen is locked to
        // portrait.
        setRequestedOrientation(1);
        getWindow().setFormat(PixelFormat.TRANSLUCENT);
        // The sensor buffers are allocated here, before onResume registers any listener, so
        // onSensorChanged always finds them.
        valuesAccelerometer = new float[3];
        valuesMagneticField = new float[3];

        matrixR = new float[9];
        matrixI = new float[9];
        matrixValues = new float[3];
        // Every size below is a fraction of the screen size stored in App, so the layout scales
        // with the device. The map itself is given the whole screen.
        RelativeLayout.LayoutParams layoutParams2 = new RelativeLayout.LayoutParams(App.screenWidth, App.screenHeight);
        mapFragment = (TouchableMapFragment) getSupportFragmentManager()
                .findFragmentById(R.id.map);
        // The map arrives asynchronously in onMapReady. mMap stays null until then, which is why
        // the reset handler checks it.
        mapFragment.getMapAsync(this);


        // Analytics errors are caught and printed so they cannot stop the screen from opening.
        try {
            FirebaseAnalytics mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
            mFirebaseAnalytics.logEvent("View_Map_Page", null);
        } catch (Exception e) {
            e.printStackTrace();
        }


        findViewById(R.id.map).setLayoutParams(layoutParams2);
        // The bottom bar and its gradient each get 13.2% of the screen height, for example 253 px
        // on a 1920 px tall screen.
        RelativeLayout.LayoutParams layoutParams21 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));

        layoutParams21.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        findViewById(R.id.btm).setLayoutParams(layoutParams21);
        bottomBar = (BottomBar) findViewById(R.id.btm_bar);
        RelativeLayout.LayoutParams layoutParams22 = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, (int) (App.screenHeight * 0.132));
        findViewById(R.id.gradient_iv).setLayoutParams(layoutParams22);


        close_button = (Button) findViewById(R.id.close_button);
        // The close button is sized from the screen width (20.3% by 17.9%) and centred, but it is
        // set to GONE, so it gets no touches until something makes it visible.
        RelativeLayout.LayoutParams layoutParams23 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.203), (int) (App.screenWidth * 0.179));
        layoutParams23.addRule(RelativeLayout.CENTER_IN_PARENT);
        close_button.setLayoutParams(layoutParams23);
        close_button.setBackgroundColor(Color.YELLOW);
        close_button.setVisibility(View.GONE);

        // This is a touch listener, not a click listener, so it acts on the first touch event. It
        // reopens CameraActivity without animation, and finishAffinity finishes this activity
        // along with the activities below it in the task that share its affinity.
        close_button.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                App.closeCameraAcyivity();
                startActivity(new Intent(MapActivity.this, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
                overridePendingTransition(R.anim.enter, R.anim.exit);
                finishAffinity();
                return false;
            }
        });

        // The reset button sits 2.5% of the width from the left edge and 11% of the height above
        // the bottom edge.
        reset_location = (ImageView) findViewById(R.id.reset_button);
        RelativeLayout.LayoutParams layoutParams24 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.126), (int) (App.screenWidth * 0.126));

        layoutParams24.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layoutParams24.setMargins((int) (App.screenWidth * 0.025), 0, 0, (int) (App.screenHeight * 0.11));
        reset_location.setLayoutParams(layoutParams24);
        // Clears App.mMapIsTouched so later item loads may recenter the camera again, removes
        // myMarker if there is one, and animates back to the last known position.
        reset_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (mMap != null) {

                    if (myMarker != null)
                        myMarker.remove();
                    App.mMapIsTouched = false;

                    mMap.animateCamera(setMyLocation());


                }
            }
        });


        // The crazy button is a square whose sides are 12.037% of the screen width. The item cells
        // below reuse this size, some with extra width for their count badge.
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.12037), (int) (App.screenWidth * 0.12037));
        layoutParams.gravity = Gravity.CENTER;
        layoutParams.leftMargin = (int) (App.screenWidth * 0.01568);
        findViewById(R.id.crazy_btn).setLayoutParams(layoutParams);


        // The thief and shield cells add half of the 5.4% badge width to the icon width; on a 1080
        // px wide screen that is 130 + 29 = 159 px.
        LinearLayout.LayoutParams layoutParams1 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.12037) + (int) (App.screenWidth * 0.054 * 0.5), (int) (App.screenWidth * 0.12037));
        layoutParams1.gravity = Gravity.CENTER;
        layoutParams1.leftMargin = (int) (App.screenWidth * 0.01568);

        findViewById(R.id.thief_rl).setLayoutParams(layoutParams1);
        findViewById(R.id.shield_rl).setLayoutParams(layoutParams1);


        // The shield cell adds 35% of the badge width instead, 150 px on a 1080 px screen. This
        // assignment replaces the layoutParams1 set on shield_rl just above.
        LinearLayout.LayoutParams layoutParams3 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.12037) + (int) (App.screenWidth * 0.054 * 0.35), (int) (App.screenWidth * 0.12037));
        layoutParams3.gravity = Gravity.CENTER;
        layoutParams3.leftMargin = (int) (App.screenWidth * 0.01568);
        findViewById(R.id.shield_rl).setLayoutParams(layoutParams3);


        // The magnet and electrical cells are plain icon squares with a slightly smaller left
        // margin of 1.3%.
        LinearLayout.LayoutParams layoutParams4 = new LinearLayout.LayoutParams((int) (App.screenWidth * 0.12037), (int) (App.screenWidth * 0.12037));
        layoutParams4.gravity = Gravity.CENTER;
        layoutParams4.leftMargin = (int) (App.screenWidth * 0.013);

        findViewById(R.id.magnet_rl).setLayoutParams(layoutParams4);
        findViewById(R.id.electrical_rl).setLayoutParams(layoutParams4);


        RelativeLayout.LayoutParams layoutParams25 = new RelativeLayout.LayoutParams((int) (App.screenWidth * 0.12037), (int) (App.screenWidth * 0.12037));
        findViewById(R.id.thief_iv).setLayoutParams(layoutParams25);
        findViewById(R.id.shield_iv).setLayoutParams(layoutParams25);


        // The rubies button is 23.42% of the screen width wide, and its height is 0.513 of that
        // width. The 8% left padding shifts its text to the right.
        LinearLayout.LayoutParams l = new LinearLayout.LayoutParams((int) (App.screenWidth * (0.2342)), (int) (App.screenWidth * (0.2342) * 0.513));
        l.rightMargin = (int) (App.screenWidth * (0.006));
        l.gravity = Gravity.CENTER;
        findViewById(R.id.rubies_btn).setLayoutParams(l);
        findViewById(R.id.rubies_btn).setPadding((int) (App.screenWidth * 0.08), 0, 0, 0);


        // Count badges are squares 5.4% of the width wide, pinned to the right and centred
        // vertically. Magnet and electrical badges get a small right margin; the thief and shield
        // badges, using l3, do not.
        RelativeLayout.LayoutParams l2 = new RelativeLayout.LayoutParams((int) (App.screenWidth * (0.054)), (int) (App.screenWidth * (0.054)));
        l2.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l2.addRule(RelativeLayout.CENTER_VERTICAL);
        l2.rightMargin = (int) (App.screenWidth * (0.054) * 0.05);

        findViewById(R.id.magnet_tv).setLayoutParams(l2);
        findViewById(R.id.electrical_tv).setLayoutParams(l2);

        RelativeLayout.LayoutParams l3 = new RelativeLayout.LayoutParams((int) (App.screenWidth * (0.054)), (int) (App.screenWidth * (0.054)));
        l3.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        l3.addRule(RelativeLayout.CENTER_VERTICAL);

        findViewById(R.id.thief_tv).setLayoutParams(l3);
        findViewById(R.id.shield_tv).setLayoutParams(l3);

        // The magnet popup opens only when the stored magnet count is above 0. It is started for a
        // result so that onActivityResult can go on to MapMagneticActivity. A stored count that is
        // not a number makes parseInt throw NumberFormatException.
        findViewById(R.id.magnet_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hasmagnets = Integer.parseInt(App.sharedPreferences.getString("userMagnets", "0"));
                if (hasmagnets > 0) {
                    startActivityForResult(new Intent(MapActivity.this, SurePopupActivity.class), App.SURE_POPUP);
                    overridePendingTransition(0, 0);
                }
            }
        });

        // When there are batteries, an ElectricalCatcher value above 4 opens SurePopupActivity
        // with isMagnet set, and any other value opens UseBatteryPopupActivity: "5" takes the
        // first branch, "4" the second. Neither popup is started for a result, so onActivityResult
        // never sees them.
        findViewById(R.id.electrical_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int hasBatteries = Integer.parseInt(App.sharedPreferences.getString("userBatteries", "0"));
                if (hasBatteries > 0) {
                    if (Integer.parseInt(App.sharedPreferences.getString("ElectricalCatcher", "0")) > 4) {

                        startActivity(new Intent(MapActivity.this, SurePopupActivity.class).putExtra("isMagnet", true));
                        overridePendingTransition(0, 0);

                    } else {
                        startActivity(new Intent(MapActivity.this, UseBatteryPopupActivity.class));
                        overridePendingTransition(0, 0);
                    }
                }
            }
        });

        // The thief, shield, crazy and rubies handlers all set App.iCurrentActivity to 99, pass
        // this class's simple name as comeFrom, and finish this activity after starting the
        // target.
        findViewById(R.id.thief_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.iCurrentActivity = 99;
                startActivity(new Intent(MapActivity.this, ThiefActivity.class).putExtra("comeFrom", MapActivity.class.getSimpleName()));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        findViewById(R.id.shield_rl).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.iCurrentActivity = 99;
                startActivity(new Intent(MapActivity.this, ShildsActivity.class).putExtra("comeFrom", MapActivity.class.getSimpleName()));
                overridePendingTransition(0, 0);
                finish();
            }
        });

        // The top bar keeps its layout parameters from XML and only gets a top margin of 4% of the
        // height plus horizontal centring.
        RelativeLayout.LayoutParams layoutParams5 = (RelativeLayout.LayoutParams) findViewById(R.id.tob_bar_ll).getLayoutParams();

        layoutParams5.topMargin = (int) (App.screenHeight * 0.04);
        layoutParams5.addRule(RelativeLayout.CENTER_HORIZONTAL);
        findViewById(R.id.tob_bar_ll).setLayoutParams(layoutParams5);

        findViewById(R.id.crazy_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.iCurrentActivity = 99;
                startActivity(new Intent(MapActivity.this, CrazyNanasActivity.class).putExtra("comeFrom", MapActivity.class.getSimpleName()));
                overridePendingTransition(0, 0);
                finish();
            }
        });
        // Unlike the other three handlers, this one does not call overridePendingTransition, so
        // the default transition plays.
        findViewById(R.id.rubies_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                App.iCurrentActivity = 99;
                startActivity(new Intent(MapActivity.this, GetRubiesActivity.class).putExtra("comeFrom", MapActivity.class.getSimpleName()));
                finish();
            }
        });

        ((TextView) findViewById(R.id.magnet_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
        ((TextView) findViewById(R.id.electrical_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
        ((TextView) findViewById(R.id.shield_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
        ((TextView) findViewById(R.id.thief_tv)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.017));
        ((TextView) findViewById(R.id.thief_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.shield_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.electrical_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.magnet_tv)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.crazy_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        ((TextView) findViewById(R.id.rubies_btn)).setTextSize(TypedValue.COMPLEX_UNIT_PX, (float) (App.screenHeight * 0.02));
        ((TextView) findViewById(R.id.crazy_btn)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));
        ((TextView) findViewById(R.id.rubies_btn)).setTypeface(Typeface.createFromAsset(getAssets(), "fonts/nickname.otf"));


        // Only the default accelerometer and magnetometer are looked up here; they are registered
        // in onResume.
        mSensorManager = ((SensorManager) getSystemService(SENSOR_SERVICE));
        mAccelerometer = mSensorManager.getDefaultSensor(
                Sensor.TYPE_ACCELEROMETER);
        mMagnetometer = mSensorManager.getDefaultSensor(
                Sensor.TYPE_MAGNETIC_FIELD);

    }

    /**
     * Shows a dialog with fixed text whose single button dismisses it.
     */
    protected void showComingSoonAlert() {
        new AlertDialog.Builder(MapActivity.this)
                .setTitle("Hi ..")
                .setMessage("We are coming sooon:)")
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                })
                .show();

    }

    @Override
    protected void onResume() {
        super.onResume();


        // Both sensors are registered at game rate because each azimuth needs a fresh reading from
        // both.
        mSensorManager.registerListener(this, mAccelerometer, SensorManager.SENSOR_DELAY_GAME);
        mSensorManager.registerListener(this, mMagnetometer, SensorManager.SENSOR_DELAY_GAME);


        ((TextView) findViewById(R.id.rubies_btn)).setText(App.getShortNumberFormat(App.sharedPreferences.getString("userRubies", "0")));
        ((TextView) findViewById(R.id.magnet_tv)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userMagnets", "0")));
        ((TextView) findViewById(R.id.electrical_tv)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userBatteries", "0")));
        ((TextView) findViewById(R.id.thief_tv)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userThiefs", "0")));
        ((TextView) findViewById(R.id.shield_tv)).setText(App.getShortNumberFormat2(App.sharedPreferences.getString("userShields", "0")));
    }

    @Override
    protected void onPause() {
        super.onPause();

        // to stop the listener and save battery
        mSensorManager.unregisterListener(this);

    }


    @Override
    public void onMapReady(GoogleMap googleMap) {
        mMap = googleMap;
        // The built-in compass is hidden; the bearing is set from onSensorChanged through
        // updateCamera instead.
        mMap.getUiSettings().setCompassEnabled(false);
        mMap.setOnCameraChangeListener(this);
        if (myMarker != null)
            myMarker.remove();
        // moveCamera jumps there without animation. On this first call setMyLocation also creates
        // the location overlays, so the setMarkers call that follows only moves them.
        mMap.moveCamera(setMyLocation());
        setMarkers();
    }


    /**
     * Builds a camera update at zoom 16 on the last known location, using 0 for latitude and
     * longitude when none is known. It also creates the overlays on the first call and moves both
     * of them on later calls. Overlay errors are caught, so the camera update is still returned.
     */
    private CameraUpdate setMyLocation() {
        Location location = App.getLastKnownLocation();
        LatLng myLat = new LatLng(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude());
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


    /**
     * Rebuilds every item marker from App.nanas and refreshes the declination, preferring
     * App.myLocation over the last known location. It calls addMarker and addAnimationToMap
     * directly, so mMap must already be set.
     */
    public void setMarkers() {
        Location location = App.myLocation == null ? App.getLastKnownLocation() : App.myLocation;
        // Declination is computed for the current position and time; with no location, latitude,
        // longitude and altitude 0 are used.
        GeomagneticField field = new GeomagneticField(
                (float) (location == null ? 0 : location.getLatitude()),
                (float) (location == null ? 0 : location.getLongitude()),
                (float) (location == null ? 0 : location.getAltitude()),
                System.currentTimeMillis()
        );

        mDeclination = field.getDeclination();
        mMarkerArray = new ArrayList<MarkerOptions>();
        iMoneySum = 0;
        if (App.nanas != null) {
            for (Nana nana : App.nanas) {
                // Coordinates are stored as strings and parsed with Double.valueOf outside the try
                // block, so a value that is not a number throws out of setMarkers.
                LatLng nanaLat = new LatLng(Double.valueOf(nana.getLatitude()), Double.valueOf(nana.getLongitude()));
                try {
                    int res;
                    // Coupon types "100" and "200" use the drawable "cm" plus the world level, and
                    // other types use "m" plus the level; level 3 with type "100" looks up cm3.
                    // getIdentifier returns 0 when no such drawable exists, and that falls back to
                    // the level 1 image.
                    if (nana.getCouponType().equals("100") || nana.getCouponType().equals("200")) {
                        res = getResources().getIdentifier("cm" + (nana.getWorldLevel()), "drawable", getPackageName());
                    } else {
                        res = getResources().getIdentifier("m" + (nana.getWorldLevel()), "drawable", getPackageName());
                    }
                    if (res == 0) {
                        if (nana.getCouponType().equals("100") || nana.getCouponType().equals("200"))
                            res = getResources().getIdentifier("cm1", "drawable", getPackageName());
                        else
                            res = getResources().getIdentifier("m1", "drawable", getPackageName());
                    }

                    // Errors while loading the image are caught per item, so that item gets no
                    // marker but its price is still added below.
                    BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(res);
                    if (bitmap != null)
                        mMarkerArray.add(new MarkerOptions().position(nanaLat).icon(bitmap));
                } catch (Exception e) {
                    e.printStackTrace();
                }

                iMoneySum += Double.valueOf(nana.getPrice());
            }


            // Old markers are removed only inside this branch, so when App.nanas is null the
            // previous markers stay on the map.
            for (Marker mark : mMarkersArray) {
                mark.remove();
            }
            mMarkersArray = new ArrayList<Marker>();
            for (MarkerOptions markerOptions : mMarkerArray) {
                mMarkersArray.add(mMap.addMarker(markerOptions));

            }
        }

        // The bottom bar's main button text is cleared on every rebuild.
        bottomBar.main_button.setText("");

        // The overlays follow the same location used for the declination, which may be
        // App.myLocation, while setMyLocation always uses the last known location.
        LatLng myLat = new LatLng(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude());
        if (mapCircle != null) {
            iconCircle.setPosition(myLat);
            mapCircle.setPosition(myLat);
        } else {
            addAnimationToMap(myLat);
        }
    }

    @Override
    public void onMapLoaded() {

    }

    /**
     * Called by the map whenever the camera moves. It decides whether to load items for the new
     * camera target and, once the data arrives, replaces every marker.
     */
    @Override
    public void onCameraChange(final CameraPosition cameraPosition) {
        float bearing = cameraPosition.bearing % 360;
        Log.i("bearing", "CameraPosition =" + cameraPosition.target);
        // results[0] stays 0 when there is no earlier location; the null test below starts the
        // first request anyway.
        float[] results = new float[1];
        if (lastMapLoacation != null) {


            Location.distanceBetween(lastMapLoacation.latitude, lastMapLoacation.longitude, cameraPosition.target.latitude, cameraPosition.target.longitude, results);
            Log.i("bearing", "distanceBetween =" + results[0]);
        }
        // A request starts only when none is running and the target is more than 20 m from where
        // the last request was sent; a 15 m pan does nothing, while a 25 m pan loads again.
        if (!isLoading && (lastMapLoacation == null || results[0] > 20)) {
            isLoading = true;
            // The location is stored before the request is sent, so later distances are measured
            // from where this request was made even if the camera keeps moving.
            lastMapLoacation = new LatLng(cameraPosition.target.latitude, cameraPosition.target.longitude);


            (new WebExecutor(MapActivity.this, new GetNanasAroundMe(true, "" + cameraPosition.target.latitude, "" + cameraPosition.target.longitude), new OnComplete<String>() {

                // App.setNanas parses the response and returns the list. isLoading is cleared
                // before the class check, so a new request can start even when the marker work is
                // skipped.
                @Override
                public void complete(String data) {

                    iMoneySum = 0;
                    FirebaseCrash.log("MapActivity" + "  setNanas ");
                    nanas = App.setNanas(data, true);

                    isLoading = false;
                    // The marker work below runs only when the class of activity is MapActivity
                    // itself.
                    if (activity.getClass().getName().equals(MapActivity.class.getName())) {
                        mMarkerArray = new ArrayList<MarkerOptions>();
                        // A null parse result becomes an empty list, so the UI step below removes
                        // every marker and adds none.
                        if (nanas == null)
                            nanas = new ArrayList<Nana>();
                        for (Nana nana : nanas) {
                            LatLng nanaLat = new LatLng(Double.valueOf(nana.getLatitude()), Double.valueOf(nana.getLongitude()));
                            try {
                                int res;
                                if (nana.getCouponType().equals("100") || nana.getCouponType().equals("200")) {
                                    res = getResources().getIdentifier("cm" + (nana.getWorldLevel()), "drawable", getPackageName());
                                } else {
                                    res = getResources().getIdentifier("m" + (nana.getWorldLevel()), "drawable", getPackageName());
                                }
                                if (res == 0) {
                                    if (nana.getCouponType().equals("100") || nana.getCouponType().equals("200"))
                                        res = getResources().getIdentifier("cm1", "drawable", getPackageName());
                                    else
                                        res = getResources().getIdentifier("m1", "drawable", getPackageName());
                                }

                                BitmapDescriptor bitmap = BitmapDescriptorFactory.fromResource(res);
                                if (bitmap != null)
                                    mMarkerArray.add(new MarkerOptions().position(nanaLat).title(nana.getHint()).icon(BitmapDescriptorFactory.fromResource(res)));
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            iMoneySum += Double.valueOf(nana.getPrice());
                        }

                        // The map and overlay calls are wrapped in runOnUiThread, so they run on
                        // the main thread whatever thread complete is called on.
                        runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                Location location = App.getLastKnownLocation();
                                LatLng myLat = new LatLng(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude());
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


                                // Each marker is taken off the map and out of the list before the
                                // list is replaced.
                                for (Iterator<Marker> iterator = mMarkersArray.iterator(); iterator.hasNext(); ) {
                                    Marker nanaMarker = iterator.next();
                                    nanaMarker.remove();
                                    iterator.remove();
                                }
                                mMarkersArray = new ArrayList<Marker>();
                                // Iterates over a copy of the options list rather than the field
                                // itself.
                                ArrayList<MarkerOptions> markerOptions_arr = new ArrayList<MarkerOptions>(mMarkerArray);
                                for (MarkerOptions markerOptions : markerOptions_arr) {

                                    // Each addMarker call is guarded on its own, so one failing
                                    // item skips only its own marker.
                                    if (mMap != null)
                                        try {
                                            mMarkersArray.add(mMap.addMarker(markerOptions));
                                        } catch (Exception e) {
                                        }
                                }
                            }
                        });

                        // Recenters only when App.mMapIsTouched is false, which the reset button
                        // sets, and only when the map is ready.
                        if (!App.mMapIsTouched && mMap != null) {

                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // The Handler is created on the main thread, so the posted
                                    // camera animation runs on the main message queue after the
                                    // current runnable has finished.
                                    final Handler handler = new Handler();
                                    Runnable r = new Runnable() {
                                        @Override
                                        public void run() {
                                            Location location = App.getLastKnownLocation();
                                            // As elsewhere, an unknown location becomes latitude
                                            // and longitude 0.
                                            mMap.animateCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(location == null ? 0 : location.getLatitude(), location == null ? 0 : location.getLongitude()), 16));

                                        }
                                    };
                                    handler.removeCallbacks(r);
                                    handler.post(r);
                                }
                            });
                        }


                        isLoading = false;

                    }
                }

            })).showProgress(false).execute();
        }

    }


    /**
     * Asks the gps and network providers for updates, each only if the device lists it, with a
     * minimum interval of 1 ms and a minimum distance of 10 m, delivered to App's shared listener.
     */
    @Override
    protected void onStart() {
        if (App.mLocationManager.getAllProviders().contains("gps"))
            App.mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1, 10, App.mLocationListener);
        if (App.mLocationManager.getAllProviders().contains("network"))
            App.mLocationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 1, 10, App.mLocationListener);

        super.onStart();
    }

    @Override
    protected void onStop() {
        // Removing updates is wrapped in a try block so a failure cannot skip super.onStop.
        try {
            App.mLocationManager.removeUpdates(App.mLocationListener);
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        super.onStop();

    }


    /**
     * Back returns to CameraActivity just as the close button does, but finish closes only this
     * activity.
     */
    @Override
    public void onBackPressed() {
        App.closeCameraAcyivity();
        startActivity(new Intent(this, CameraActivity.class).addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION));
        overridePendingTransition(R.anim.enter, R.anim.exit);
        finish();
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {

    }

    /**
     * Turns the latest accelerometer and magnetometer readings into a compass azimuth and rotates
     * the camera when the azimuth has changed enough.
     */
    @Override
    public void onSensorChanged(SensorEvent event) {
        // get the angle around the z-axis rotated
        switch (event.sensor.getType()) {
            // Each event refreshes only its own sensor's buffer; the other buffer keeps its last
            // reading.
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

        // getRotationMatrix returns false, for example when the device is in free fall, and then
        // nothing is updated.
        boolean success = SensorManager.getRotationMatrix(
                matrixR,
                matrixI,
                valuesAccelerometer,
                valuesMagneticField);

        if (success) {
            SensorManager.getOrientation(matrixR, matrixValues);

            // getOrientation gives the azimuth in radians from -π to π, so these degree values run
            // from -180 to 180.
            double azimuth = Math.toDegrees(matrixValues[0]);
            double pitch = Math.toDegrees(matrixValues[1]);
            double roll = Math.toDegrees(matrixValues[2]);
            // updateCamera throws while mMap is still null before the map is ready; that error is
            // caught and printed here.
            try {
                // With angle at 10, a reading of 11.5 is ignored, while 12.5 turns the camera to
                // 12.5 plus the declination and sets angle to 12.5. angle stores the raw azimuth,
                // so the 2-degree test never includes the declination.
                if (Math.abs(Math.toDegrees(matrixValues[0]) - angle) > 2 ) {
                    Log.i("bearing", "bearing = " + Math.toDegrees(matrixValues[0]) + " mDeclination " + mDeclination);
                    float bearing = (float) Math.toDegrees(matrixValues[0]) + mDeclination;
                    updateCamera(bearing);
                    angle = Math.toDegrees(matrixValues[0]);

                }
            } catch (Exception ex) {
                ex.printStackTrace();

            }

        }
    }


    /**
     * Draws a dot bitmap and a halo bitmap, adds both as ground overlays at latLng, and starts an
     * endlessly repeating animation that widens the halo. mMap must be set before this is called.
     */
    public void addAnimationToMap(final LatLng latLng) {


        GradientDrawable d = new GradientDrawable();
        d.setShape(GradientDrawable.OVAL);
        // The dot is 4% of the screen width, opaque red, with a white stroke 0.5% of the width.
        d.setSize((int) (App.screenWidth * 0.04), (int) (App.screenWidth * 0.04));
        d.setColor(0xFFFF0A0A);
        d.setStroke((int) (App.screenWidth * 0.005), Color.WHITE);
        // The bitmap takes the drawable's intrinsic size, which is the size set by setSize above.
        Bitmap bitmap = Bitmap.createBitmap(d.getIntrinsicWidth(), d.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);


        GradientDrawable d2 = new GradientDrawable();
        d2.setShape(GradientDrawable.OVAL);
        d2.setSize((int) (App.screenWidth * 0.2), (int) (App.screenWidth * 0.2));
        // The halo is 20% of the screen width; alpha 0x55 makes it translucent.
        d2.setColor(0x55FF0A0A);
        Bitmap bitmap2 = Bitmap.createBitmap(d2.getIntrinsicWidth(), d2.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);


        Canvas canvas = new Canvas(bitmap);
        // Each drawable is given bounds matching its bitmap and drawn into it through a Canvas.
        d.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        d.draw(canvas);


        Canvas canvas2 = new Canvas(bitmap2);
        d2.setBounds(0, 0, canvas2.getWidth(), canvas2.getHeight());
        d2.draw(canvas2);

        // GroundOverlay widths are in metres, so these pixel-based numbers become metres on the
        // map: on a 1080 px wide screen the halo is 216 m and the dot 43.2 m.
        final int radius = (int) (App.screenWidth * 0.2);
        mapCircle = mMap.addGroundOverlay(new GroundOverlayOptions().position(latLng, radius).image(BitmapDescriptorFactory.fromBitmap(bitmap2)));
        iconCircle = mMap.addGroundOverlay(new GroundOverlayOptions().position(latLng, (float) (App.screenWidth * 0.04)).image(BitmapDescriptorFactory.fromBitmap(bitmap)));


        ValueAnimator valueAnimator = new ValueAnimator();
        valueAnimator.setRepeatCount(ValueAnimator.INFINITE);
        valueAnimator.setRepeatMode(ValueAnimator.RESTART);
        // The int range 0 to radius is set, but the listener below reads getAnimatedFraction, not
        // the animated value.
        valueAnimator.setIntValues(0, radius);
        // Each cycle lasts 2000 ms and restarts from the start; with INFINITE repeats only the
        // onDestroy check below stops it.
        valueAnimator.setDuration(2000);
        valueAnimator.setEvaluator(new IntEvaluator());
        valueAnimator.setInterpolator(new AccelerateDecelerateInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator valueAnimator) {
                // Once onDestroy is true, the listener removes itself and cancels the animator on
                // the next frame.
                if (onDestroy) {
                    valueAnimator.removeAllUpdateListeners();
                    valueAnimator.cancel();
                } else {

                    float animatedFraction = valueAnimator.getAnimatedFraction();
                    // Width is radius times the fraction plus the dot width; on a 1080 px screen
                    // it grows from 43.2 m to 259.2 m, passing 151.2 m at the midpoint, where the
                    // ease-in-out fraction is 0.5.
                    mapCircle.setDimensions((float) (radius * animatedFraction + (float) App.screenWidth * 0.04));

                }
            }
        });
        valueAnimator.start();

    }

    /**
     * Keeps the current target, zoom and tilt and changes only the bearing. The camera-change
     * listener is set to null while the new position is built and the animation started, then set
     * back to this activity.
     */
    private void updateCamera(float bearing) {
        CameraPosition oldPos = mMap.getCameraPosition();
        mMap.setOnCameraChangeListener(null);
        CameraPosition pos = CameraPosition.builder(oldPos).bearing(bearing).build();
        mMap.animateCamera(CameraUpdateFactory.newCameraPosition(pos));
        mMap.setOnCameraChangeListener(this);


    }


    /**
     * Only a RESULT_OK from the magnet confirmation popup opens MapMagneticActivity with the
     * library's push animations. super is called for every request code.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == App.SURE_POPUP) {
            if (resultCode == RESULT_OK) {
                App.iCurrentActivity = 99;
                startActivity(new Intent(MapActivity.this, MapMagneticActivity.class));
                overridePendingTransition(com.selrelix.library.R.anim.push_up, com.selrelix.library.R.anim.push_down);
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
