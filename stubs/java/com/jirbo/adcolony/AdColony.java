// Stand-in for the AdColony SDK, which no registry serves. Offline, the ad server's side is serveAd,
// called by a test or a run; elsewhere a request ends as a no-fill.
package com.jirbo.adcolony;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AdColony
{
    // Zone -> its V4VC reward, or null for a zone of plain videos.
    private static final Map<String, AdColonyV4VCReward> s_served = new HashMap<String, AdColonyV4VCReward>();
    private static final List<AdColonyAdAvailabilityListener> s_availabilityListeners = new ArrayList<AdColonyAdAvailabilityListener>();
    static final List<AdColonyV4VCListener> s_v4vcListeners = new ArrayList<AdColonyV4VCListener>();
    // The zones given to configure, null until then; the first one is the default zone.
    private static String[] s_zoneIds;
    private static boolean s_paused;

    /** The ad server's side: zoneId has a video; with a reward name it is a V4VC zone. */
    public static void serveAd(String zoneId, String rewardName, int rewardAmount, int viewsPerReward)
    {
        s_served.put(zoneId, rewardName == null ? null : new AdColonyV4VCReward(rewardName, rewardAmount, viewsPerReward));
    }

    /** Starts the SDK afresh; then reports the zones that have a video available. */
    public static void configure(Activity activity, String clientOptions, String appId, String... zoneIds)
    {
        final String[] configured = s_zoneIds = zoneIds.clone();
        s_availabilityListeners.clear();
        s_v4vcListeners.clear();
        new Handler(Looper.getMainLooper()).post(() ->
        {
            for (String zoneId : configured)
                if (s_served.containsKey(zoneId))
                    for (AdColonyAdAvailabilityListener listener : s_availabilityListeners)
                        listener.onAdColonyAdAvailabilityChange(true, zoneId);
        });
    }

    public static void addAdAvailabilityListener(AdColonyAdAvailabilityListener listener)
    {
        s_availabilityListeners.add(listener);
    }

    public static void addV4VCListener(AdColonyV4VCListener listener)
    {
        s_v4vcListeners.add(listener);
    }

    // The custom id goes with rewards to the game's server, which is not here.
    public static void setCustomID(String customId)
    {
    }

    public static void pause()
    {
        s_paused = true;
    }

    public static void resume(Activity activity)
    {
        s_paused = false;
    }

    /** The zone an ad for zoneId plays from: the default zone for null. */
    static String zoneOf(String zoneId)
    {
        return zoneId != null || s_zoneIds == null || s_zoneIds.length == 0 ? zoneId : s_zoneIds[0];
    }

    /** Whether configured zone zoneId has a video. */
    static boolean hasVideo(String zoneId)
    {
        return s_zoneIds != null && Arrays.asList(s_zoneIds).contains(zoneId) && s_served.containsKey(zoneId);
    }

    static AdColonyV4VCReward rewardOf(String zoneId)
    {
        return s_served.get(zoneId);
    }
}
