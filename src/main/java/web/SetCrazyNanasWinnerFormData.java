/*
 * Posts these six fields with the common ones to setCrazyNanasWinnerFormData, the endpoint taken
 * from the class name.
 */
package web;

/**
 * Sends the crazy-nana winner's delivery form.
 */
public class SetCrazyNanasWinnerFormData extends BaseRequest.Bool {

	public SetCrazyNanasWinnerFormData(String lat, String lng, String fullName, String phone, String couponID, String address) {
		super("lat", lat, "lng", lng, "fullName", fullName, "phone", phone, "couponID", couponID, "address", address);
	}
}
