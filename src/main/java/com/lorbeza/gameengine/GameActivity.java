/*
 * Hosts the game. onCreate builds a FrameLayout holding the SurfaceView, adds the DebugView over
 * it in debuggable builds, and starts the GameThread that the rest of the class feeds. Each
 * lifecycle step sets the thread's activity state before it is passed to the registered
 * IActivityStateListeners. Surface callbacks hand the thread the Surface or null. Touches, keys,
 * accelerometer readings, screen lock changes and a launch URL are forwarded as notify calls, and
 * activity results go to the callback registered for their request code.
 */
package com.lorbeza.gameengine;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * The game's activity: it runs the native game loop on a GameThread, draws it on a SurfaceView and
 * forwards the surface, its lifecycle and the user's input to the engine.
 */
public class GameActivity extends Activity implements SurfaceHolder.Callback, SensorEventListener
{
    static
    {
        // Loaded when the class is initialized, before any instance exists, so native methods are
        // bound before onCreate runs.
        System.loadLibrary("gameengine");
    }

    private GameThread m_gameThread;
    private SurfaceView m_surfaceView;
    /**
     * Null unless the build is debuggable; getDebugView returns it as is.
     */
    private DebugView m_debugView;
    private SensorManager m_sensorManager;
    private final List<IActivityStateListener> m_activityStateListeners = new ArrayList<IActivityStateListener>();
    /**
     * Holds one callback per request code; adding a code again replaces the earlier callback.
     */
    private final SparseArray<IActivityResultCallback> m_activityResultCallbacks = new SparseArray<IActivityResultCallback>();

    // The screen is locked when it turns off, and unlocked when the user is present again.
    private final BroadcastReceiver m_screenLockReceiver = new BroadcastReceiver()
    {
        @Override
        public void onReceive(Context context, Intent intent)
        {
            // Only the two registered actions arrive here: SCREEN_OFF locks, and the other one,
            // USER_PRESENT, unlocks.
            m_gameThread.setScreenLocked(Intent.ACTION_SCREEN_OFF.equals(intent.getAction()));
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        FrameLayout layout = new FrameLayout(this);
        m_surfaceView = new SurfaceView(this);
        m_surfaceView.getHolder().addCallback(this);
        layout.addView(m_surfaceView);
        if (Application.isDebug())
        {
            m_debugView = new DebugView(this);
            layout.addView(m_debugView);
        }
        setContentView(layout);

        // Created and started here, before onResume and the surface callbacks, which all call into
        // it.
        m_gameThread = new GameThread(this);
        m_gameThread.start();
        // The orientation is sent once at start; later changes arrive through
        // onConfigurationChanged.
        m_gameThread.setScreenOrientation(getResources().getConfiguration().orientation);

        IntentFilter screenFilter = new IntentFilter(Intent.ACTION_SCREEN_OFF);
        screenFilter.addAction(Intent.ACTION_USER_PRESENT);
        // Registered in code, so it lives only as long as this activity; onDestroy unregisters it.
        registerReceiver(m_screenLockReceiver, screenFilter);

        m_sensorManager = (SensorManager)getSystemService(Context.SENSOR_SERVICE);

        // A launch through a URL is forwarded to the game as text.
        if (getIntent().getData() != null)
        {
            m_gameThread.notifyUrlOpened(getIntent().getData().toString());
        }
    }

    public void addActivityStateListener(IActivityStateListener listener)
    {
        m_activityStateListeners.add(listener);
    }

    public void addActivityResultCallback(int requestCode, IActivityResultCallback callback)
    {
        m_activityResultCallbacks.put(requestCode, callback);
    }

    public DebugView getDebugView()
    {
        return m_debugView;
    }

    /**
     * Hiding and showing the SurfaceView makes the system give it a new surface.
     */
    public void pulseSurfaceViewVisibility()
    {
        m_surfaceView.setVisibility(View.GONE);
        m_surfaceView.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        for (IActivityStateListener listener : m_activityStateListeners)
            listener.onStart();
    }

    @Override
    protected void onRestart()
    {
        super.onRestart();
        for (IActivityStateListener listener : m_activityStateListeners)
            listener.onRestart();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        m_gameThread.setActivityState(GameThread.ACTIVITY_STATE_RUNNING);
        m_gameThread.activateSurfaceWatchdog();
        // The sensor is looked up on each resume; on a device without an accelerometer the game
        // simply gets no tilt events.
        Sensor accelerometer = m_sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
        if (accelerometer != null)
            m_sensorManager.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_GAME);
        for (IActivityStateListener listener : m_activityStateListeners)
            listener.onResume();
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        // Unregistered on every pause, so no readings arrive while the game is not in front;
        // onResume registers again.
        m_sensorManager.unregisterListener(this);
        m_gameThread.setActivityState(GameThread.ACTIVITY_STATE_PAUSED);
        for (IActivityStateListener listener : m_activityStateListeners)
            listener.onPause();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
        m_gameThread.setActivityState(GameThread.ACTIVITY_STATE_STOPPED);
        for (IActivityStateListener listener : m_activityStateListeners)
            listener.onStop();
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        // Unregistered before the thread quits, so no further lock change is sent to it.
        unregisterReceiver(m_screenLockReceiver);
        m_gameThread.quit();
        for (IActivityStateListener listener : m_activityStateListeners)
            listener.onDestroy();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        IActivityResultCallback callback = m_activityResultCallbacks.get(requestCode);
        // Request codes with no registered callback are ignored.
        if (callback != null)
            callback.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        m_gameThread.setScreenOrientation(newConfig.orientation);
    }

    /**
     * Sends the pointer that changed and, for every pointer down, its id and its x, y and pressure.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event)
    {
        int count = event.getPointerCount();
        int[] fingerIDs = new int[count];
        // Three floats per pointer, so pointer i sits at indices 3i to 3i+2. Example: two pointers
        // give fingerIDs of length 2 and params x0, y0, p0, x1, y1, p1.
        float[] touchParams = new float[count * 3];
        for (int i = 0; i < count; i++)
        {
            fingerIDs[i] = event.getPointerId(i);
            touchParams[i * 3] = event.getX(i);
            touchParams[i * 3 + 1] = event.getY(i);
            touchParams[i * 3 + 2] = event.getPressure(i);
        }
        // getActionMasked strips the pointer index from the action, and getActionIndex supplies
        // it. The changed pointer is sent by id, which matches fingerIDs, rather than by index.
        m_gameThread.notifyTouchEvent(event.getActionMasked(), event.getPointerId(event.getActionIndex()), fingerIDs, touchParams);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        m_gameThread.notifyKeyEvent(keyCode, true);
        // Returning true without calling super marks every key as handled by the game.
        return true;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        m_gameThread.notifyKeyEvent(keyCode, false);
        return true;
    }

    @Override
    public void onSensorChanged(SensorEvent event)
    {
        // The accelerometer's values are acceleration along x, y and z in m/s².
        m_gameThread.notifyAcceleratorEvent(event.values[0], event.values[1], event.values[2]);
    }

    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy)
    {
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder)
    {
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
    {
        // The system calls this at least once after surfaceCreated, which is why surfaceCreated
        // can stay empty; each later size or format change sends the surface again.
        m_gameThread.setRenderingSurface(holder.getSurface());
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder)
    {
        // Null tells the thread that no surface is available until the next surfaceChanged.
        m_gameThread.setRenderingSurface(null);
    }
}
