/*
 * Turns a location or a place name into one Address, using the platform Geocoder when present and
 * otherwise an HTTP request to the maps geocode JSON service. A lazily created singleton keeps one
 * request future, so each new lookup cancels the one before. A Timer can repeat reverse lookups of
 * Config's location and store the last simple address in preferences. setLocale drops the
 * singleton so the next one builds its Geocoder with the new locale.
 */
package com.selrelix.library.controller;

import android.location.Address;
import android.location.Geocoder;
import android.location.Location;

import com.selrelix.library.model.Config;
import com.selrelix.library.model.web.OnComplete;
import com.selrelix.library.model.web.SuperRequest;
import com.selrelix.library.model.web.WebExecutor;
import com.selrelix.library.utils.Utils;

import correct.org.apache.commons.lang3.StringUtils;
import correct.org.apache.http.HttpResponse;
import correct.org.apache.http.client.methods.HttpGet;
import correct.org.apache.http.client.methods.HttpRequestBase;
import correct.org.apache.http.util.EntityUtils;

import java.util.List;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Future;

import org.json.JSONObject;

@SuppressWarnings({ "unused", "deprecation" })
public final class GoogleGeocoder {

	public interface GoogleGeocoderComplete extends OnComplete<Address> {
		public void complete(Address address);
	}

	// Ends with "&" so request parameters can be appended directly.
	private static final String BASE = "http://maps.googleapis.com/maps/api/geocode/json?&sensor=false&";

	private static volatile GoogleGeocoder instance;

	// Read when an instance builds its Geocoder and again for each HTTP request's language.
	private static Locale locale = Config.getDefaultLocale().getLocale();

	// Only the latest request is tracked; cancel(true) interrupts a running platform lookup.
	private Future<?> future;

	private Timer timer;

	private final Geocoder androidGeocoder = new Geocoder(Config.getContext(), locale);

	// The volatile field is read into a local so the common path reads it once; the second check
	// inside the lock stops two threads from creating separate instances.
	public static GoogleGeocoder getInstance() {
		GoogleGeocoder result = instance;
		if (result == null) {

			synchronized (GoogleGeocoder.class) {
				result = instance;
				if (result == null) {
					instance = result = new GoogleGeocoder();
				}
			}
		}
		return result;
	}

	public static void removeUpdates() {
		if (getInstance().timer != null) {
			getInstance().timer.cancel();
			getInstance().timer.purge();
			getInstance().timer = null;
		}
	}

	// The first lookup runs at once (delay 0) and then every period milliseconds. A period of zero
	// or less makes scheduleAtFixedRate throw IllegalArgumentException. Any earlier timer is
	// cancelled first.
	public static void requestUpdates(long period) {
		final GoogleGeocoderComplete callback = new GoogleGeocoderComplete() {
			@Override
			public void complete(Address address) {
				Config.getPreferences().setLastSimpleAddress(Utils.toSimpleAddress(address));
			}
		};

		if (getInstance().timer != null) {
			getInstance().timer.cancel();
			getInstance().timer.purge();
		}
		getInstance().timer = new Timer();
		getInstance().timer.scheduleAtFixedRate(new TimerTask() {
			@Override
			public void run() {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				getInstance().getFromLocation(Config.getLocation(), callback);
			}
		}, 0, period);
	}

	// Uses the same class lock as instance creation. Cancelling updates first keeps the old
	// instance's timer from running on; periodic updates must then be requested again.
	public static synchronized void setLocale(Locale locale) {
		GoogleGeocoder.locale = locale;
		removeUpdates();
		instance = null;
	}

	private GoogleGeocoder() {
	}

	public void getFromLocation(double lat, double lon, GoogleGeocoderComplete callback) {
		final Location l = new Location("");
		l.setLatitude(lat);
		l.setLongitude(lon);
		getFromLocation(l, callback);
	}

	public void getFromLocation(Location location, GoogleGeocoderComplete callback) {
		if (future != null) {
			future.cancel(true);
		}
		if (Geocoder.isPresent()) {
			future = Config.getThreadPool().submit(new AndroidGeocode(location, callback));
		} else {
			// Progress and error UI are turned off because these lookups can run in the background
			// from the timer.
			future = new WebExecutor(null, new Geocode(location), callback).showProgress(false).showError(false).execute();
		}
	}

	public void getFromLocationName(String location, GoogleGeocoderComplete callback) {
		if (future != null) {
			future.cancel(true);
		}
		if (Geocoder.isPresent()) {
			future = Config.getThreadPool().submit(new AndroidGeocode(location, callback));
		} else {
			future = new WebExecutor(null, new Geocode(location), callback).showProgress(false).showError(false).execute();
		}
	}

	private static class Geocode extends SuperRequest<Address> {

		private final String params;

		private Geocode(Location loc) {
			// For latitude 40.5, longitude -3.7 and language "en", params is
			// "latlng=40.5,-3.7&language=en".
			params = "latlng=" + loc.getLatitude() + "," + loc.getLongitude() + "&language=" + locale.getLanguage();
		}

		private Geocode(String location) {
			params = "address=" + Utils.urlEncode(location) + "&language=" + locale.getLanguage();
		}

		@Override
		protected HttpRequestBase getRequest() throws Exception {
			this.requestStr = BASE + params;
			return new HttpGet(requestStr);
		}

		@Override
		protected Address processResult(HttpResponse response) throws Exception {
			resultStr = EntityUtils.toString(response.getEntity());
			final Address result = new Address(locale);
			// Only the first result is used; an empty results array makes getJSONObject(0) throw.
			JSONObject obj = new JSONObject(resultStr).getJSONArray("results").getJSONObject(0);
			// "1 Main St, Springfield, USA" becomes three address lines: "1 Main St",
			// "Springfield" and "USA", each with its spaces normalized.
			String[] addresses = obj.getString("formatted_address").split(",");

			for (int i = 0; i < addresses.length; i++) {
				result.setAddressLine(i, StringUtils.normalizeSpace(addresses[i]));
			}

			// Missing coordinates default to 0.
			final double lat = obj.getJSONObject("geometry").getJSONObject("location").optDouble("lat", 0);
			final double lon = obj.getJSONObject("geometry").getJSONObject("location").optDouble("lng", 0);

			result.setLatitude(lat);
			result.setLongitude(lon);
			return result;
		}
	}

	private static class AndroidGeocode implements Runnable {

		private final Location loc;
		private final String locStr;
		private final GoogleGeocoderComplete callback;

		private AndroidGeocode(Location loc, GoogleGeocoderComplete callback) {
			this.loc = loc;
			this.callback = callback;
			this.locStr = null;
		}

		private AndroidGeocode(String locStr, GoogleGeocoderComplete callback) {
			this.callback = callback;
			this.loc = null;
			// The platform lookup takes the place name as it is, without URL encoding.
			this.locStr = locStr;
		}

		@Override
		public void run() {
			try {
				if (Thread.currentThread().isInterrupted()) {
					return;
				}
				List<Address> list = null;

				if (loc != null) {
					list = getInstance().androidGeocoder.getFromLocation(loc.getLatitude(), loc.getLongitude(), 1);
				} else {
					list = getInstance().androidGeocoder.getFromLocationName(locStr, 1);
				}

				// Checked again after the blocking lookup so a cancelled request never delivers a
				// stale address.
				if (Thread.currentThread().isInterrupted()) {
					return;
				}

				// At most one result is requested; an empty list or an exception means the
				// callback is never called.
				if (list != null && list.size() > 0 && callback != null) {
					callback.complete(list.get(0));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}

		}
	}
}
