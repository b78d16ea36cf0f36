// Stand-in for the Unity engine's player, which is not rebuilt here: only the members this
// project's code calls. The running UnityPlayerActivity sets currentActivity; a message to the
// scene is written to Android's log under the tag "Unity".
package com.unity3d.player;

import android.app.Activity;
import android.util.Log;

public class UnityPlayer {
  public static Activity currentActivity;

  public static void UnitySendMessage(String object, String method, String message) {
    // This stub only writes a log line, unlike Unity, which calls the named method on the named
    // scene object.
    Log.i("Unity", object + " " + method + " " + message);
  }
}
