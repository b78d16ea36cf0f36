// Stand-in for the AppsFlyer attribution service's launcher activity, which no registry here
// serves: a plain Activity.
package com.appsflyer;

import android.app.Activity;

public class AppsFlyerOverrideActivity extends Activity {
}
