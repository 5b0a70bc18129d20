package com.selrelix.library.controller;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.selrelix.library.model.Config;
import com.selrelix.library.utils.AndroidUtils;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;

public class LocationResolver {

    // ///////////////////////////////////////////////////////////////
    // }} Static Accessor Methods {{
    // ---------------------------------------------------------------

    /**
     * Resolve the user's device location from the GPS or NETWORK provider,
     * falling back to the last known location. When location permission is
     * granted, the resolved location (or null if none was found) is stored in
     * the configuration.
     */
    public static void findLocation() {
        // Default timeout is 10 minutes (600000 ms), and the result goes to the shared listener
        // that stores it in Config.
        findLocation(TimeUnit.MINUTES.toMillis(10), LOCATION_RESOLVER_LISTENER);
    }

    public static void findLocation(long timeout) {
        findLocation(timeout, LOCATION_RESOLVER_LISTENER);
    }

    /**
     * Each call builds a new one-shot resolver with its own timer, so several lookups can run at
     * once without sharing state.
     */
    public static void findLocation(long timeout, LocationListener locationResult) {
        new LocationResolver().getLocation(timeout, locationResult);
    }

    /**
     * Remove location updates from the default listener.
     */
    public static void removeLocationUpdates() {
        removeLocationUpdates(LOCATION_RESOLVER_LISTENER);
    }

    public static void removeLocationUpdates(LocationListener locationResult) {
        // Config.getContext() must be set before this is called.
        LocationManager locationManager = (LocationManager) Config.getContext().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null && locationResult != null) {
            locationManager.removeUpdates(locationResult);
        }
    }

    /**
     * Start receiving location updates from the GPS provider, or from the
     * NETWORK provider if GPS is disabled. Each location update will trigger
     * the listener callback.
     *
     * @param minTime Set the minimum update time (in milliseconds).
     */
    public static void requestLocationUpdates(long minTime) {
        requestLocationUpdates(minTime, LOCATION_RESOLVER_LISTENER);
    }

    public static void requestLocationUpdates(long minTime, LocationListener locationResult) {
        LocationManager locationManager = (LocationManager) Config.getContext().getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred. If neither provider is enabled, or permission is missing, nothing is
        // registered. A minimum distance of 0 means updates are limited only by minTime.
        if (locationManager != null && locationResult != null && AndroidUtils.hasGPSPermissions()) {
            if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, minTime, 0, locationResult);
            else if (locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER))
                locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, minTime, 0, locationResult);
        }
    }

    // ///////////////////////////////////////////////////////////////
    // }} Initialization {{
    // ---------------------------------------------------------------

    private final Timer timer;
    private LocationManager locationManager;
    private LocationListener listener;
    private boolean gps_enabled = false;
    private boolean network_enabled = false;
    /**
     * A GPS fix ends the lookup at once, because it takes priority over every other source.
     */
    private final SimpleLocationListener locationListenerGps = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            gpsLoc = location;
            finalizeLocation();
        }
    };
    /**
     * A NETWORK fix ends the lookup only when GPS is off. Otherwise it is kept as a fallback while
     * waiting for GPS or the timeout.
     */
    private final SimpleLocationListener locationListenerNetwork = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            networkLoc = location;
            if (!gps_enabled)
                finalizeLocation();
        }
    };
    private Location gpsLoc;
    private Location networkLoc;
    /**
     * Together with the synchronized finalizeLocation, this flag lets the listener be notified at
     * most once, even when the timer and a provider callback race.
     */
    private final AtomicBoolean finilized = new AtomicBoolean(false);
    /**
     * Shared by every default lookup, so the no-argument removeLocationUpdates() detaches all of
     * them together.
     */
    private static final SimpleLocationListener LOCATION_RESOLVER_LISTENER = new SimpleLocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            Config.setLocation(location);
        }
    };

    /**
     * Adapter with no-op provider callbacks, so subclasses only implement onLocationChanged.
     */
    public static abstract class SimpleLocationListener implements LocationListener {
        @Override
        public void onProviderDisabled(String provider) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    }

    /**
     * Timer starts its own thread. It is cancelled when the lookup finalizes.
     */
    private LocationResolver() {
        timer = new Timer();
    }

    // ///////////////////////////////////////////////////////////////
    // }} Methods {{
    // ---------------------------------------------------------------

    /**
     * Preform routine checks to control which providers are enabled.
     */
    private void checkProviders() {
        // If the check throws, the flag stays false and that provider is treated as disabled.
        try {
            gps_enabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        } catch (Exception ignore) {
        }
        try {
            network_enabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch (Exception ignore) {
        }
    }

    /**
     * Install the final location on the listener, preferring the GPS reading,
     * then the NETWORK reading. Without either, the most recent last known
     * location is used; if none is available, the listener receives null.
     */
    private synchronized void finalizeLocation() {
        // Cancel our timer and its task
        timer.cancel();

        // Cancel listener for location updates
        locationManager.removeUpdates(locationListenerGps);
        locationManager.removeUpdates(locationListenerNetwork);

        // Selectively determine the location to return
        if (!finilized.get()) {
            // Checked and set inside the synchronized method, so later calls only repeat the
            // cleanup above.
            finilized.set(true);
            if (gpsLoc != null) {
                listener.onLocationChanged(gpsLoc);
            } else if (networkLoc != null) {
                listener.onLocationChanged(networkLoc);
            } else {
                // Last known locations are read only for providers that were enabled when the
                // lookup started.
                if (gps_enabled)
                    gpsLoc = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
                if (network_enabled)
                    networkLoc = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                // May deliver null when neither provider has a last known location.
                listener.onLocationChanged(getLatest());
            }
        }
    }

    /**
     * Returns most recent location from GPS or NETWORK
     *
     * @return The most recent location.
     */
    private Location getLatest() {
        Location loc = null;
        if (gpsLoc != null && networkLoc != null) {
            // Newer fix wins, and a tie goes to GPS. Example: GPS at time 1000 and NETWORK at 1000
            // returns GPS.
            if (gpsLoc.getTime() >= networkLoc.getTime())
                loc = gpsLoc;
            else
                loc = networkLoc;
        } else if (gpsLoc != null)
            loc = gpsLoc;
        else
            loc = networkLoc;
        return loc;
    }

    /**
     * Try to resolve the location of the user's device and
     * asynchronously installing the location (a valid location won't necessarily be found).
     *
     * @param timeout        The time (in milliseconds) to wait for a location update before
     *                       falling back to the last known location.
     * @param locationResult Your implemented interface listener to get called when the location is
     *                       found OR when the timeout expires.
     */
    private void getLocation(long timeout, LocationListener locationResult) {
        listener = locationResult;
        locationManager = (LocationManager) Config.getContext().getSystemService(Context.LOCATION_SERVICE);
        // On this early return the listener is never called.
        if (locationManager == null || locationResult == null || !AndroidUtils.hasGPSPermissions()) {
            timer.cancel();
            return;
        }
        checkProviders();
        // With no provider enabled, the listener receives null straight away.
        if (!gps_enabled && !network_enabled) {
            timer.cancel();
            locationResult.onLocationChanged((Location) null);
            return;
        }

        if (gps_enabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, locationListenerGps);
        if (network_enabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListenerNetwork);
        // Timeout is in milliseconds. When it fires first, the NETWORK fix or the last known
        // location is used instead.
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                finalizeLocation();
            }
        }, timeout);
    }
}
