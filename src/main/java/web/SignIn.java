package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Signs in by e-mail; answers "1" (signed in, session stored), "2" (wrong e-mail or password) or a
 * message.
 */
public class SignIn extends BaseRequest.Login {

	public SignIn(String userEmail, String userPassword, FirebaseAnalytics firebaseAnalytics) {
		super("userEmail", userEmail, "userPassword", userPassword);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
