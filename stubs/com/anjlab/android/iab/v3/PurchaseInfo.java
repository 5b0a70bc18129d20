// Stand-in for android-inapp-billing-v3's PurchaseInfo (Play billing, not served here): the store's
// purchase data as its JSON text. The stand-in store never makes one (nothing is ever paid); the
// constructor is package-private so that only a test in this package can.
package com.anjlab.android.iab.v3;

public class PurchaseInfo {

    public final String responseData;

    PurchaseInfo(String responseData) {
        this.responseData = responseData;
    }
}
