// Stand-in for Google Maps' GoogleMap (Maps is a renderer that is not served here): a plain map that
// keeps the camera position, markers, ground overlays and listeners the app sets, and draws the
// markers and overlays on a plain view (Web Mercator around the camera target, north up, no tiles).
// Dragging the view pans the camera; a tap on a marker goes to the marker click listener and, unless
// that returns true, shows the marker's info window and centres the camera on it (as Maps does).
// Every camera move (moveCamera, animateCamera - which does not animate - or a drag) reaches the
// camera change listener set when the main thread next gets to it, with the position at that time.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.GroundOverlay;
import com.google.android.gms.maps.model.GroundOverlayOptions;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

/**
 * Unlike Google Maps, which renders tiles, takes zoom, tilt and rotation gestures and shows info
 * windows as bubbles, this stub changes the camera only through moveCamera, animateCamera and
 * one-finger drags, and shows an info window as the marker's title text alone.
 */
public class GoogleMap {

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnCameraChangeListener {
        void onCameraChange(CameraPosition position);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private static final double EARTH_CIRCUMFERENCE_METRES = 40075016.686;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<GroundOverlay> groundOverlays = new ArrayList<>();
    private final Runnable redraw = new Runnable() {
        @Override
        public void run() {
            if (view != null) {
                view.invalidate();
            }
        }
    };
    private final Paint titlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2, 0);
    private OnCameraChangeListener onCameraChangeListener;
    private OnMarkerClickListener onMarkerClickListener;
    private View view;
    private float downX, downY, lastX, lastY;
    private boolean dragging;

    GoogleMap() {
    }

    View createView(Context context) {
        view = new View(context) {
            @Override
            protected void onDraw(Canvas canvas) {
                GoogleMap.this.draw(canvas);
            }

            @Override
            public boolean onTouchEvent(MotionEvent event) {
                return touch(event);
            }
        };
        view.setBackgroundColor(0xFFE8E4D8);
        titlePaint.setTextAlign(Paint.Align.CENTER);
        titlePaint.setTextSize(14 * context.getResources().getDisplayMetrics().scaledDensity);
        return view;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setOnCameraChangeListener(OnCameraChangeListener listener) {
        onCameraChangeListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public void moveCamera(CameraUpdate update) {
        setCamera(update.applyTo(cameraPosition));
    }

    public void animateCamera(CameraUpdate update) {
        setCamera(update.applyTo(cameraPosition));
    }

    /**
     * A MarkerOptions with no icon leaves getIcon null in this stub, so draw and tap call
     * getDrawable on null for this marker; Google Maps draws its default marker instead.
     */
    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options, markers, redraw);
        markers.add(marker);
        redraw.run();
        return marker;
    }

    public GroundOverlay addGroundOverlay(GroundOverlayOptions options) {
        GroundOverlay overlay = new GroundOverlay(options, redraw);
        groundOverlays.add(overlay);
        redraw.run();
        return overlay;
    }

    private void setCamera(CameraPosition position) {
        // The position is stored as given, with no bound on zoom; Google Maps keeps the zoom
        // between the map's minimum and maximum zoom levels.
        cameraPosition = position;
        redraw.run();
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (onCameraChangeListener != null) {
                    onCameraChangeListener.onCameraChange(cameraPosition);
                }
            }
        });
    }

    // Web Mercator: x and y from 0 to 1 across the world, y growing southwards.
    private static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    private static double y(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    private double worldSizePx() {
        return 256 * Math.pow(2, cameraPosition.zoom) * view.getResources().getDisplayMetrics().density;
    }

    private PointF toScreen(LatLng point) {
        double size = worldSizePx();
        return new PointF((float) (view.getWidth() / 2.0 + (x(point.longitude) - x(cameraPosition.target.longitude)) * size),
                (float) (view.getHeight() / 2.0 + (y(point.latitude) - y(cameraPosition.target.latitude)) * size));
    }

    // Markers in drawing order: lower zIndex first, then in the order they were added.
    private List<Marker> sortedMarkers() {
        List<Marker> sorted = new ArrayList<>(markers);
        Collections.sort(sorted, new Comparator<Marker>() {
            @Override
            public int compare(Marker a, Marker b) {
                return Float.compare(a.getZIndex(), b.getZIndex());
            }
        });
        return sorted;
    }

    // The icon's own size (32 dp when it has none), its bottom centre on the marker's position.
    private Rect markerBounds(Marker marker, Drawable icon) {
        int fallback = (int) (32 * view.getResources().getDisplayMetrics().density);
        int width = icon.getIntrinsicWidth() > 0 ? icon.getIntrinsicWidth() : fallback;
        int height = icon.getIntrinsicHeight() > 0 ? icon.getIntrinsicHeight() : fallback;
        PointF p = toScreen(marker.getPosition());
        return new Rect(Math.round(p.x - width / 2f), Math.round(p.y - height), Math.round(p.x + width / 2f), Math.round(p.y));
    }

    private void draw(Canvas canvas) {
        for (GroundOverlay overlay : groundOverlays) {
            Drawable image = overlay.getImage().getDrawable(view.getResources());
            PointF p = toScreen(overlay.getPosition());
            float width = (float) (overlay.getWidth() * worldSizePx()
                    / (EARTH_CIRCUMFERENCE_METRES * Math.cos(Math.toRadians(overlay.getPosition().latitude))));
            float height = image.getIntrinsicWidth() > 0 ? width * image.getIntrinsicHeight() / image.getIntrinsicWidth() : width;
            image.setBounds(Math.round(p.x - width / 2), Math.round(p.y - height / 2), Math.round(p.x + width / 2), Math.round(p.y + height / 2));
            image.draw(canvas);
        }
        for (Marker marker : sortedMarkers()) {
            Drawable icon = marker.getIcon().getDrawable(view.getResources());
            Rect bounds = markerBounds(marker, icon);
            icon.setBounds(bounds);
            icon.draw(canvas);
            // Only the title is drawn, as plain text above the icon; Google Maps shows an info
            // window bubble.
            if (marker.isInfoWindowShown() && marker.getTitle() != null) {
                canvas.drawText(marker.getTitle(), bounds.centerX(), bounds.top - titlePaint.descent(), titlePaint);
            }
        }
    }

    private boolean touch(MotionEvent event) {
        // Only ACTION_DOWN, ACTION_MOVE and ACTION_UP are handled, so a second finger neither
        // zooms nor rotates the map here; Google Maps does both with pinch and twist gestures by
        // default.
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = event.getX();
                downY = lastY = event.getY();
                dragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (Math.hypot(event.getX() - downX, event.getY() - downY) > ViewConfiguration.get(view.getContext()).getScaledTouchSlop()) {
                    dragging = true;
                }
                if (dragging) {
                    pan(lastX - event.getX(), lastY - event.getY());
                    lastX = event.getX();
                    lastY = event.getY();
                }
                return true;
            case MotionEvent.ACTION_UP:
                if (!dragging) {
                    tap(event.getX(), event.getY());
                }
                return true;
        }
        return false;
    }

    private void pan(float dx, float dy) {
        double size = worldSizePx();
        double x = x(cameraPosition.target.longitude) + dx / size;
        double y = Math.max(0, Math.min(1, y(cameraPosition.target.latitude) + dy / size));
        LatLng target = new LatLng(Math.toDegrees(Math.asin(Math.tanh((0.5 - y) * 2 * Math.PI))), (x - Math.floor(x)) * 360 - 180);
        setCamera(new CameraPosition(target, cameraPosition.zoom, cameraPosition.bearing));
    }

    /**
     * A tap that hits no marker does nothing in this stub; Google Maps also closes an open info
     * window when the map itself is clicked.
     */
    private void tap(float x, float y) {
        List<Marker> sorted = sortedMarkers();
        for (int i = sorted.size() - 1; i >= 0; i--) {
            Marker marker = sorted.get(i);
            if (markerBounds(marker, marker.getIcon().getDrawable(view.getResources())).contains((int) x, (int) y)) {
                if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(marker)) {
                    marker.showInfoWindow();
                    setCamera(new CameraPosition(marker.getPosition(), cameraPosition.zoom, cameraPosition.bearing));
                }
                return;
            }
        }
    }
}
