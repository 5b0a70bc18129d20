package web;

/**
 * Users to follow, found by q (JSON list of InviteFriendsObject).
 */
public class GetSuggestedUsersList extends BaseRequest.Text {

	public GetSuggestedUsersList(String q, String userID) {
		super("q", q, "userID", userID);
	}
}
