package com.lorbeza.melterex.notification.local;

/**
 * One scheduled alarm, as AlarmReceiver reads it from the alarm's extras.
 */
public class NotificationData {

	public String ticker;
	public String title;
	public String subTitle;
	public long repeatInterval;
	public long fireTime;
	public int alarmId;
	public boolean soundEnabled;
	public String soundfileName;

	public final boolean isRepeating() {
		return repeatInterval > 0;
	}

	public final void updateFireTimeToNextRepeat() {
		fireTime += repeatInterval;
	}
}
