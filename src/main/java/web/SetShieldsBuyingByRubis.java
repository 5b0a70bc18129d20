/*
 * Posts packageID to setShieldsBuyingByRubis, logging an analytics event named for that endpoint
 * as soon as the request is built.
 */
package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Buys a shield package with rubies.
 */
public class SetShieldsBuyingByRubis extends BaseRequest.Bool {

	public SetShieldsBuyingByRubis(String packageID, FirebaseAnalytics firebaseAnalytics, int index) {
		super("packageID", packageID);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
