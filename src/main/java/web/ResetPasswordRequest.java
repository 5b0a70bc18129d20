package web;

/**
 * Asks the server to mail a new password.
 */
public class ResetPasswordRequest extends BaseRequest.Bool {

	public ResetPasswordRequest(String userEmail) {
		super("userEmail", userEmail);
		endpoint = "resetPassword";
	}
}
