// Stand-in for the Tapjoy SDK, which no registry serves. It connects with a non-empty SDK key. Offline,
// the ad server's side is servePlacement, called by a test or a run; other placements have no content.
// Callbacks arrive on the main thread. Tapjoy's views open, and the user closes them at once.
package com.tapjoy;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashSet;
import java.util.Hashtable;
import java.util.Set;

public class Tapjoy
{
    static final int VIEW_OFFER_WALL = 0, VIEW_PLACEMENT_CONTENT = 1;

    static final Set<String> s_served = new HashSet<String>();
    static boolean s_connected;
    private static TJViewListener s_viewListener;
    // The activity between onActivityStart and onActivityStop.
    private static Activity s_activity;

    /** The ad server's side: placementName has content. */
    public static void servePlacement(String placementName)
    {
        s_served.add(placementName);
    }

    static void post(Runnable runnable)
    {
        new Handler(Looper.getMainLooper()).post(runnable);
    }

    /** There is no advertising id here, so the flags change nothing. */
    public static void connect(Context context, String sdkKey, Hashtable<String, Object> flags, final TJConnectListener listener)
    {
        final boolean connected = s_connected = sdkKey != null && !sdkKey.isEmpty();
        post(() ->
        {
            if (connected)
                listener.onConnectSuccess();
            else
                listener.onConnectFailure();
        });
    }

    public static void setTapjoyViewListener(TJViewListener listener)
    {
        s_viewListener = listener;
    }

    // The user's id and actions go to Tapjoy's server, which is not here.
    public static void setUserID(String userId)
    {
    }

    public static void actionComplete(String actionId)
    {
    }

    public static void onActivityStart(Activity activity)
    {
        s_activity = activity;
    }

    public static void onActivityStop(Activity activity)
    {
        s_activity = null;
    }

    /** Opens the offer wall once connected. */
    public static void showOffers()
    {
        if (s_connected)
            post(() -> openView(VIEW_OFFER_WALL));
    }

    static void openView(int viewType)
    {
        if (s_viewListener == null)
            return;
        s_viewListener.onViewWillOpen(viewType);
        s_viewListener.onViewDidOpen(viewType);
        s_viewListener.onViewWillClose(viewType);
        s_viewListener.onViewDidClose(viewType);
    }
}
