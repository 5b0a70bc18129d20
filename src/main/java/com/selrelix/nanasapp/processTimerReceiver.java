/*
 * A broadcast receiver whose onReceive takes no action, so broadcasts delivered to it have no
 * effect.
 */
package com.selrelix.nanasapp;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class processTimerReceiver extends BroadcastReceiver {

    @Override
    public  void onReceive(Context context, Intent intent) {
    }
}
