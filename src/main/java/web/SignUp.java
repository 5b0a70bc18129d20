package web;

import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;

/**
 * Creates the account from the form's fields; answers "true" (session stored) or a message.
 */
public class SignUp extends BaseRequest.Login {

	public SignUp(HashMap<String, Object> map, FirebaseAnalytics firebaseAnalytics) {
		params.putAll(map);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
