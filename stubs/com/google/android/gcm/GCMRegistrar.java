// Stand-in for GCM's GCMRegistrar (gcm.jar, a push service that is not served here): the device and
// manifest checks pass; register makes a registration id and, as the push service would through
// GCMBroadcastReceiver, hands it to the app's GCMBaseIntentService (action
// com.google.android.c2dm.intent.REGISTRATION, extra registration_id), which stores it for
// getRegistrationId.
package com.google.android.gcm;

import android.content.Context;
import android.content.Intent;

import java.util.UUID;

public final class GCMRegistrar {

    private static final String PREFS = "com.google.android.gcm";

    private GCMRegistrar() {
    }

    public static void checkDevice(Context context) {
    }

    public static void checkManifest(Context context) {
    }

    public static String getRegistrationId(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).getString("regId", "");
    }

    public static void register(Context context, String... senderIds) {
        GCMBroadcastReceiver.startIntentService(context, new Intent("com.google.android.c2dm.intent.REGISTRATION")
                .putExtra("registration_id", UUID.randomUUID().toString()));
    }

    static void setRegistrationId(Context context, String regId) {
        context.getSharedPreferences(PREFS, Context.MODE_PRIVATE).edit().putString("regId", regId).commit();
    }
}
