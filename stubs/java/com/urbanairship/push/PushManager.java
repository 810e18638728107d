// Stand-in for Urban Airship's PushManager (the push service's SDK, served by no registry). Push
// on or off, tags and alias persist in SharedPreferences; the push id (APID) is made when push is
// first enabled, and each enabling delivers a registration intent to the app's intent receiver.
// No push arrives: there is no push server.
package com.urbanairship.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

public class PushManager {

	public static final String ACTION_NOTIFICATION_OPENED = "com.urbanairship.push.NOTIFICATION_OPENED";
	private static final String ACTION_REGISTRATION_FINISHED = "com.urbanairship.push.REGISTRATION_FINISHED";

	private static PushManager shared;

	private final Context context;
	private final PushPreferences preferences;
	private final SharedPreferences store;
	private Class<? extends BroadcastReceiver> intentReceiver;
	private CustomPushNotificationBuilder notificationBuilder;

	private PushManager(Context context) {
		this.context = context;
		preferences = new PushPreferences(context);
		store = preferences.store;
	}

	/** Called by UAirship.takeOff. */
	public static void init(Context context) {
		shared = new PushManager(context);
	}

	public static PushManager shared() {
		return shared;
	}

	public static void enablePush() {
		PushManager manager = shared();
		SharedPreferences.Editor editor = manager.store.edit().putBoolean(PushPreferences.PUSH_ENABLED, true);
		if (manager.getAPID() == null) {
			editor.putString("apid", UUID.randomUUID().toString());
		}
		editor.apply();
		if (manager.intentReceiver != null) {
			manager.context.sendBroadcast(new Intent(ACTION_REGISTRATION_FINISHED).setClass(manager.context, manager.intentReceiver));
		}
	}

	public static void disablePush() {
		shared().store.edit().putBoolean(PushPreferences.PUSH_ENABLED, false).apply();
	}

	public void setIntentReceiver(Class<? extends BroadcastReceiver> receiver) {
		intentReceiver = receiver;
	}

	public void setNotificationBuilder(CustomPushNotificationBuilder builder) {
		notificationBuilder = builder;
	}

	public String getAPID() {
		return store.getString("apid", null);
	}

	public Set<String> getTags() {
		return new HashSet<String>(store.getStringSet("tags", Collections.<String>emptySet()));
	}

	public void setTags(Set<String> tags) {
		store.edit().putStringSet("tags", new HashSet<String>(tags)).apply();
	}

	public void setAlias(String alias) {
		store.edit().putString("alias", alias).apply();
	}

	public PushPreferences getPreferences() {
		return preferences;
	}
}
