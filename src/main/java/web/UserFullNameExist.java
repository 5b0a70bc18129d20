package web;

/**
 * Whether a user already has this name.
 */
public class UserFullNameExist extends BaseRequest.Bool {

	public UserFullNameExist(String userFullName) {
		super("userFullName", userFullName);
	}
}
