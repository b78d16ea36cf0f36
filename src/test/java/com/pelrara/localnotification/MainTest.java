/*
 * Checks the static Main notification plug-in in the same way as UtilTest. A fresh
 * StartGameActivity is built for each test so that Main has a running activity, and the
 * AlarmManager shadow is captured to inspect and fire the alarm. The main looper is idled so the
 * alarm's broadcast is delivered before the NotificationManager shadow is read. Unlike Util,
 * Main.create takes no request code, the notification is read under ID 0, and its tap opens
 * AppsFlyerOverrideActivity through a MAIN/LAUNCHER intent.
 */
package com.pelrara.localnotification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;

import com.appsflyer.AppsFlyerOverrideActivity;
import com.pelrara.rrsv.StartGameActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

/** Calls the older notification plug-in as a Unity script does. */
@RunWith(RobolectricTestRunner.class)
public class MainTest {

  private Activity activity;
  private ShadowAlarmManager alarms;

  @Before
  public void startGame() {
    activity = Robolectric.buildActivity(StartGameActivity.class).setup().get();
    alarms = shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE));
  }

  @Test
  public void createFiresANotificationThatOpensTheAppsFlyerLauncher() throws Exception {
    long before = System.currentTimeMillis();
    Main.create(90, "Daily bonus", "Your bonus is waiting");

    ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    // A delay of 90 seconds gives a trigger 90,000 ms after the clock at scheduling, bounded by
    // the readings taken before and after the call.
    assertTrue(alarm.triggerAtTime >= before + 90_000L && alarm.triggerAtTime <= System.currentTimeMillis() + 90_000L);
    alarm.operation.send();
    shadowOf(Looper.getMainLooper()).idle();

    NotificationManager nm = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
    // Main posts under ID 0, whereas Util posts under AlarmReceiver.NOTIF_ID.
    Notification notif = shadowOf(nm).getNotification(0);
    assertEquals("Daily bonus", notif.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Your bonus is waiting", notif.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.drawable.ic_stat_small, notif.getSmallIcon().getResId());
    assertTrue((notif.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    Intent tap = shadowOf(notif.contentIntent).getSavedIntent();
    assertEquals(AppsFlyerOverrideActivity.class.getName(), tap.getComponent().getClassName());
    // The tap intent carries the launcher action and category as well as the class, as a
    // home-screen launch would.
    assertEquals(Intent.ACTION_MAIN, tap.getAction());
    assertTrue(tap.hasCategory(Intent.CATEGORY_LAUNCHER));
  }

  @Test
  public void cancelAllRemovesTheAlarm() {
    Main.create(90, "Daily bonus", "Your bonus is waiting");
    // cancelAll takes no code, yet it must remove the one alarm that create left scheduled.
    Main.cancelAll();
    assertEquals(0, alarms.getScheduledAlarms().size());
  }
}
