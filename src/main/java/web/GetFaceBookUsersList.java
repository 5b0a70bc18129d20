package web;

/**
 * The users among these Facebook friends (comma-joined ids), found by q (JSON list of
 * InviteFriendsObject).
 */
public class GetFaceBookUsersList extends BaseRequest.Text {

	public GetFaceBookUsersList(String q, String faceBookIds) {
		super("q", q, "FaceBookIds", faceBookIds);
	}
}
