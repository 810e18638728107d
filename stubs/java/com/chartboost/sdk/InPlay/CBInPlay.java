// Stand-in for the Chartboost SDK (see Chartboost): an in-play ad, an app's name and icon (a solid
// placeholder) that the game draws itself.
package com.chartboost.sdk.InPlay;

import android.graphics.Bitmap;
import android.graphics.Color;

import com.chartboost.sdk.Chartboost;

import java.util.HashMap;
import java.util.Map;

public class CBInPlay
{
    private static final Map<String, CBInPlay> s_cached = new HashMap<String, CBInPlay>();
    private final String m_appName;
    private final Bitmap m_appIcon = Bitmap.createBitmap(16, 16, Bitmap.Config.ARGB_8888);
    // What it would report to the ad server.
    private boolean m_shown;
    private boolean m_clicked;

    private CBInPlay(String appName)
    {
        m_appName = appName;
        m_appIcon.eraseColor(Color.rgb(40, 120, 220));
    }

    public static void cacheInPlay(final String location)
    {
        Chartboost.load(location, true, appName -> s_cached.put(location, new CBInPlay(appName)));
    }

    public static boolean hasInPlay(String location)
    {
        return s_cached.containsKey(location);
    }

    /** Uses up the ad cached for location; null when there is none. */
    public static CBInPlay getInPlay(String location)
    {
        return s_cached.remove(location);
    }

    public Bitmap getAppIcon()
    {
        return m_appIcon;
    }

    public String getAppName()
    {
        return m_appName;
    }

    public void show()
    {
        m_shown = true;
    }

    public void click()
    {
        m_clicked = true;
    }
}
