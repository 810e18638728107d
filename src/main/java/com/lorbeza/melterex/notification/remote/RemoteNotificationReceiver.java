package com.lorbeza.melterex.notification.remote;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.urbanairship.push.PushManager;

/**
 * Receives the push service's intents. Opening a push notification brings the game to the front;
 * the other intents are only traced.
 */
public class RemoteNotificationReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		Application.trace("Push intent received: %s", intent.getAction());

		if (PushManager.ACTION_NOTIFICATION_OPENED.equals(intent.getAction())) {
			// The receiver's context is not an activity, so the game is started in its own task;
			// an instance that is already running is moved to the front instead of a new one.
			Intent launch = new Intent(context, GameActivity.class);
			launch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
			context.startActivity(launch);
		}
	}
}
