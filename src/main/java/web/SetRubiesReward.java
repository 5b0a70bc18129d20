package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Collects the rubies reward of one way to earn them.
 */
public class SetRubiesReward extends BaseRequest.Bool {

	public SetRubiesReward(String type, FirebaseAnalytics firebaseAnalytics) {
		super("type", type);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
