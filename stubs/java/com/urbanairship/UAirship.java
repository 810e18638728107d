// Stand-in for Urban Airship's UAirship (the push service's SDK, served by no registry): takeOff
// starts the push manager for the application. There is no push server to register with.
package com.urbanairship;

import android.app.Application;

import com.urbanairship.push.PushManager;

public class UAirship {

	public static void takeOff(Application application, AirshipConfigOptions options) {
		PushManager.init(application);
	}
}
