package com.lorbeza.melterex.notification.local;

import android.content.Context;

/**
 * The user's notification settings, kept in SharedPreferences. Each one is on unless it has been
 * set off.
 */
public class NotificationSettings {

	private static final String PREFERENCES_NAME = "NotificationSettings";

	public static boolean isNotificationEnabled(Context context) {
		return isEnabled(context, "notificationEnabled");
	}

	public static boolean isSoundEnabled(Context context) {
		return isEnabled(context, "soundEnabled");
	}

	public static boolean isVibrationEnabled(Context context) {
		return isEnabled(context, "vibrationEnabled");
	}

	private static boolean isEnabled(Context context, String key) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE).getBoolean(key, true);
	}
}
