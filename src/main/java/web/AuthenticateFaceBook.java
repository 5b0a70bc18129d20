package web;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

/**
 * Signs in (or up) with the Facebook profile and its picture (ImageFile, a File); answers "true"
 * (session stored) or a message.
 */
public class AuthenticateFaceBook extends BaseRequest.Login {

	public AuthenticateFaceBook(HashMap<String, Object> data, FirebaseAnalytics firebaseAnalytics) {
		params.putAll(data);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
