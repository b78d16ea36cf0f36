/*
 * Runs the whole flow once under Robolectric and prints the results instead of asserting them. A
 * launcher intent carrying match extras, with the players wrapped in an object, builds
 * StartGameActivity, and sendMessage passes the match on to Unity, which writes it to the log.
 * Util then schedules a notification one hour out; the alarm is fired by hand and the looper
 * idled, and each posted notification is printed with its title, text and tap target.
 */
package com.pelrara.rrsv;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import com.pelrara.androidlib.Util;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

/**
 * The start, not a test: does the hosts' part once and prints what came out. Android launches the
 * game with a match, the scene's script calls sendMessage and schedules a notification, the alarm
 * fires. Run it with the README's example command.
 */
@RunWith(RobolectricTestRunner.class)
public class Example {

  @Test
  public void run() throws Exception {
    // Set before the activity is built, so every log line from the launch onward, including the
    // message to Unity, reaches standard output.
    ShadowLog.stream = System.out;
    Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        .putExtra("gameSessionID", 1001).putExtra("token", "a1b2c3").putExtra("gameID", 4)
        .putExtra("address", "localhost").putExtra("port", 7777).putExtra("userID", 42)
        .putExtra("loginSessionID", 9).putExtra("mode", 2).putExtra("joinGameTimeOut", 20)
        .putExtra("playersData", "{\"playersData\":[{\"userID\":42,\"nick\":\"Kim\",\"countryID\":3},"
            + "{\"userID\":77,\"nick\":\"Lee\",\"countryID\":8}]}");
    StartGameActivity activity = Robolectric.buildActivity(StartGameActivity.class, launch).setup().get();
    activity.sendMessage();

    Util.notifCreate(3600, "Your car is repaired", "Come back and race", 1);
    AlarmManager am = (AlarmManager) activity.getSystemService(Context.ALARM_SERVICE);
    // Fires the alarm without waiting the hour, and getNextScheduledAlarm also removes it from the
    // shadow's list.
    shadowOf(am).getNextScheduledAlarm().operation.send();
    shadowOf(Looper.getMainLooper()).idle();

    NotificationManager nm = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
    for (Notification n : shadowOf(nm).getAllNotifications()) {
      System.out.println("Notification shown: title=\"" + n.extras.getString(Notification.EXTRA_TITLE)
          + "\" text=\"" + n.extras.getString(Notification.EXTRA_TEXT) + "\" tap opens "
          + shadowOf(n.contentIntent).getSavedIntent().getComponent().getClassName());
    }
  }
}
