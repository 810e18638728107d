package com.lorbeza.gameengine;

import android.content.pm.ApplicationInfo;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Base application of the engine: the trace log, the UI thread's handler and the debug flag.
 */
public class Application extends android.app.Application
{
    private static final String TAG = "GameEngine";
    private static Application s_instance;
    private static Handler s_handler;

    @Override
    public void onCreate()
    {
        super.onCreate();
        s_instance = this;
    }

    /**
     * Formats only when args are given, so text holding '%' can be traced as it is.
     */
    public static void trace(String format, Object... args)
    {
        Log.i(TAG, args.length == 0 ? format : String.format(format, args));
    }

    public static Handler getHandler()
    {
        if (s_handler == null)
        {
            s_handler = new Handler(Looper.getMainLooper());
        }
        return s_handler;
    }

    public static void runInUiThread(Runnable runnable)
    {
        getHandler().post(runnable);
    }

    public static boolean isDebug()
    {
        return (s_instance.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
    }
}
