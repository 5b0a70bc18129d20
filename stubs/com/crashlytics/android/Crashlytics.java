// Stand-in for Fabric's Crashlytics (not served): nothing is sent anywhere; each line is written to
// the log (tag Crashlytics).
package com.crashlytics.android;

import android.util.Log;

public final class Crashlytics {

    private Crashlytics() {
    }

    public static void log(String message) {
        Log.i("Crashlytics", message);
    }
}
