package web;

/**
 * One page of a user's followers, answered as GetFollowingsList is.
 */
public class GetFollowersList extends GetFollowingsList {

	public GetFollowersList(String q, String userID, int page) {
		super(q, userID, page);
	}
}
