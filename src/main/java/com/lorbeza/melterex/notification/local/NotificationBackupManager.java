/*
 * Stores a scheduled alarm as one JSON string in the NotificationBackup preferences, keyed by its
 * alarm id. unpersistNotification removes it by the same key. persistNotification maps each
 * NotificationData field to the matching AlarmReceiver key, and saving the same id again
 * overwrites the earlier copy.
 */
package com.lorbeza.melterex.notification.local;

import android.content.Context;
import android.content.SharedPreferences;

import org.json.JSONObject;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps a copy of each scheduled alarm in SharedPreferences, stored under its id with the same
 * keys as the alarm's extras.
 */
public class NotificationBackupManager {

	private static final String PREFERENCES_NAME = "NotificationBackup";

	public static void persistNotification(Context context, NotificationData notification) {
		Map<String, Object> alarm = new HashMap<String, Object>();
		alarm.put(AlarmReceiver.TICKER_TEXT, notification.ticker);
		alarm.put(AlarmReceiver.TITLE, notification.title);
		alarm.put(AlarmReceiver.SUBTITLE, notification.subTitle);
		alarm.put(AlarmReceiver.REPEAT_INTERVAL, notification.repeatInterval);
		alarm.put(AlarmReceiver.FIRE_TIME, notification.fireTime);
		alarm.put(AlarmReceiver.ALARM_ID, notification.alarmId);
		alarm.put(AlarmReceiver.SOUND_ENABLED, notification.soundEnabled);
		alarm.put(AlarmReceiver.SOUND_NAME, notification.soundfileName);
		// The key is the id as decimal text, e.g. 42 becomes "42", built the same way on removal.
		// apply writes asynchronously.
		getPreferences(context).edit().putString(String.valueOf(notification.alarmId), new JSONObject(alarm).toString()).apply();
	}

	public static void unpersistNotification(Context context, int alarmId) {
		getPreferences(context).edit().remove(String.valueOf(alarmId)).apply();
	}

	private static SharedPreferences getPreferences(Context context) {
		return context.getSharedPreferences(PREFERENCES_NAME, Context.MODE_PRIVATE);
	}
}
