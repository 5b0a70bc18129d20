package web;

/**
 * Sends a nanamoji to a user; answers "ok".
 */
public class SetNewNanaMojiSending extends BaseRequest.Text {

	public SetNewNanaMojiSending(String nanaMojiTypeID, String receiverUserID) {
		super("nanaMojiTypeID", nanaMojiTypeID, "receiverUserID", receiverUserID);
	}
}
