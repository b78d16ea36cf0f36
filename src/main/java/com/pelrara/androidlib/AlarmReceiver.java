package com.pelrara.androidlib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.unity3d.player.UnityPlayerActivity;

/**
 * Shows the notification scheduled by Util.notifCreate, reading the title, text and activity class
 * name from the alarm's extras.
 */
public class AlarmReceiver extends BroadcastReceiver {
    static final String LOG_TAG = "Altitude";
    /**
     * One fixed id, so a new notification replaces any earlier one still shown instead of stacking
     * beside it.
     */
    static final int NOTIF_ID = 41466;

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.d(LOG_TAG, "Received Alarm");

        Bundle extras = intent.getExtras();

        // Build our notification

        // Setup the builded and use it to create the notif
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
            .setContentTitle(extras.getString("title"))
            .setContentText(extras.getString("text"))
            .setTicker(extras.getString("text"), null)
            .setSmallIcon(R.drawable.ic_stat_notif_small);

        // Setup the intent for when a user taps on the notification.
        // When tapped we will relaunch our activity if it's already closed.
        String activityName = extras.getString("activity");
        Intent notifIntent;
        // If the stored class name cannot be loaded, tapping opens the Unity player activity
        // instead.
        try {
            notifIntent = new Intent(context, Class.forName(activityName));
        } catch (ClassNotFoundException e) {
            notifIntent = new Intent(context, UnityPlayerActivity.class);
        }
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, notifIntent, 0);
        mBuilder.setContentIntent(pendingIntent);

        NotificationManager mNotifyMgr = (NotificationManager)context.getSystemService(Context.NOTIFICATION_SERVICE);

        Notification notif = mBuilder.build();

        // Dismiss the notification once it is tapped
        notif.flags |= Notification.FLAG_AUTO_CANCEL;

        mNotifyMgr.notify(NOTIF_ID, notif);
        Log.d(LOG_TAG, "Fired launch intent");
    }
}
