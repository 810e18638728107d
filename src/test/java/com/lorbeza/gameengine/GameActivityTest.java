/*
 * Runs GameActivity under Robolectric and reads through EngineLog what it passed to the native
 * engine: lifecycle states, touch and key events, a launch URL, orientation, screen lock and
 * accelerometer values, debug stats that appear once flushed, and activity results routed by
 * request code. Calls that the engine makes into Java are imitated by invoking GameThread's
 * declared methods by reflection.
 */
package com.lorbeza.gameengine;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.net.Uri;
import android.content.pm.ApplicationInfo;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.lorbeza.EngineLog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.util.ReflectionHelpers;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GameActivityTest
{
    /** Calls a GameThread method as the engine does through JNI. */
    private static void engineCalls(GameThread thread, String method, Object... args) throws Exception
    {
        // Matches by name only, so every declared method with that name is invoked with the same
        // arguments, and a list of arguments that does not fit throws.
        for (Method m : GameThread.class.getDeclaredMethods())
            if (m.getName().equals(method))
            {
                // Lets the test call methods that are not public.
                m.setAccessible(true);
                m.invoke(thread, args);
            }
    }

    @Test
    public void runsTheGameThroughItsLifecycle() throws Exception
    {
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class).setup();
        GameActivity activity = controller.get();
        // A touch down at (10, 300) is expected as notifyTouchEvent(0, 0, [0], [10.0, 300.0,
        // 1.0]), with the coordinates as floats.
        activity.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 300, 0));
        // Back key down, expected as notifyKeyEvent(4, true).
        activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));

        GameThread thread = ReflectionHelpers.getField(activity, "m_gameThread");
        // finishActivity is called as the engine would call it; draining the looper then runs
        // anything it posted, after which the activity is finishing.
        engineCalls(thread, "finishActivity");
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
        shadowOf(Looper.getMainLooper()).idle();
        // A second finishActivity on an activity that is already finishing must leave the main
        // looper idle.
        engineCalls(thread, "finishActivity");
        assertTrue(shadowOf(Looper.getMainLooper()).isIdle());

        controller.pause().stop().destroy();
        List<String> log = EngineLog.lines();
        assertTrue(log.contains("native GameThread.initializeFileManagerInternal(AssetManager, "
                + activity.getFilesDir().getAbsolutePath() + ", " + activity.getCacheDir().getAbsolutePath() + ")"));
        // The codes must appear in the order 2, 1, 0, following resume, pause and stop.
        int running = log.indexOf("native GameThread.setActivityState(2)");
        int paused = log.indexOf("native GameThread.setActivityState(1)");
        int stopped = log.indexOf("native GameThread.setActivityState(0)");
        assertTrue(running >= 0 && running < paused && paused < stopped);
        assertTrue(log.contains("native GameThread.notifyTouchEvent(0, 0, [0], [10.0, 300.0, 1.0])"));
        assertTrue(log.contains("native GameThread.notifyKeyEvent(4, true)"));
        // quit is the last native call after destroy.
        assertEquals("native GameThread.quit()", EngineLog.last());
    }

    @Test
    public void forwardsUrlOrientationScreenLockAndAccelerometer()
    {
        // Robolectric's SensorManager reports an accelerometer only after one is added, so it is
        // added before the activity is built.
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowOf(sensors).addSensor(accelerometer);
        // The URI of this VIEW intent is expected unchanged in notifyUrlOpened.
        ActivityController<GameActivity> controller = Robolectric.buildActivity(GameActivity.class,
                new Intent(Intent.ACTION_VIEW, Uri.parse("game://open?level=3"))).setup();
        Configuration landscape = new Configuration(controller.get().getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        // Landscape is expected as setScreenOrientation(2).
        controller.configurationChange(landscape);
        // Screen off is expected as setScreenLocked(true), and USER_PRESENT as
        // setScreenLocked(false).
        controller.get().sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        shadowOf(Looper.getMainLooper()).idle();
        // Although sent while locked, the reading is still expected as notifyAcceleratorEvent(0.5,
        // -9.5, 1).
        shadowOf(sensors).sendSensorEventToListeners(SensorEventBuilder.newBuilder(accelerometer, new float[] {0.5f, -9.5f, 1})
                .setTimestamp(1).build());
        controller.get().sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        shadowOf(Looper.getMainLooper()).idle();

        List<String> log = EngineLog.lines();
        assertTrue(log.contains("native GameThread.notifyUrlOpened(game://open?level=3)"));
        assertEquals("native GameThread.setScreenLocked(false)", EngineLog.last());
        // subList(size - 4, size - 1) takes the three lines before the last one, which was checked
        // above as setScreenLocked(false).
        assertEquals(Arrays.asList("native GameThread.setScreenOrientation(2)", "native GameThread.setScreenLocked(true)",
                "native GameThread.notifyAcceleratorEvent(0.5, -9.5, 1)"), log.subList(log.size() - 4, log.size() - 1));
    }

    @Test
    public void debugViewShowsTheFlushedStatsAndGraph() throws Exception
    {
        // The debuggable flag is set on the shared application info before setup, so the activity
        // already sees it when it is created.
        RuntimeEnvironment.getApplication().getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        GameThread thread = ReflectionHelpers.getField(activity, "m_gameThread");
        // Stats and a three-point graph are pushed as the engine would push them, but not yet
        // flushed.
        engineCalls(thread, "updateCustomStatInt", "fps", 60, 1);
        engineCalls(thread, "updateCustomStatString", "scene", "menu", 1);
        engineCalls(thread, "updateGraph", new float[] {0, 5, 10}, 10f, 1);

        final List<String> drawn = new ArrayList<String>();
        // This Canvas records drawText and drawLine calls as strings instead of drawing, so the
        // test can compare what onDraw paints.
        Canvas canvas = new Canvas()
        {
            @Override
            public void drawText(String text, float x, float y, Paint paint)
            {
                drawn.add(text);
            }

            @Override
            public void drawLine(float x0, float y0, float x1, float y1, Paint paint)
            {
                drawn.add(x0 + "," + y0 + "-" + x1 + "," + y1);
            }
        };
        DebugView view = activity.getDebugView();
        // Sets the view to 100 wide and 300 high, which the graph coordinates below depend on.
        view.layout(0, 0, 100, 300);
        view.onDraw(canvas);
        // Before flushCustomStat nothing is drawn, so updates stay hidden until they are flushed.
        assertTrue(drawn.isEmpty());

        engineCalls(thread, "flushCustomStat");
        view.onDraw(canvas);
        // The points 0, 5 and 10 are drawn at x = 0, 50 and 100 and y = 300, 250 and 200: two
        // segments across the full width, rising from the bottom edge.
        assertEquals("[fps: 60, scene: menu, 0.0,300.0-50.0,250.0, 50.0,250.0-100.0,200.0]", drawn.toString());
    }

    @Test
    public void activityResultReachesOnlyItsCallback()
    {
        GameActivity activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        final List<String> results = new ArrayList<String>();
        activity.addActivityResultCallback(7, (requestCode, resultCode, data) -> results.add("7:" + requestCode + ":" + resultCode));
        activity.addActivityResultCallback(8, (requestCode, resultCode, data) -> results.add("8:" + requestCode));
        Intent intent = new Intent("com.example.PICK");
        activity.startActivityForResult(intent, 7);
        shadowOf(activity).receiveResult(intent, Activity.RESULT_OK, new Intent());
        // "7:7:-1" means callback 7 received request 7 with RESULT_OK (-1); callback 8 was never
        // called.
        assertEquals("[7:7:-1]", results.toString());
    }
}
