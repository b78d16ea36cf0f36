/*
 * Static helpers that Unity code calls to schedule and cancel alarm-driven notifications, open
 * share choosers for text or a stored image, read installer and subscriber details, check and
 * request four runtime permissions, and test whether a package is installed. Each method reads
 * UnityPlayer.currentActivity when it is called, so a live Unity activity is needed. notifCreate
 * and notifCancel are paired only by requestCode: both build a broadcast PendingIntent aimed at
 * AlarmReceiver with that code. Permission results come back as 1 or 0 rather than boolean.
 */
package com.pelrara.androidlib;

import static android.Manifest.permission.GET_ACCOUNTS;
import static android.Manifest.permission.READ_EXTERNAL_STORAGE;
import static android.Manifest.permission.READ_PHONE_STATE;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.telephony.TelephonyManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.util.Calendar;

public class Util {

  static final String LOG_TAG = "Altitude";

  public static Activity getUnityActivity() {
    return UnityPlayer.currentActivity;
  }

  // Notifications //

  public static void notifCancel(int requestCode) {
    Activity mainActivity = getUnityActivity();

    // Extras take no part in PendingIntent matching, so this bare intent with the same requestCode
    // and receiver finds the one made in notifCreate, and cancelling it removes that scheduled
    // alarm.
    PendingIntent sender = PendingIntent.getBroadcast(mainActivity, requestCode,
        new Intent(mainActivity, AlarmReceiver.class),
        PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager am = (AlarmManager)mainActivity.getSystemService(Activity.ALARM_SERVICE);
    if (am != null) {
        am.cancel(sender);
    }

    Log.d(LOG_TAG, "Cancel notifs with code " + requestCode);
  }

  public static void notifCreate(int timeDelaySeconds, String title, String text, int requestCode) {
    Activity mainActivity = getUnityActivity();

    String packageName = mainActivity.getPackageName();
    // The class name of the package's launch activity travels to AlarmReceiver as the "activity"
    // extra, so tapping the notification reopens this app's entry activity.
    String activityName = mainActivity.getPackageManager().getLaunchIntentForPackage(packageName)
        .getComponent().getClassName();

    Calendar cal = Calendar.getInstance();
    // The trigger time is now plus the delay, for example a delay of 90 gives the current
    // wall-clock time plus 90 seconds, which RTC_WAKEUP reads as epoch milliseconds.
    cal.add(Calendar.SECOND, timeDelaySeconds);

    Intent intent = new Intent(mainActivity, AlarmReceiver.class);
    intent.putExtra("title", title);
    intent.putExtra("text", text);
    intent.putExtra("activity", activityName);

    // FLAG_UPDATE_CURRENT lets a repeat call with the same requestCode replace the title, text and
    // activity extras. Setting an alarm for a PendingIntent that already has one replaces the
    // earlier alarm, so each code holds at most one pending notification.
    PendingIntent alarmIntent = PendingIntent.getBroadcast(mainActivity, requestCode, intent,
        PendingIntent.FLAG_UPDATE_CURRENT);

    AlarmManager alarmManager = (AlarmManager)mainActivity.getSystemService(Activity.ALARM_SERVICE);
    if (alarmManager != null) {
      alarmManager.set(AlarmManager.RTC_WAKEUP, cal.getTimeInMillis(), alarmIntent);
    }

    Log.d(LOG_TAG, "Initiated alarm with code " + requestCode + ". Triggered after " + Integer.toString(timeDelaySeconds) + " seconds");
  }

  // Share //

  // Files in internal and external storage are shared through a FileProvider.

  public static void shareText(String subject, String body) {
    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("text/plain");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.putExtra(Intent.EXTRA_TEXT, body);

    Activity c = getUnityActivity();
    String titleText = "Share via";
    c.startActivity(Intent.createChooser(sendIntent,titleText));

    Log.d(LOG_TAG, "Share Text: { subject:" + subject + " body:" + body + " }");
  }

  public static void shareImage(String subject, String body, String filename) {

    Intent sendIntent = new Intent(Intent.ACTION_SEND);
    sendIntent.setType("image/*");
    sendIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
    sendIntent.putExtra(Intent.EXTRA_TEXT, body);

    Activity c = getUnityActivity();
    // FileProvider.getUriForFile only works for an authority declared as a provider, here the
    // package name plus ".fileprovider", and for a directory that provider exposes.
    String authority = c.getPackageName() + ".fileprovider";
    File lFile = new File(c.getFilesDir(), filename);
    // Fall back to the file in external storage when the file is not in internal storage
    Uri fileUri;
    if (lFile.exists())
        fileUri = FileProvider.getUriForFile(c, authority, lFile);
    else
        fileUri = FileProvider.getUriForFile(c, authority, new File(c.getExternalFilesDir(null), filename));

    Log.d(LOG_TAG, "Authority: " + authority);
    // These logs always describe the internal-storage file, even when the external fallback was
    // used for the URI.
    Log.d(LOG_TAG, "File: " + lFile.toString());
    Log.d(LOG_TAG, "URI: " + fileUri.toString());
    Log.d(LOG_TAG, "File exists? " + lFile.exists());

    sendIntent.putExtra(Intent.EXTRA_STREAM, fileUri);
    // Without this grant the app chosen in the chooser could not read the content URI.
    sendIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);

    String titleText = "Share via";
    c.startActivity(Intent.createChooser(sendIntent, titleText));

    Log.d(LOG_TAG, "Share Image: { uri:" + fileUri.toString() + " subject:" + subject + " body:" + body + " }");
  }

  public static String getInstallerPackageName() {
    Activity c = getUnityActivity();
    String curPackage = c.getPackageName();
    PackageManager pm = c.getPackageManager();
    // The result is null when the system has no installer recorded for this package.
    return pm.getInstallerPackageName(curPackage);
  }

  public static String getIMSI() {
    Activity c = getUnityActivity();
    TelephonyManager telephonyManager = (TelephonyManager)c.getSystemService(Activity.TELEPHONY_SERVICE);
    return telephonyManager.getSubscriberId();
  }

  public static int permReadExtStorageGranted() {
    return permGranted(READ_EXTERNAL_STORAGE);
  }

  public static int permWriteExtStorageGranted() {
    return permGranted(WRITE_EXTERNAL_STORAGE);
  }

  public static int permGetAccountsGranted() {
    return permGranted(GET_ACCOUNTS);
  }

  public static int permReadPhoneStateGranted() {
    return permGranted(READ_PHONE_STATE);
  }

  public static void permReadExtStorageRequest() {
    permRequest(READ_EXTERNAL_STORAGE);
  }

  public static void permWriteExtStorageRequest() {
    permRequest(WRITE_EXTERNAL_STORAGE);
  }

  public static void permGetAccountsRequest() {
    permRequest(GET_ACCOUNTS);
  }

  public static void permReadPhoneStateRequest() {
    permRequest(READ_PHONE_STATE);
  }

  /**
   * The permGranted and permRequest wrappers above pass their permission straight through to these
   * two helpers.
   */
  private static int permGranted(String permToCheck) {
    return (ContextCompat.checkSelfPermission(getUnityActivity(), permToCheck) == PackageManager.PERMISSION_GRANTED) ? 1 : 0;
  }

  private static void permRequest(String permToRequest) {
    Activity c = getUnityActivity();
    // Every permission request uses code 0, so a result callback cannot tell the permissions apart
    // by code.
    int reqCode = 0;

    int permStatus = permGranted(permToRequest);
    // A request is only shown when the permission is not already granted.
    if (permStatus == 0)
      ActivityCompat.requestPermissions(c, new String[] { permToRequest }, reqCode);
  }

  public static boolean IsPackageInstalled(String packageName) {
    Activity mainActivity = getUnityActivity();

    PackageManager pm = mainActivity.getPackageManager();
    try {
      // Not finding the package throws NameNotFoundException, which is swallowed so the method
      // falls through to false.
      pm.getPackageInfo(packageName, PackageManager.GET_META_DATA);
      return true;
    } catch (PackageManager.NameNotFoundException ex) {
    }

    return false;
  }

}
