// Stand-in for Urban Airship's AirshipConfigOptions (the push service's SDK, served by no
// registry): the app's push settings, read from assets/airshipconfig.properties.
package com.urbanairship;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class AirshipConfigOptions {

	public String developmentAppKey;
	public boolean inProduction;

	public static AirshipConfigOptions loadDefaultOptions(Context context) {
		Properties properties = new Properties();
		try (InputStream in = context.getAssets().open("airshipconfig.properties")) {
			properties.load(in);
		} catch (IOException e) {
			throw new IllegalStateException("airshipconfig.properties is not in the app's assets", e);
		}
		AirshipConfigOptions options = new AirshipConfigOptions();
		options.developmentAppKey = properties.getProperty("developmentAppKey");
		options.inProduction = Boolean.parseBoolean(properties.getProperty("inProduction"));
		return options;
	}
}
