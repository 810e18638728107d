/*
 * Checks local alarm notifications and Urban Airship push notifications in the Robolectric
 * application, reading posted notifications from the shadow NotificationManager and settings from
 * SharedPreferences. fire broadcasts an alarm intent for alarm 5, with fire time 1000, to
 * AlarmReceiver and returns the notification posted under id 1. "NotificationSettings" switches
 * notifications, sound and vibration, and "NotificationBackup" holds persisted alarms keyed by
 * alarm id. Push tests go through RemoteNotificationManager and read PushManager's shared state
 * and its "com.urbanairship.push" preferences.
 */
package com.lorbeza.melterex.notification;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.melterex.notification.local.AlarmReceiver;
import com.lorbeza.melterex.notification.local.NotificationBackupManager;
import com.lorbeza.melterex.notification.local.NotificationData;
import com.lorbeza.melterex.notification.remote.RemoteNotificationManager;
import com.lorbeza.melterex.notification.remote.RemoteNotificationReceiver;
import com.melterex.android.R;
import com.urbanairship.push.CustomPushNotificationBuilder;
import com.urbanairship.push.PushManager;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.util.ReflectionHelpers;

import java.util.TreeMap;
import java.util.TreeSet;

/** Local and push notifications; GameEngineApplication.onCreate has already initialized push. */
@RunWith(RobolectricTestRunner.class)
public class NotificationTest
{
    private final Application m_app = RuntimeEnvironment.getApplication();
    private final ShadowNotificationManager m_shown = shadowOf((NotificationManager) m_app.getSystemService(Context.NOTIFICATION_SERVICE));
    /**
     * JUnit builds a new test object for each test method, so each test gets its own manager.
     */
    private final RemoteNotificationManager m_push = new RemoteNotificationManager();

    private void deliver(Intent intent)
    {
        m_app.sendBroadcast(intent);
        // Drains the looper so the receiver's work has run before the test reads its effects.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private Notification fire(long repeatInterval, boolean sound, String soundName)
    {
        deliver(new Intent(m_app, AlarmReceiver.class).putExtra(AlarmReceiver.TITLE, "Energy full")
                .putExtra(AlarmReceiver.SUBTITLE, "Play now").putExtra(AlarmReceiver.ALARM_ID, 5)
                .putExtra(AlarmReceiver.FIRE_TIME, 1000L).putExtra(AlarmReceiver.REPEAT_INTERVAL, repeatInterval)
                .putExtra(AlarmReceiver.SOUND_ENABLED, sound).putExtra(AlarmReceiver.SOUND_NAME, soundName));
        // The notification is read under id 1 even though the alarm id is 5; this returns null
        // when nothing was posted, which the disabled-notifications test relies on.
        return m_shown.getNotification(1);
    }

    private SharedPreferences prefs(String name)
    {
        return m_app.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    @Test
    public void oneShotAlarmShowsTheGameNotificationAndDropsItsBackup()
    {
        NotificationData stored = new NotificationData();
        stored.alarmId = 5;
        // A backup stored under alarm id 5, which the one-shot alarm removes once it fires.
        NotificationBackupManager.persistNotification(m_app, stored);

        Notification notification = fire(0, true, "default");
        assertEquals("Energy full", shadowOf(notification).getContentTitle());
        assertEquals("Play now", shadowOf(notification).getContentText());
        assertEquals(GameActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        // With default settings, the lights, sound and vibration defaults are all set.
        assertEquals(Notification.DEFAULT_LIGHTS | Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE, notification.defaults);
        assertFalse(prefs("NotificationBackup").contains("5"));

        // Push's cancelAllNotifications clears the local one too.
        m_push.cancelAllNotifications();
        // A size of 0 means no notification is left posted.
        assertEquals(0, m_shown.size());
    }

    @Test
    public void soundAndVibrationFollowTheSettingsAndTheAlarm()
    {
        // With vibration off and a named sound, the defaults keep only lights, and the sound
        // becomes the raw resource "chime" as an android.resource URI.
        prefs("NotificationSettings").edit().putBoolean("vibrationEnabled", false).apply();
        Notification notification = fire(0, true, "chime");
        assertEquals(Notification.DEFAULT_LIGHTS, notification.defaults);
        int chime = m_app.getResources().getIdentifier("chime", "raw", m_app.getPackageName());
        assertEquals("android.resource://com.melterex.android/" + chime, notification.sound.toString());
        // With the alarm's sound turned off, no sound URI is set.
        assertNull(fire(0, false, "chime").sound);

        prefs("NotificationSettings").edit().putBoolean("soundEnabled", false).apply();
        // With sound turned off in settings, even the "default" sound leaves only the lights
        // default.
        assertEquals(Notification.DEFAULT_LIGHTS, fire(0, true, "default").defaults);
    }

    @Test
    public void disabledNotificationsShowNothingButRepeatingAlarmMovesOn() throws Exception
    {
        prefs("NotificationSettings").edit().putBoolean("notificationEnabled", false).apply();
        // Disabled notifications post nothing, yet the repeating alarm's backup still moves on by
        // one interval: 1000 + 60000 = 61000.
        assertNull(fire(60000, true, "default"));
        assertEquals(61000, new JSONObject(prefs("NotificationBackup").getString("5", null)).getLong(AlarmReceiver.FIRE_TIME));
    }

    @Test
    public void pushBuilderUsesTheCustomLayoutAndItsViews()
    {
        // The builder GameEngineApplication installed on the shared PushManager is read by
        // reflection.
        CustomPushNotificationBuilder builder = ReflectionHelpers.getField(PushManager.shared(), "notificationBuilder");
        assertEquals(R.layout.notification_remote, builder.layout);
        View layout = LayoutInflater.from(m_app).inflate(builder.layout, null);
        // Each id the builder names must resolve to a view of the expected type in its layout.
        assertTrue(layout.findViewById(builder.layoutIconId) instanceof ImageView);
        assertTrue(layout.findViewById(builder.layoutSubjectId) instanceof TextView);
        assertTrue(layout.findViewById(builder.layoutMessageId) instanceof TextView);
        assertEquals(m_app.getResources().getIdentifier("icon", "drawable", m_app.getPackageName()), builder.statusBarIconDrawableId);
    }

    @Test
    public void tagsAliasAndPreferencesReachThePushService()
    {
        // Alias, sound and vibration settings land in the push library's preferences; the TreeMap
        // sorts the keys so the string compares the same way every time.
        m_push.registerDeviceToServer("player-42");
        m_push.setSoundEnabled(false);
        m_push.setVibrationEnabled(true);
        assertEquals("{alias=player-42, soundEnabled=false, vibrateEnabled=true}", new TreeMap<String, Object>(prefs("com.urbanairship.push").getAll()).toString());
        m_push.setTags(new String[] {"level5", "vip"});
        m_push.addTags(new String[] {"paid"});
        // A "Google" tag stays alongside the game's tags; addTags adds to them, while setTags
        // replaces them.
        assertEquals("[Google, level5, paid, vip]", new TreeSet<String>(PushManager.shared().getTags()).toString());
        m_push.setTags(new String[] {"level6"});
        assertEquals("[Google, level6]", new TreeSet<String>(PushManager.shared().getTags()).toString());

        m_push.setPushEnabled(true);
        assertTrue(m_push.getPushEnabled());
        m_push.setPushEnabled(false);
        assertFalse(m_push.getPushEnabled());
    }

    @Test
    public void onlyAnOpenedPushBringsTheGameToTheFront()
    {
        // A received push starts nothing; an opened push starts GameActivity with
        // FLAG_ACTIVITY_NEW_TASK, which starting an activity from the application context
        // requires.
        deliver(new Intent("com.urbanairship.push.PUSH_RECEIVED").setClass(m_app, RemoteNotificationReceiver.class));
        assertNull(shadowOf(m_app).getNextStartedActivity());

        deliver(new Intent(PushManager.ACTION_NOTIFICATION_OPENED).setClass(m_app, RemoteNotificationReceiver.class));
        Intent started = shadowOf(m_app).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), started.getComponent().getClassName());
        assertTrue((started.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
    }
}
