/*
 * Handles GCM pushes. onRegistered stores the device token in shared preferences. onMessage parses
 * the JSON in the "message" extra and posts a system notification; when
 * App.isApplicationSentToBackground returns false, it also opens an in-app screen chosen by push
 * type. onMessage stores the context in a field before calling sendNotification, which reads that
 * field to build the sound URI. The foreground component is found through ActivityManager and kept
 * in topActivity, which send_alert reuses or fills in itself.
 */
package com.selrelix.nanasapp;

import activity.EmojyActivity;
import activity.FriendsActivity;
import activity.MyDialog;
import activity.NotificationsActivity;
import activity.ThiefpopupActivity;

import android.app.ActivityManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.google.android.gcm.GCMBaseIntentService;

import java.util.List;
import java.util.Random;

import org.json.JSONObject;

import popup.GetGiftPopupActivity;

public class GcmIntentService extends GCMBaseIntentService {

    public GcmIntentService() {
        super("GcmIntentService");
    }

    public final int NOTIFICATION_ID = 2;


    private NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    private String message;
    Context context;
    public ComponentName topActivity;

    @Override
    protected void onRegistered(Context context, String registrationId) {
        // commit writes synchronously, so the token is stored before this callback returns.
        App.sharedPreferences.edit().putString("PREFS_GCM_DEVICE_TOKEN", registrationId).commit();

    }

    @Override
    protected void onUnregistered(Context context, String registrationId) {
    }

    @Override
    protected void onMessage(Context context, Intent intent) {

        Bundle extras = intent.getExtras();

        String alert = "";
        String ActionOnParamID = "";
        String Param1 = "";
        String PushType = "";
        String Param2 = "";


        // Each field is read in its own try, so a missing key leaves only that value as the empty
        // string. Without a "message" extra all five values stay empty, and a notification is
        // still posted with empty text.
        if (extras.getString("message") != null) {
            String message = extras.getString("message");


            try {
                JSONObject jsonObject = new JSONObject(message);


                try {
                    ActionOnParamID = jsonObject.getString("ActionOnParamID");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    alert = jsonObject.getString("alert");
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    Param1 = jsonObject.getString("Param1");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    Param2 = jsonObject.getString("Param2");
                } catch (Exception e) {
                    e.printStackTrace();
                }
                try {
                    PushType = jsonObject.getString("PushType");
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Must be set before sendNotification, which reads this.context to get the package name.
        this.context = context;
        sendNotification(alert, PushType, ActionOnParamID);
        // The notification above is posted in every case; the in-app screen opens only when the
        // app is not reported as backgrounded.
        if (!App.isApplicationSentToBackground(context, alert, ActionOnParamID, PushType)) {
            topActivity = getTopActivity(context);

            send_alert(alert, PushType, ActionOnParamID, Param1, Param2);
        }
    }


    public void send_alert(String messege, String pushType, String ActionOnParamID, String Param1, String Param2) {
        if (topActivity == null) {
            topActivity = getTopActivity(context);
        }
        // When the notifications screen is on top, its list is reloaded so the new entry shows.
        // The live activity from App.getActivity is type-checked because topActivity only names a
        // class.
        if (topActivity != null && topActivity.getClassName().equals(NotificationsActivity.class.getName())) {
            BaseActivity baseActivity = (BaseActivity) App.getActivity();
            if (baseActivity != null && baseActivity instanceof NotificationsActivity) {
                ((NotificationsActivity) baseActivity).loadList(1, null);
            }
        }
        // MyDialog is the default target. Attack result types switch it to ThiefpopupActivity, and
        // "sendnanaasagift" switches it to GetGiftPopupActivity.
        Intent intent = new Intent(getApplicationContext(), MyDialog.class);

        if (pushType.equals("attacksucceeded") || pushType.equals("attackprotected") || pushType.equals("attacksucceedednorubis")) {
            intent = new Intent(getApplicationContext(), ThiefpopupActivity.class);
        } else {
            if (pushType.equals("nanamojisending")) {

                // For an emoji push with a live FriendsActivity on top, EmojyActivity opens with
                // both params and NotificationRead "false". If FriendsActivity is on top but
                // App.getActivity is not one, MyDialog is kept without the params; in all other
                // cases FriendsActivity itself opens with the params.
                if (topActivity != null && topActivity.getClassName().equals(FriendsActivity.class.getName())) {
                    BaseActivity baseActivity = (BaseActivity) App.getActivity();
                    if (baseActivity != null && baseActivity instanceof FriendsActivity) {

                        intent = new Intent(getApplicationContext(), EmojyActivity.class);
                        intent.putExtra("param1", Param1);
                        intent.putExtra("param2", Param2);
                        intent.putExtra("NotificationRead", "false");
                    }
                } else {
                    intent = new Intent(getApplicationContext(), FriendsActivity.class);
                    intent.putExtra("param1", Param1);
                    intent.putExtra("param2", Param2);

                }


            } else {
                if (pushType.equals("sendnanaasagift")) {
                    intent = new Intent(getApplicationContext(), GetGiftPopupActivity.class);
                }
            }
        }

        // Every target receives the message text, push type and action id.
        intent.putExtra("messege", messege);
        intent.putExtra("pushType", pushType);
        intent.putExtra("actionOnParamID", ActionOnParamID);
        // NEW_TASK is needed because the activity is started from the application context rather
        // than from an activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplicationContext().startActivity(intent);


    }

    private ComponentName getTopActivity(Context context) {
        // The first in the list of RunningTasks is always the foreground task.
        List<ActivityManager.RunningTaskInfo> tasks = ((ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE))
                .getRunningTasks(1);

        // Returns null when no task is reported.
        return tasks.isEmpty() ? null : tasks.get(0).topActivity;
    }

    @Override
    protected void onError(Context context, String errorId) {
    }

    /*
     * HELPERS
     */

    private void startAct(Class act) {
        Intent myIntent = new Intent(this, act);
        myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        getApplication().startActivity(myIntent);
    }

    private void sendNotification(String msg, String pushType, String ActionOnParamID) {
        mNotificationManager = (NotificationManager) this
                .getSystemService(Context.NOTIFICATION_SERVICE);

        // App.getIntent builds the activity opened from the notification. CLEAR_TOP with
        // SINGLE_TOP brings an existing instance forward and delivers the intent to it instead of
        // creating another.
        Intent notificationIntent = App.getIntent(pushType, ActionOnParamID);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);


        // The fixed request code NOTIFICATION_ID with FLAG_UPDATE_CURRENT means each push
        // overwrites the extras of the single pending intent.
        PendingIntent contentIntent = PendingIntent.getActivity(this, NOTIFICATION_ID,
                notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
                this)
                .setAutoCancel(true)
                .setSmallIcon(R.drawable.ic_launcher)
                .setSound(Uri.parse("android.resource://" + context.getPackageName() + "/" + R.raw.push_notification_sound))
                .setContentTitle(getResources().getString(R.string.app_name))
                .setStyle(new NotificationCompat.BigTextStyle()
                        .bigText(msg))
                .setContentText(msg);
        mBuilder.setContentIntent(contentIntent);
        Notification notification = mBuilder.build();

        // Vibration and lights come from the defaults, while the sound comes from the raw resource
        // set above, since DEFAULT_SOUND is not included.
        notification.defaults = Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS;
        int notificationNumber = new Random().nextInt(8999) + 1000;
        // Every push uses id 0, so a new one replaces the previous notification instead of adding
        // another.
        mNotificationManager.notify(0, notification);

    }
}
