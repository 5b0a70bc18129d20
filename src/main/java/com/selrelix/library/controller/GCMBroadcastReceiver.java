/*
 * Receives push broadcasts and forwards them to Config.THIS. A non-blank "message" extra is
 * handled first; otherwise a non-blank "registration_id" is passed as a registration. Blank extras
 * are ignored.
 */
package com.selrelix.library.controller;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.selrelix.library.model.Config;

import correct.org.apache.commons.lang3.StringUtils;

public class GCMBroadcastReceiver extends BroadcastReceiver {
	
	public interface GCMBroadcastListener {
		public void onRegisterGCM(final Context context, final String id);
		
		public void onReceiveGCM(final Context context, final String message);
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {
		// Both checks guard against broadcasts with no extras, which are dropped silently.
		if (intent != null && intent.getExtras() != null) {
			if (intent.hasExtra("message") && StringUtils.isNotBlank(intent.getStringExtra("message"))) {
				Config.THIS.onGCMBroadcastReceived(context, intent.getStringExtra("message"));
			} else if (intent.hasExtra("registration_id") && StringUtils.isNotBlank(intent.getStringExtra("registration_id"))) {
				Config.THIS.onGCMBroadcastRegistered(context, intent.getStringExtra("registration_id"));
			}
		}
	}
	
}
