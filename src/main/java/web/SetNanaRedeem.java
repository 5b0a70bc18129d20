/*
 * Posts the coupon and its place to setNanaRedeem, and logs an analytics event of that name when
 * built.
 */
package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Redeems a coupon at its place.
 */
public class SetNanaRedeem extends BaseRequest.Bool {

	public SetNanaRedeem(String couponID, String lat, String lng, FirebaseAnalytics firebaseAnalytics) {
		super("couponID", couponID, "lat", lat, "lng", lng);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
