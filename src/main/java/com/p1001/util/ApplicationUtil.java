/*
 * Static helpers. They read the screen size from the display metrics and read or change
 * brightness, either for one window or in the system settings.
 */
package com.p1001.util;

import android.app.Activity;
import android.content.Context;
import android.provider.Settings;
import android.view.WindowManager;

/**
 * 屏幕尺寸与亮度
 */
public class ApplicationUtil {

	public static int getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static int getScreenHeight(Context context) {
		return context.getResources().getDisplayMetrics().heightPixels;
	}

	/**
	 * The system brightness, 0-255.
	 */
	public static int getScreenBrightness(Context context) {
		// Returns 255 when the setting is absent.
		return Settings.System.getInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, 255);
	}

	/**
	 * Brightness of this window only, 0-255.
	 */
	public static void setScreenBrightness(int brightness, Activity activity) {
		WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
		// Maps the 0-255 scale onto the window's 0.0-1.0 scale, so 128 becomes about 0.5.
		lp.screenBrightness = brightness / 255f;
		activity.getWindow().setAttributes(lp);
	}

	public static void saveScreenBrightness(int brightness, Context context) {
		// Changes the device-wide setting, unlike setScreenBrightness. Writing system settings
		// needs the WRITE_SETTINGS permission.
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS, brightness);
	}

	/**
	 * 1 is automatic brightness, 0 manual.
	 */
	public static void setScreenMode(int mode, Context context) {
		Settings.System.putInt(context.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS_MODE, mode);
	}
}
