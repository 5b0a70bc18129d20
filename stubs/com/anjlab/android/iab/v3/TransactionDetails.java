// Stand-in for android-inapp-billing-v3's TransactionDetails (Play billing, not served here): a
// completed purchase. The stand-in store never makes one (nothing is ever paid); the constructor is
// package-private so that only a test in this package can.
package com.anjlab.android.iab.v3;

public class TransactionDetails {

    public final PurchaseInfo purchaseInfo;

    TransactionDetails(PurchaseInfo purchaseInfo) {
        this.purchaseInfo = purchaseInfo;
    }
}
