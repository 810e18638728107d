// Stand-in for the Chartboost SDK, which no registry serves. Offline, the ad server's side is serveAd,
// called by a test or a run; elsewhere no ad is found. The delegate hears of it on the main thread. A
// shown interstitial is a dialog that stays until it is clicked or the back button closes it.
package com.chartboost.sdk;

import android.app.Activity;
import android.app.Dialog;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

import com.chartboost.sdk.Model.CBError.CBImpressionError;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

public class Chartboost
{
    // Location -> the app that its ads advertise.
    private static final Map<String, String> s_served = new HashMap<String, String>();
    private static final Set<String> s_cachedInterstitials = new HashSet<String>();
    private static ChartboostDelegate s_delegate = new ChartboostDelegate();
    // Null until a session starts.
    private static Activity s_activity;
    private static Dialog s_shownInterstitial;
    // The activity's last lifecycle step.
    private static String s_activityState;

    /** The ad server's side: location has ads (interstitial and in-play) for appName. */
    public static void serveAd(String location, String appName)
    {
        s_served.put(location, appName);
    }

    public static void startWithAppId(Activity activity, String appId, String appSignature)
    {
        s_activity = activity;
    }

    public static void setDelegate(ChartboostDelegate delegate)
    {
        s_delegate = delegate;
    }

    // The stand-in has no video to prefetch, and caches only when asked.
    public static void setShouldPrefetchVideoContent(boolean shouldPrefetch)
    {
    }

    public static void setAutoCacheAds(boolean autoCache)
    {
    }

    /**
     * Loads location's ad: hands loaded its app name and tells the delegate, or tells it why there is
     * none. Public only as the link to CBInPlay, in another package.
     */
    public static void load(String location, boolean inPlay, Consumer<String> loaded)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (!inPlay && !s_delegate.shouldRequestInterstitial(location))
                return;
            CBImpressionError error = s_activity == null ? CBImpressionError.SESSION_NOT_STARTED
                    : s_served.containsKey(location) ? null : CBImpressionError.NO_AD_FOUND;
            if (error == null)
                loaded.accept(s_served.get(location));
            if (inPlay && error == null)
                s_delegate.didCacheInPlay(location);
            else if (inPlay)
                s_delegate.didFailToLoadInPlay(location, error);
            else if (error == null)
                s_delegate.didCacheInterstitial(location);
            else
                s_delegate.didFailToLoadInterstitial(location, error);
        });
    }

    public static void cacheInterstitial(String location)
    {
        load(location, false, appName -> s_cachedInterstitials.add(location));
    }

    public static boolean hasInterstitial(String location)
    {
        return s_cachedInterstitials.contains(location);
    }

    /** Shows, and uses up, the interstitial cached for location; without one, nothing shows. */
    public static void showInterstitial(String location)
    {
        new Handler(Looper.getMainLooper()).post(() ->
        {
            if (!s_delegate.shouldDisplayInterstitial(location) || !s_cachedInterstitials.remove(location))
                return;
            Dialog dialog = new Dialog(s_activity);
            TextView ad = new TextView(s_activity);
            ad.setText(s_served.get(location));
            ad.setOnClickListener(view ->
            {
                dialog.dismiss();
                closed(location, true);
            });
            dialog.setContentView(ad);
            dialog.setOnCancelListener(cancelled -> closed(location, false));
            dialog.show();
            s_shownInterstitial = dialog;
        });
    }

    private static void closed(String location, boolean clicked)
    {
        s_shownInterstitial = null;
        if (clicked)
            s_delegate.didClickInterstitial(location);
        else
            s_delegate.didCloseInterstitial(location);
        s_delegate.didDismissInterstitial(location);
    }

    /** Closes the shown interstitial, as its close button would; false when none is shown. */
    public static boolean onBackPressed()
    {
        if (s_shownInterstitial == null)
            return false;
        s_shownInterstitial.cancel();
        return true;
    }

    public static void onCreate(Activity activity)
    {
        s_activityState = "onCreate";
    }

    public static void onStart(Activity activity)
    {
        s_activityState = "onStart";
    }

    public static void onResume(Activity activity)
    {
        s_activityState = "onResume";
    }

    public static void onPause(Activity activity)
    {
        s_activityState = "onPause";
    }

    public static void onStop(Activity activity)
    {
        s_activityState = "onStop";
    }

    public static void onDestroy(Activity activity)
    {
        s_activityState = "onDestroy";
    }
}
