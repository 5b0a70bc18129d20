package web;

/**
 * Invites by e-mail; false for an invalid address.
 */
public class SetNewInvitation extends BaseRequest.Bool {

	public SetNewInvitation(String userEmail) {
		super("userEmail", userEmail);
	}
}
