package web;

import android.location.Location;

import com.selrelix.nanasapp.App;

/**
 * The nanas around a point (JSON list of Nana): the map centre given, or (fromMap false) the
 * user's position, App.myLocation or else the last known fix.
 */
public class GetNanasAroundMe extends BaseRequest.Text {

	public GetNanasAroundMe(boolean fromMap, String lat, String lng) {
		super("lat", lat, "lng", lng, "isMap", "" + fromMap);
		Location location = fromMap ? null : App.myLocation != null ? App.myLocation : App.getLastKnownLocation();
		if (location != null) {
			params.put("lat", "" + location.getLatitude());
			params.put("lng", "" + location.getLongitude());
		}
	}
}
