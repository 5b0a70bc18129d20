package web;

/**
 * The user's coupons of one company (JSON list of CuponObject), optionally of one coupon type.
 */
public class getMyNanasListByCompany extends BaseRequest.Text {

	public getMyNanasListByCompany(String companyID) {
		super("companyID", companyID);
	}

	public getMyNanasListByCompany(String companyID, String couponType) {
		super("companyID", companyID, "couponType", couponType);
	}
}
