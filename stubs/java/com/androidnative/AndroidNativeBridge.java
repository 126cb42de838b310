/*
 * Stand-in for com.androidnative.AndroidNativeBridge (a Unity plugin's activity): a plain Activity.
 */
package com.androidnative;

import android.app.Activity;

public class AndroidNativeBridge extends Activity {
}
