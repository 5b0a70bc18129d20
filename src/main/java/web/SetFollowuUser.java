package web;

/**
 * Follows a user; answers that user's id, or "" when it failed.
 */
public class SetFollowuUser extends BaseRequest.Text {

	private final String userID;

	public SetFollowuUser(String userID) {
		super("userID", userID);
		this.userID = userID;
		endpoint = "setFollowUser";
	}

	@Override
	protected String result(String body) throws Exception {
		return Boolean.parseBoolean(body.trim()) ? userID : "";
	}
}
