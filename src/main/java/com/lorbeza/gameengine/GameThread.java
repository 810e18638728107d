/*
 * Connects an Android game activity to a native engine whose loop is this thread's body, since run
 * is native. Callers start the thread, then pass it rendering-surface, orientation, input, lock
 * and activity-state changes through the native methods. The private methods send work back to the
 * activity: finishing it, pulsing surface visibility on the UI thread, or feeding stats and graphs
 * to its debug view. start blocks until m_nativePtr is nonzero, so callers see it set once start
 * returns.
 */
package com.lorbeza.gameengine;

import android.content.res.AssetManager;
import android.view.Surface;

class GameThread extends Thread
{
    /**
     * Values for setActivityState, ordered from stopped (0) to running (2).
     */
    public final static int ACTIVITY_STATE_STOPPED = 0;
    public final static int ACTIVITY_STATE_PAUSED  = 1;
    public final static int ACTIVITY_STATE_RUNNING = 2;
    
    public GameThread(GameActivity activity)
    {
        m_activity = activity;
        m_loader = activity.getClassLoader();
        // The redraw runnable is built only when Application.isDebug() is true; otherwise the
        // field stays null.
        if (Application.isDebug())
        {
            m_runnableRedrawDebugGraph = new Runnable()
            {
                public void run()
                {
                    // Invalidating makes the debug view redraw with the stats and graphs added
                    // through the update methods below.
                    m_activity.getDebugView().invalidate();
                }
            };
        }
    }

    @Override
    public synchronized void start()
    {
        super.start();
        // Sleep until the native thread initializes the native ptr
        while (m_nativePtr == 0)
        {
            // An interrupt is swallowed and the wait goes on, so start does not return before the
            // pointer is set.
            try
            {
                Thread.sleep(32);
            }
            catch (InterruptedException e)
            {
            }
        }
    }

    /**
     * isSD picks the app-specific external storage directories instead of the internal ones,
     * while external storage is available. The file manager then gets the asset manager and both
     * absolute paths.
     */
    private void initializeFileManager(boolean isSD)
    {
        m_assetMgr = m_activity.getAssets();
        String dataPath;
        String cachePath;
        if (isSD && m_activity.getExternalFilesDir(null) != null && m_activity.getExternalCacheDir() != null)
        {
            dataPath  = m_activity.getExternalFilesDir(null).getAbsolutePath();
            cachePath = m_activity.getExternalCacheDir().getAbsolutePath();
        }
        else
        {
            dataPath  = m_activity.getFilesDir().getAbsolutePath();
            cachePath = m_activity.getCacheDir().getAbsolutePath();
        }
        // The static native call receives the asset manager and whichever pair of absolute paths
        // was chosen above.
        initializeFileManagerInternal(m_assetMgr, dataPath, cachePath);
    }

    private void surfaceWatchdogCallback()
    {
        // The visibility pulse is posted to the UI thread because view changes must run there.
        Application.runInUiThread(new Runnable()
		{
			public void run()
			{
				m_activity.pulseSurfaceViewVisibility();				
			}
		});
    }

    private boolean m_sentFinish;
    private void finishActivity()
    {
        // The flag makes repeated calls post finish only once; it is set right after posting, on
        // the calling thread.
        if (!m_sentFinish)
        {
            Application.runInUiThread(new Runnable()
            {
                public void run()
                {
                    m_activity.finish();
                }
            });
            m_sentFinish = true;
        }
    }

    private void updateCustomStatInt(String name, int value, int frame)
    {
        // Each stat carries the frame number it belongs to and goes to the debug view along with
        // its name.
        m_activity.getDebugView().addStatInt(name, value, frame);
    }

    private void updateCustomStatFloat(String name, float value, int frame)
    {
        m_activity.getDebugView().addStatFloat(name, value, frame);
    }

    private void updateCustomStatBoolean(String name, boolean value, int frame)
    {
        m_activity.getDebugView().addStatBoolean(name, value, frame);
    }

    private void updateCustomStatString(String name, String value, int frame)
    {
        m_activity.getDebugView().addStatString(name, value, frame);
    }

    private void updateGraph(float[] values, float max, int frame)
    {
        m_activity.getDebugView().addGraph(values, max, frame);
    }

    private void flushCustomStat()
    {
        m_activity.getDebugView().flushStat();
    }

    private void updateDebugView()
    {
        // Posting queues the redraw on the debug view's UI thread instead of drawing from this
        // thread.
        m_activity.getDebugView().post(m_runnableRedrawDebugGraph);
    }

    public Runnable getRunnableRedrawDebugGraph()
    {
        return m_runnableRedrawDebugGraph;
    }

    /**
     * Zero until the native side stores it; start polls this field.
     */
    private volatile long m_nativePtr;
    private AssetManager m_assetMgr;
    private Runnable m_runnableRedrawDebugGraph;
    private GameActivity m_activity;
    private ClassLoader m_loader;

    public native void setScreenOrientation(int mode);
    public native void setRenderingSurface(Surface surface);
    public native void setActivityState(int state);
    public native void setScreenLocked(boolean locked);
    public native void notifyAcceleratorEvent(float x, float y, float z);
    public native void notifyTouchEvent(int action, int pointerID, int[] fingerIDs, float[] touchParams);
    public native void notifyKeyEvent(int keyCode, boolean keyDown);
    public native void quit();
    @Override
    public native void run();
    public native void activateSurfaceWatchdog();
    public native void setShowGroup(int group);
    public native void queue(Runnable runnable, boolean external);
	public native void notifyUrlOpened(String sUrl);

    private static native void initializeFileManagerInternal(AssetManager amgr, String dataPath, String cachePath);
}
