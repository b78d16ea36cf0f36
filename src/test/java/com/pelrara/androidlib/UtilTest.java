/*
 * Drives the static Util methods against a Robolectric-built StartGameActivity and checks their
 * effects through Android shadows. Util takes no context argument, so each test first builds a
 * fresh activity in startGame for it to run against, and captures the AlarmManager shadow so that
 * scheduled alarms can be listed and fired by hand. The notification tests all follow one path:
 * schedule, send the alarm's PendingIntent, idle the main looper so AlarmReceiver runs, then read
 * the notification posted under AlarmReceiver.NOTIF_ID. The sharing tests unwrap the chooser that
 * Util started, and the permission tests read the last recorded permission request.
 */
package com.pelrara.androidlib;

import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.telephony.TelephonyManager;

import com.pelrara.rrsv.StartGameActivity;
import com.unity3d.player.UnityPlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlarmManager.ScheduledAlarm;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

/** Calls Util as a Unity script does, with the running activity as UnityPlayer.currentActivity. */
@RunWith(RobolectricTestRunner.class)
public class UtilTest {

  private Activity activity;
  private ShadowAlarmManager alarms;

  @Before
  public void startGame() {
    // setup() runs create, start and resume, so the activity is live before any Util call, and
    // building a new one per test keeps alarms and notifications from carrying over between tests.
    activity = Robolectric.buildActivity(StartGameActivity.class).setup().get();
    // The shadow lets the tests list scheduled alarms and fire them at once instead of waiting for
    // the trigger time.
    alarms = shadowOf((AlarmManager) activity.getSystemService(Activity.ALARM_SERVICE));
  }

  /**
   * Runs queued main-looper work first, because the broadcast sent by a fired PendingIntent or by
   * sendBroadcast is only delivered when the looper idles; without it, nothing would be posted
   * yet.
   */
  private Notification shown() {
    shadowOf(Looper.getMainLooper()).idle();
    NotificationManager nm = (NotificationManager) activity.getSystemService(Activity.NOTIFICATION_SERVICE);
    return shadowOf(nm).getNotification(AlarmReceiver.NOTIF_ID);
  }

  /**
   * Reads the class that the content intent would start, from the Intent saved in its
   * PendingIntent shadow; the notification is never actually tapped.
   */
  private static String tapTarget(Notification notif) {
    return shadowOf(notif.contentIntent).getSavedIntent().getComponent().getClassName();
  }

  @Test
  public void notifCreateFiresANotificationThatOpensTheLauncher() throws Exception {
    // Taken before the call so the trigger time can be bounded: a delay of 3600 seconds adds
    // 3,600,000 ms to the clock at scheduling, which must fall between before and now, each plus
    // 3,600,000.
    long before = System.currentTimeMillis();
    // The last argument, 7 here, is the code that later calls reuse to replace or cancel this
    // alarm.
    Util.notifCreate(3600, "Energy full", "Come back and race", 7);

    ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
    assertEquals(AlarmManager.RTC_WAKEUP, alarm.type);
    assertTrue(alarm.triggerAtTime >= before + 3600_000L && alarm.triggerAtTime <= System.currentTimeMillis() + 3600_000L);
    // Acts as the alarm going off; the notification only appears after shown() idles the looper.
    alarm.operation.send();

    Notification notif = shown();
    assertEquals("Energy full", notif.extras.getString(Notification.EXTRA_TITLE));
    assertEquals("Come back and race", notif.extras.getString(Notification.EXTRA_TEXT));
    assertEquals(R.drawable.ic_stat_notif_small, notif.getSmallIcon().getResId());
    assertTrue((notif.flags & Notification.FLAG_AUTO_CANCEL) != 0);
    // The tap opens the launcher activity; compare the fallback to UnityPlayerActivity in the test
    // below.
    assertEquals(StartGameActivity.class.getName(), tapTarget(notif));
  }

  @Test
  public void sameRequestCodeReplacesTheAlarmAndCancelRemovesIt() throws Exception {
    // Both calls use code 3, so the second replaces the first: one alarm remains, and firing it
    // shows the second title.
    Util.notifCreate(60, "First", "one", 3);
    Util.notifCreate(120, "Second", "two", 3);
    assertEquals(1, alarms.getScheduledAlarms().size());
    // peek leaves the alarm in the shadow's list, unlike getNextScheduledAlarm, so the count of 0
    // after notifCancel proves that the cancel removed it.
    alarms.peekNextScheduledAlarm().operation.send();
    assertEquals("Second", shown().extras.getString(Notification.EXTRA_TITLE));

    Util.notifCancel(3);
    assertEquals(0, alarms.getScheduledAlarms().size());
  }

  @Test
  public void unloadableActivityNameOpensTheUnityPlayer() {
    // Sends AlarmReceiver the title, text and activity extras directly, naming a class that cannot
    // be loaded, so the tap target has to fall back to UnityPlayerActivity.
    activity.sendBroadcast(new Intent(activity, AlarmReceiver.class)
        .putExtra("title", "t").putExtra("text", "x").putExtra("activity", "no.such.Activity"));
    assertEquals(UnityPlayerActivity.class.getName(), tapTarget(shown()));
  }

  private Intent sharedIntent() {
    // getNextStartedActivity consumes the entry, so a second share in the same test reads its own
    // chooser; the ACTION_SEND intent wrapped inside is returned.
    Intent chooser = shadowOf(activity).getNextStartedActivity();
    assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
    assertEquals("Share via", chooser.getStringExtra(Intent.EXTRA_TITLE));
    Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    assertEquals(Intent.ACTION_SEND, send.getAction());
    return send;
  }

  @Test
  public void shareTextOffersPlainText() {
    Util.shareText("My score", "I ran 42 km");
    Intent send = sharedIntent();
    assertEquals("text/plain", send.getType());
    assertEquals("My score", send.getStringExtra(Intent.EXTRA_SUBJECT));
    assertEquals("I ran 42 km", send.getStringExtra(Intent.EXTRA_TEXT));
  }

  @Test
  public void shareImageOffersInternalAndExternalFilesThroughTheFileProvider() throws Exception {
    // shareImage is given only the file name, so Util has to find the three bytes written here in
    // the internal files directory by itself.
    try (FileOutputStream out = new FileOutputStream(new File(activity.getFilesDir(), "shot.png"))) {
      out.write(new byte[] {1, 2, 3});
    }
    Util.shareImage("Look", "my run", "shot.png");
    Intent send = sharedIntent();
    assertEquals("image/*", send.getType());
    assertEquals("my run", send.getStringExtra(Intent.EXTRA_TEXT));
    assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
    Uri uri = send.getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("content", uri.getScheme());
    assertEquals("com.pelrara.rrsv.fileprovider", uri.getAuthority());
    // Reading the content URI back through the resolver proves that the provider maps it to the
    // same bytes, 1, 2, 3.
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(new byte[] {1, 2, 3}, in.readAllBytes());
    }

    // A file only in external storage goes through the FileProvider too (one test: it caches its roots).
    try (FileOutputStream out = new FileOutputStream(new File(activity.getExternalFilesDir(null), "ext.png"))) {
      out.write(new byte[] {4, 5});
    }
    // ext.png is not in the internal files directory, so Util must also search the external one;
    // the bytes 4, 5 confirm which file was served.
    Util.shareImage("Look", "my run", "ext.png");
    uri = sharedIntent().getParcelableExtra(Intent.EXTRA_STREAM);
    assertEquals("com.pelrara.rrsv.fileprovider", uri.getAuthority());
    try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
      assertArrayEquals(new byte[] {4, 5}, in.readAllBytes());
    }
  }

  @Test
  public void deviceFacts() {
    // The installer is registered for the app's own package, which is the package Util is expected
    // to query.
    activity.getPackageManager().setInstallerPackageName("com.pelrara.rrsv", "com.android.vending");
    assertEquals("com.android.vending", Util.getInstallerPackageName());

    // READ_PHONE_STATE is granted first so that reading the shadowed subscriber ID is allowed.
    shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    shadowOf((TelephonyManager) activity.getSystemService(Activity.TELEPHONY_SERVICE)).setSubscriberId("310260000000001");
    assertEquals("310260000000001", Util.getIMSI());

    // The app's own package counts as installed, and an unknown name gives false.
    assertTrue(Util.IsPackageInstalled("com.pelrara.rrsv"));
    assertFalse(Util.IsPackageInstalled("com.example.absent"));
  }

  @Test
  public void permissionsAreReportedAndRequestedOnlyWhenNotHeld() {
    // The granted checks return ints: 0 when the permission is not held, 1 when it is.
    assertEquals(0, Util.permWriteExtStorageGranted());
    Util.permWriteExtStorageRequest();
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);

    shadowOf(activity.getApplication()).grantPermissions(READ_PHONE_STATE);
    assertEquals(1, Util.permReadPhoneStateGranted());
    Util.permReadPhoneStateRequest();
    // READ_PHONE_STATE is already held, so permReadPhoneStateRequest asks for nothing and the last
    // recorded request is still the earlier WRITE_EXTERNAL_STORAGE one.
    assertArrayEquals(new String[] {WRITE_EXTERNAL_STORAGE},
        shadowOf(activity).getLastRequestedPermission().requestedPermissions);
  }
}
