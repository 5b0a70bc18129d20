package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Catches a nana through the endpoint named for its type (method); answers "true" or the reason.
 */
public class SetNanaCatch extends BaseRequest.Text {

	public SetNanaCatch(String couponType, String nanaID, String lat, String lng, String method, String spoof, FirebaseAnalytics firebaseAnalytics) {
		super("couponType", couponType, "nanaID", nanaID, "lat", lat, "lng", lng, "spoof", spoof);
		endpoint = method;
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
