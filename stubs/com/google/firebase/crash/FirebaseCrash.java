// Stand-in for Firebase Crash Reporting's FirebaseCrash (not served): nothing is sent anywhere; each
// line is written to the log (tag FirebaseCrash).
package com.google.firebase.crash;

import android.util.Log;

public final class FirebaseCrash {

    private FirebaseCrash() {
    }

    public static void log(String message) {
        Log.i("FirebaseCrash", message);
    }
}
