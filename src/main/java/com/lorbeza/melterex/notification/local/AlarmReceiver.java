/*
 * Handles a fired local-notification alarm. It reads the notification fields from the intent
 * extras, posts a system notification if the user's settings allow it, and then updates the
 * persisted backup. A one-shot alarm is removed from the backup, while a repeating one is saved
 * again with its next fire time. The receiving Context is kept in a field so showNotification can
 * reach resources and system services.
 */
package com.lorbeza.melterex.notification.local;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;

public class AlarmReceiver extends BroadcastReceiver {

	/**
	 * Extra keys the scheduling side must use when putting alarm data into the intent; onReceive
	 * reads each one back by these names.
	 */
	public static final String TICKER_TEXT = "ALARM_TICKER";
	public static final String TITLE = "ALARM_TITLE";
	public static final String SUBTITLE = "ALARM_SUBTITLE";
	public static final String REPEAT_INTERVAL = "ALARM_REPEAT_INTERVAL";
	public static final String FIRE_TIME = "ALARM_FIRE_TIME";
	public static final String	ALARM_ID = "ALARM_ID";
	public static final String	SOUND_ENABLED = "ALARM_SOUND_ENABLED";
	public static final String	SOUND_NAME = "ALARM_SOUND_NAME";

	private Context m_context;

	@Override
	public void onReceive(Context context, Intent intent) {

		m_context = context;

		Bundle extras = intent.getExtras();

		 //Create notification information
        NotificationData notif = new NotificationData();
        notif.ticker = extras.getString(TICKER_TEXT);
        notif.title = extras.getString(TITLE);
        notif.subTitle = extras.getString(SUBTITLE);
        // A missing long, int or boolean extra reads as 0 or false, and a missing string reads as
        // null.
        notif.repeatInterval = extras.getLong(REPEAT_INTERVAL);
        notif.fireTime = extras.getLong(FIRE_TIME);
        notif.alarmId = extras.getInt(ALARM_ID);
        notif.soundEnabled = extras.getBoolean(SOUND_ENABLED);
        notif.soundfileName = extras.getString(SOUND_NAME);

    	Application.trace("Notification alarm fired: %d", notif.alarmId);

		// The backup is updated after this call even when settings suppress the notification,
		// because showNotification only returns early and does not stop onReceive.
		showNotification(notif);

		if (!notif.isRepeating()) {
			//If the alarm isn't repeating, we must remove it from backup
			NotificationBackupManager.unpersistNotification(context, notif.alarmId);
		}
		else {
			//If the alarm is repeating, we just update the next fire time
			notif.updateFireTimeToNextRepeat();
			NotificationBackupManager.persistNotification(context, notif);
		}
	}

	private final void showNotification(NotificationData notification){

		if (!NotificationSettings.isNotificationEnabled(m_context)) { return ; }
		
		// Build notification
		NotificationManager notif_manager = (NotificationManager)m_context.getSystemService(Context.NOTIFICATION_SERVICE);

		// With a fixed id, each new alarm notification replaces one still showing instead of
		// stacking beside it.
		int notificationId = 1;
		// getIdentifier returns 0 for a missing resource. So the large icon falls back from
		// ic_notif to icon, and the status-bar icon falls back from ic_notif_bar to that small
		// icon.
		int smallIcon = m_context.getResources().getIdentifier("ic_notif", "drawable", m_context.getPackageName());
		if(smallIcon == 0)
		    smallIcon = m_context.getResources().getIdentifier("icon", "drawable", m_context.getPackageName());
		int barNotifIcon = m_context.getResources().getIdentifier("ic_notif_bar", "drawable", m_context.getPackageName());
		if(barNotifIcon == 0)
		    barNotifIcon = smallIcon;
		Bitmap icon = BitmapFactory.decodeResource(m_context.getResources(), smallIcon);

		Intent intentLaunch = new Intent(m_context, GameActivity.class);
		// Tapping the notification launches GameActivity, with request code 0 and no PendingIntent
		// flags.
		PendingIntent contentIntent = PendingIntent.getActivity(m_context, 0, intentLaunch, 0);

		NotificationCompat.Builder builder = new NotificationCompat.Builder(m_context)
		    .setLargeIcon(icon)
		    .setSmallIcon(barNotifIcon)
		    .setContentTitle(notification.title)
		    .setContentText(notification.subTitle)
		    .setWhen(System.currentTimeMillis())
		    .setContentIntent(contentIntent)
		    .setOnlyAlertOnce(true)
		    .setAutoCancel(true);

		// BigTextStyle is applied only from Jelly Bean onward, so a long subtitle can show in full
		// when expanded.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN){
			builder.setStyle(new NotificationCompat.BigTextStyle().bigText(notification.subTitle));
		}

		// Lights are always requested; sound and vibration bits are OR-ed in below. For example,
		// default sound plus vibration gives DEFAULT_LIGHTS | DEFAULT_SOUND | DEFAULT_VIBRATE.
		int defaultNotificationMode = Notification.DEFAULT_LIGHTS;

		if (notification.soundEnabled && NotificationSettings.isSoundEnabled(m_context))
		{
			// Sound needs both the alarm's own flag and the global setting. The name "default"
			// selects the system sound. Any other name is looked up as a raw resource and played
			// through an android.resource URI built from the package name and resource id.
			if (notification.soundfileName.equals("default"))
				defaultNotificationMode |= Notification.DEFAULT_SOUND;
			else{
				builder.setSound(Uri.parse("android.resource://" + m_context.getPackageName()+ "/" + m_context.getResources().getIdentifier(notification.soundfileName, "raw", m_context.getPackageName())));
			}
		}

		if (NotificationSettings.isVibrationEnabled(m_context))
			defaultNotificationMode |= Notification.DEFAULT_VIBRATE;

		builder.setDefaults(defaultNotificationMode);

		notif_manager.notify(notificationId, builder.build());
	}
}
