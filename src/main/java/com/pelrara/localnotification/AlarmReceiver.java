/*
 * Turns a fired alarm broadcast into a status-bar notification. The alarm intent's "title" and
 * "text" extras become the notification's title, body and ticker. Tapping the notification starts
 * AppsFlyerOverrideActivity and dismisses the notification.
 */
package com.pelrara.localnotification;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.TaskStackBuilder;
import android.util.Log;

import com.appsflyer.AppsFlyerOverrideActivity;
import com.unity3d.player.UnityPlayer;

public class AlarmReceiver extends BroadcastReceiver {

	public static Activity getUnityActivity(){
		return UnityPlayer.currentActivity;
	}
	
	@Override
	public void onReceive(Context context, Intent intent) {

		Log.d("localnotif","Received Alarm");

	   Bundle bundle = intent.getExtras();
       String title = bundle.getString("title");
       String content = bundle.getString("text");

		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(context)
		.setContentTitle(title)
		.setContentText(content)
		.setTicker(content,null)
		.setSmallIcon(R.drawable.ic_stat_small);
		Intent resultIntent = new Intent(context, AppsFlyerOverrideActivity.class);

		// Gives the tap intent the same action and category as a launch from the home screen.
		resultIntent.setAction(Intent.ACTION_MAIN);
		resultIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		
		TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);
		stackBuilder.addNextIntent(resultIntent);
		
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent, which is refreshed on
		// each alarm rather than duplicated.
		PendingIntent resultPendingIntent = stackBuilder.getPendingIntent(0, PendingIntent.FLAG_UPDATE_CURRENT);
		
		mBuilder.setContentIntent(resultPendingIntent);
		
		NotificationManager mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		
		Notification notif = mBuilder.build();
		// Removes the notification once the user taps it.
		notif.flags |= Notification.FLAG_AUTO_CANCEL;
		
		// The fixed id 0 makes each alarm replace any notification posted earlier, so at most one
		// is shown.
		mNotificationManager.notify(0, notif);
		
	}

}
