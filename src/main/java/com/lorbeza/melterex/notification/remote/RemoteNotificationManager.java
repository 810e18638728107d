/*
 * Wraps Urban Airship push messaging for the game. The static initialize call stores the
 * application context, starts Airship with its default options, routes push intents to
 * RemoteNotificationReceiver and installs a custom notification layout. Instances then forward
 * tag, alias and preference changes to the shared PushManager, and cancel posted notifications.
 * initialize has to run before any instance method, since they depend on the Airship singleton and
 * the stored context.
 */
package com.lorbeza.melterex.notification.remote;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;

import com.melterex.android.R;
import com.urbanairship.AirshipConfigOptions;
import com.urbanairship.UAirship;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class RemoteNotificationManager {

	/**
	 * Given to the notification builder as its constant id, so incoming pushes share one
	 * notification id.
	 */
	public static final  int NOTIFICATION_ID = 1;
	private static Context s_context;
	private static final String s_baseMetaDataName = "com.lorbeza.melterex.notification.remote.";

	public static void initialize(Application application) {
		// Rejected early because the context is stored and used for every later resource and
		// system-service lookup.
		if (application == null) {
			throw new NullPointerException();
		}

		s_context = application;

		com.lorbeza.gameengine.Application.trace("Initializing push service");

		// Loads the Airship configuration bundled with the application; its production flag and
		// development key are traced after takeOff.
		AirshipConfigOptions options = AirshipConfigOptions.loadDefaultOptions(application);

		UAirship.takeOff(application, options);

		com.lorbeza.gameengine.Application.trace("UrbanAirship inProduction: " + options.inProduction);
		com.lorbeza.gameengine.Application.trace("UrbanAirship developmentAppKey: " + options.developmentAppKey);

		PushManager.shared().setIntentReceiver(RemoteNotificationReceiver.class);

		CustomPushNotificationBuilder notificationLayout = new CustomPushNotificationBuilder();
		notificationLayout.layout = R.layout.notification_remote;
		// Same fallback as for local notifications: getIdentifier gives 0 for a missing drawable.
		// So ic_notif falls back to icon, and the status-bar icon ic_notif_bar falls back to the
		// layout icon.
		notificationLayout.layoutIconDrawableId = s_context.getResources().getIdentifier("ic_notif", "drawable", s_context.getPackageName());
		if(notificationLayout.layoutIconDrawableId == 0)
			notificationLayout.layoutIconDrawableId = s_context.getResources().getIdentifier("icon", "drawable", s_context.getPackageName());
		notificationLayout.statusBarIconDrawableId = s_context.getResources().getIdentifier("ic_notif_bar", "drawable", s_context.getPackageName());
		if(notificationLayout.statusBarIconDrawableId == 0)
	        notificationLayout.statusBarIconDrawableId = notificationLayout.layoutIconDrawableId;
		// Ids of the views inside notification_remote that receive the icon, subject and message.
		notificationLayout.layoutIconId = R.id.icon;
		notificationLayout.layoutSubjectId = R.id.subject;
		notificationLayout.layoutMessageId = R.id.message;
		notificationLayout.constantNotificationId = NOTIFICATION_ID;

		PushManager.shared().setNotificationBuilder(notificationLayout);
	}

	public RemoteNotificationManager() {

		com.lorbeza.gameengine.Application.trace("RemoteNotificationManager.<ctor>()");
	}

	//Tag management
	//*****************************************************************************
	public final void setTags(final String []tags){
		com.lorbeza.gameengine.Application.trace("Set tags for Urban Airship: " + Arrays.toString(tags));

		// Replaces the whole tag set and always adds "Google". For example, {"fr","vip"} is stored
		// as {"fr","vip","Google"}, and duplicate input tags collapse in the set.
		Set<String> uaTags = new HashSet<String>(Arrays.asList(tags));
		uaTags.add("Google");

		PushManager.shared().setTags(uaTags);
	}

	public final void addTags(final String []tags){
		com.lorbeza.gameengine.Application.trace("Add tags for Urban Airship: " + Arrays.toString(tags));

		// Adds to whatever getTags returns and writes that set back, so tags already present,
		// including "Google" from setTags, are kept.
		final Set<String> oldTags = PushManager.shared().getTags();
		oldTags.addAll(Arrays.asList(tags));
		PushManager.shared().setTags(oldTags);
	}

	public final void registerDeviceToServer(final String identifier){
		com.lorbeza.gameengine.Application.trace("Register device to server with alias %s", identifier);

		// The alias lets the server address this device by the given identifier.
		PushManager.shared().setAlias(identifier);
	}

	//******************************************************************************
	//Preferences

	public final void setPushEnabled(final boolean isEnabled){
		// The APID is traced only after enabling, when it is read from the shared PushManager.
		if(isEnabled){
			PushManager.enablePush();
			com.lorbeza.gameengine.Application.trace("Urban Airship enabled. App APID: " + PushManager.shared().getAPID());
		}else{
			com.lorbeza.gameengine.Application.trace("Urban Airship disabled.");
			PushManager.disablePush();
		}
	}

	public final boolean getPushEnabled(){
		// Read from Airship's stored preferences, not from any state held in this class.
		return PushManager.shared().getPreferences().isPushEnabled();
	}

	public final void setSoundEnabled(final boolean isEnabled){
		// Stored in Airship's preferences, separate from the NotificationSettings that
		// AlarmReceiver checks for local alarms.
		PushManager.shared().getPreferences().setSoundEnabled(isEnabled);
	}

	public final void setVibrationEnabled(final boolean isEnabled){
		PushManager.shared().getPreferences().setVibrateEnabled(isEnabled);
	}

	//******************************************************************************
	//Misc

	public final void cancelAllNotifications(){
		com.lorbeza.gameengine.Application.trace("Cancel all notifications");
		// cancelAll clears every notification this app has posted, including local alarm
		// notifications, not only pushes.
		getNotificationManager().cancelAll();
	}

	private final NotificationManager getNotificationManager(){
		// Uses the context stored by initialize, so this fails if initialize has not run.
		return (NotificationManager) s_context.getSystemService(Context.NOTIFICATION_SERVICE);
	}
}
