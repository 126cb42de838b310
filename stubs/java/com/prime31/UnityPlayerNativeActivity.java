/*
 * Stand-in for prime31's com.prime31.UnityPlayerNativeActivity (a Unity plugin's activity): a plain Activity.
 */
package com.prime31;

import android.app.Activity;

public class UnityPlayerNativeActivity extends Activity {
}
