package web;

/**
 * Whether a user already has this e-mail.
 */
public class UserEmailExist extends BaseRequest.Bool {

	public UserEmailExist(String userEmail) {
		super("userEmail", userEmail);
	}
}
