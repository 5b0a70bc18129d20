// Stand-in for android-inapp-billing-v3's BillingProcessor (Play billing, not served here): an app
// store that answers unpaid. It reports itself initialized, but no purchase ever succeeds: purchase
// answers onBillingError (the user did not pay), nothing is owned, so there is nothing to consume,
// and no store screen is started, so no activity result is its own. A test in this package may
// play the paid store by calling the package-private handler itself.
package com.anjlab.android.iab.v3;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public class BillingProcessor {

    public interface IBillingHandler {
        void onProductPurchased(String productId, TransactionDetails details);

        void onPurchaseHistoryRestored();

        void onBillingError(int errorCode, Throwable error);

        void onBillingInitialized();
    }

    // Play billing's response code for a purchase the user did not complete.
    private static final int BILLING_RESPONSE_RESULT_USER_CANCELED = 1;

    final IBillingHandler handler;

    public BillingProcessor(Context context, String licenseKey, IBillingHandler handler) {
        this.handler = handler;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                BillingProcessor.this.handler.onBillingInitialized();
            }
        });
    }

    public void purchase(Activity activity, String productId) {
        handler.onBillingError(BILLING_RESPONSE_RESULT_USER_CANCELED, null);
    }

    public void consumePurchase(String productId) {
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void release() {
    }
}
