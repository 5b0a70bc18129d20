// Stand-in for GCM's GCMBaseIntentService (gcm.jar, a push service that is not served here): an
// IntentService that hands a delivered message (action com.google.android.c2dm.intent.RECEIVE) to
// onMessage and a registration (action com.google.android.c2dm.intent.REGISTRATION, extra
// registration_id) to onRegistered. Nothing here unregisters or fails, so onUnregistered and onError
// are only declared for the app to override.
package com.google.android.gcm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;

public abstract class GCMBaseIntentService extends IntentService {

    protected GCMBaseIntentService(String... senderIds) {
        super("GCMIntentService");
    }

    protected abstract void onRegistered(Context context, String registrationId);

    protected abstract void onUnregistered(Context context, String registrationId);

    protected abstract void onMessage(Context context, Intent intent);

    protected abstract void onError(Context context, String errorId);

    @Override
    protected final void onHandleIntent(Intent intent) {
        Context context = getApplicationContext();
        if ("com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            onMessage(context, intent);
        } else if ("com.google.android.c2dm.intent.REGISTRATION".equals(intent.getAction())
                && intent.getStringExtra("registration_id") != null) {
            GCMRegistrar.setRegistrationId(context, intent.getStringExtra("registration_id"));
            onRegistered(context, intent.getStringExtra("registration_id"));
        }
    }
}
