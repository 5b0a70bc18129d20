package web;

/**
 * One page of the users a user follows (JSON list of FriendsObject), filtered by q. The answer
 * ends in "-" and the time the request was made, so callers can drop answers older than the
 * newest they applied.
 */
public class GetFollowingsList extends BaseRequest.Text {

	private final long stamp = System.currentTimeMillis();

	public GetFollowingsList(String q, String userID, int page) {
		super("q", q, "userID", userID, "page", page);
	}

	@Override
	protected String result(String body) throws Exception {
		return body + "-" + stamp;
	}
}
