package web;

/**
 * Adds the daily loot won through the endpoint the caller names (method); answers "true".
 */
public class SetUserDailyLootWinning extends BaseRequest.Text {

	public SetUserDailyLootWinning(int userThiefs, int userRubies, int userShields, int userMagnets, String method) {
		super("userThiefs", userThiefs, "userRubies", userRubies, "userShields", userShields, "userMagnets", userMagnets);
		endpoint = method;
	}
}
