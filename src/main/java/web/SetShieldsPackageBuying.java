package web;

import classes.ShieldObject;

/**
 * Reports a shield package bought in the store; answers "ok".
 */
public class SetShieldsPackageBuying extends BaseRequest.Text {

	public SetShieldsPackageBuying(ShieldObject shieldPackage, String purchaseState, String purchaseInfo) {
		super("packageID", shieldPackage.getID(), "TempBuyPackageToken", shieldPackage.getTempBuyPackageToken(),
				"purchaseState", purchaseState, "purchaseInfo", purchaseInfo);
	}
}
