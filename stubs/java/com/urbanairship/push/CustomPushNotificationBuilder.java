// Stand-in for Urban Airship's CustomPushNotificationBuilder (the push service's SDK, served by no
// registry): the custom layout, its view ids and icons, and the notification id that pushes use.
package com.urbanairship.push;

public class CustomPushNotificationBuilder {

	public int layout;
	public int layoutIconDrawableId;
	public int statusBarIconDrawableId;
	public int layoutIconId;
	public int layoutSubjectId;
	public int layoutMessageId;
	public int constantNotificationId;
}
