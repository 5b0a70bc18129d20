package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Robs a user; answers "protected" (the victim has a shield), "rob-<rubies>" or
 * "AttackFaile-<message>".
 */
public class SetNewAttack extends BaseRequest.Text {

	public SetNewAttack(String userID, FirebaseAnalytics firebaseAnalytics) {
		super("userID", userID);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
