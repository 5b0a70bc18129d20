package web;

/**
 * Marks a received nanamoji as read.
 */
public class setNewNanaMojiRead extends BaseRequest.Bool {

	public setNewNanaMojiRead(String nanaMojiID) {
		super("nanaMojiID", nanaMojiID);
	}
}
