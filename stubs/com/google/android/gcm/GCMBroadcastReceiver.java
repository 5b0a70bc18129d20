// Stand-in for GCM's GCMBroadcastReceiver (gcm.jar, a push service that is not served here): the
// receiver the manifest declares for the push intents (com.google.android.c2dm.intent.RECEIVE /
// REGISTRATION); it hands each one, as it is, to the app's GCMBaseIntentService, which this stand-in
// expects at <package>.GcmIntentService.
package com.google.android.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class GCMBroadcastReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        startIntentService(context, intent);
    }

    static void startIntentService(Context context, Intent intent) {
        context.startService(new Intent(intent).setClassName(context, context.getPackageName() + ".GcmIntentService"));
    }
}
