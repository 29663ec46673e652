package com.umeng.analytics;

import android.content.Context;

/**
 * Stand-in for the umeng analytics SDK (not rebuilt here): the calls the app makes, doing
 * nothing, as the real service does when it cannot be reached.
 */
public class MobclickAgent {

	public static void updateOnlineConfig(Context context) {
	}

	public static void onResume(Context context) {
	}

	public static void onPause(Context context) {
	}
}
