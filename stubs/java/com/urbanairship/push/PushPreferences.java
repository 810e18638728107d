// Stand-in for Urban Airship's PushPreferences (the push service's SDK, served by no registry):
// push on or off, sound and vibration, kept in the app's SharedPreferences with the push id, tags
// and alias that PushManager stores.
package com.urbanairship.push;

import android.content.Context;
import android.content.SharedPreferences;

public class PushPreferences {

	static final String PUSH_ENABLED = "pushEnabled";

	final SharedPreferences store;

	PushPreferences(Context context) {
		store = context.getSharedPreferences("com.urbanairship.push", Context.MODE_PRIVATE);
	}

	public boolean isPushEnabled() {
		return store.getBoolean(PUSH_ENABLED, false);
	}

	public void setSoundEnabled(boolean enabled) {
		store.edit().putBoolean("soundEnabled", enabled).apply();
	}

	public void setVibrateEnabled(boolean enabled) {
		store.edit().putBoolean("vibrateEnabled", enabled).apply();
	}
}
