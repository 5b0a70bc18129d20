package web;

import com.google.firebase.analytics.FirebaseAnalytics;

/**
 * Gives one of the user's coupons to another user.
 */
public class SetSendNanaAsaGift extends BaseRequest.Bool {

	public SetSendNanaAsaGift(FirebaseAnalytics firebaseAnalytics, String couponID, String userID) {
		super("couponID", couponID, "userID", userID);
		firebaseAnalytics.logEvent(endpoint, null);
	}
}
