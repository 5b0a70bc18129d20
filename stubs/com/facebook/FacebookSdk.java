// Stand-in for the Facebook SDK's FacebookSdk (a sign-in service that is not served here): the
// stand-in needs no set-up, so initializing does nothing.
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private FacebookSdk() {
    }

    public static void sdkInitialize(Context context) {
    }
}
