package web;

/**
 * Stops following a user.
 */
public class SetUnFollowUser extends BaseRequest.Bool {

	public SetUnFollowUser(String userID) {
		super("userID", userID);
	}
}
