/*
 * Turns a push broadcast whose "message" extra holds JSON into a system notification. The
 * notification opens SplashActivity with the delivery id, recipient id and sender name as extras.
 * A missing key, unparsable JSON or a non-numeric id throws into the outer catch, and then no
 * notification is shown.
 */
package com.selrelix.nanasapp;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import org.json.JSONObject;

public class SecondReceiver extends BroadcastReceiver {
    /**
     * Used as both the pending intent request code and the notification id, so each new message
     * replaces the previous notification and, through FLAG_UPDATE_CURRENT, its extras.
     */
    public final int NOTIFICATION_ID = 2;

    @Override
    public void onReceive(Context context, Intent intent) {
        try{
            Bundle extras = intent.getExtras();

            if (extras.getString("message") != null) {
                String message = extras.getString("message");

                JSONObject jsonObject = new JSONObject(message);

                String alert = jsonObject.getString("alert");
                NotificationManager systemService = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);

                Intent i= new Intent(context, SplashActivity.class);
                // DeliveryID and IDUser arrive as strings and are parsed to int, e.g. "42" becomes
                // 42.
                i.putExtra("deliverId", Integer.parseInt(jsonObject.getString("DeliveryID")));
                i.putExtra("RecipientID",Integer.parseInt(jsonObject.getString("IDUser")));
                i.putExtra("Name",jsonObject.getString("userFullName"));
                PendingIntent contentIntent = PendingIntent.getActivity(context, NOTIFICATION_ID,
                        i, PendingIntent.FLAG_UPDATE_CURRENT);

                NotificationCompat.Builder mBuilder =
                        new NotificationCompat.Builder(context)
                                .setSmallIcon(R.drawable.ic_launcher)
                                .setContentTitle(context.getString(R.string.app_name))
                                .setContentText(alert);

                mBuilder.setContentIntent(contentIntent);
                // DEFAULT_ALL applies the default sound, vibration and lights.
                mBuilder.setDefaults(Notification.DEFAULT_ALL);

                NotificationManager mNotificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(NOTIFICATION_ID, mBuilder.build());
            }

        }
        catch (Exception e){
            e.printStackTrace();

        }
    }
}
