/*
 * Schedules and cancels the alarms that AlarmReceiver turns into notifications, using the activity
 * Unity currently shows as context. create puts the title and text on a broadcast intent and sets
 * a wake-up alarm that many seconds ahead. cancelAll rebuilds a matching intent to withdraw that
 * alarm.
 */
package com.pelrara.localnotification;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.util.Calendar;

public class Main {

	/**
	 * Create a local notification
	 * @param seconds Delay in seconds before the notification fires
	 * @param title Title of notification
	 * @param content Content of notification
	 */
	public static void create(int seconds, String title, String content){
		Calendar now = Calendar.getInstance();

		// For example, seconds = 90 at wall-clock 10:00:00 gives a trigger time of 10:01:30.
		now.add(Calendar.SECOND, seconds);
		Activity a = Main.getUnityActivity();

		Intent intent = new Intent(a, AlarmReceiver.class);
		intent.putExtra("title", title);
		intent.putExtra("text", content);

		// Request code 0 and the same target class make every call share one PendingIntent, and
		// extras don't count when matching. So a second call replaces the pending alarm and its
		// text.
		PendingIntent pIntent = PendingIntent.getBroadcast(a, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager)a.getSystemService(Context.ALARM_SERVICE);
		alarm.set(AlarmManager.RTC_WAKEUP, now.getTimeInMillis(), pIntent);

		Log.d("localnotif","Initiated alarm. Triggered after " + Integer.toString(seconds) + " seconds");



	}

	public static void cancelAll(){
		Activity a = Main.getUnityActivity();

		Intent intent = new Intent(a, AlarmReceiver.class);

		PendingIntent pIntent = PendingIntent.getBroadcast(a, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		AlarmManager alarm = (AlarmManager)a.getSystemService(Context.ALARM_SERVICE);
		// Because extras are ignored when PendingIntents are matched, this bare intent finds the
		// one create scheduled and removes its alarm.
		alarm.cancel(pIntent);
	}

	public static Activity getUnityActivity(){
		return UnityPlayer.currentActivity;
	}

}
