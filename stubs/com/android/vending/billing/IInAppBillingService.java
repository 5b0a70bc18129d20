// Stand-in for Play billing's IInAppBillingService (the store's AIDL service, not served here): the
// stand-in store lists no products, so a price query answers RESPONSE_CODE 0 (ok) with an empty
// DETAILS_LIST, whatever binder it is reached through.
package com.android.vending.billing;

import android.os.Bundle;
import android.os.IBinder;
import android.os.RemoteException;

import java.util.ArrayList;

public interface IInAppBillingService {

    Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) throws RemoteException;

    abstract class Stub {

        public static IInAppBillingService asInterface(IBinder binder) {
            return new IInAppBillingService() {
                @Override
                public Bundle getSkuDetails(int apiVersion, String packageName, String type, Bundle skusBundle) {
                    Bundle answer = new Bundle();
                    answer.putInt("RESPONSE_CODE", 0);
                    answer.putStringArrayList("DETAILS_LIST", new ArrayList<String>());
                    return answer;
                }
            };
        }
    }
}
