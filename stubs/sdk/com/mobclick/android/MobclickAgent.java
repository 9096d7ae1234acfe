/*
 * Stand-in for the MobclickAgent analytics SDK, which no package registry serves: it only keeps the calls
 * the app makes so that the app compiles and runs; it records and sends nothing.
 */
package com.mobclick.android;

import android.content.Context;

public class MobclickAgent {

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
