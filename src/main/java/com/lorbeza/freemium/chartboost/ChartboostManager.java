/*
 * Drives the Chartboost SDK for a GameActivity, covering interstitial ads and in-play ads, and
 * passes the results to native methods. startSession sets up the SDK with this object as delegate
 * and turns off prefetching and automatic caching, so callers must cache a location before it can
 * be shown. Interstitials go cache, check, show; in-play ads go cache, then getInPlay, which
 * stores the ad in m_inPlayAd and sends its icon and name to native code, then showInPlay or
 * clickInPlay act on that stored ad. The delegate callbacks report cache results and closes, and
 * the lifecycle methods forward activity events to the SDK.
 */
package com.lorbeza.freemium.chartboost;

import android.graphics.Bitmap;

import com.chartboost.sdk.Chartboost;
import com.chartboost.sdk.ChartboostDelegate;
import com.chartboost.sdk.InPlay.CBInPlay;
import com.chartboost.sdk.Model.CBError;
import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.IActivityStateListener;

import java.io.ByteArrayOutputStream;

public class ChartboostManager extends ChartboostDelegate implements IActivityStateListener
{
    private GameActivity m_activity;

    CBInPlay m_inPlayAd;

    public ChartboostManager(GameActivity activity)
    {
        Application.trace("ChartBoostManager.<init>()");
        m_activity = activity;
        // Registering here lets the lifecycle methods at the end of the class forward later
        // activity events to Chartboost.
        m_activity.addActivityStateListener(this);
    }

    public void startSession(String appId, String appSignature)
    {
        Chartboost.startWithAppId(m_activity, appId, appSignature);
        Chartboost.setDelegate(this);
        Chartboost.setShouldPrefetchVideoContent(false);
        // With automatic caching off, nothing is available to show until cacheInterstitial or
        // cacheInPlay has been called for that location.
        Chartboost.setAutoCacheAds(false);
        // The create, resume and start hooks are called once here; after this, the listener
        // methods forward each later activity event.
        Chartboost.onCreate(m_activity);
        Chartboost.onResume(m_activity);
        Chartboost.onStart(m_activity);
    }

    public void cacheInterstitial(String location)
    {
        Chartboost.cacheInterstitial(location);
    }

    public boolean hasCachedInterstitial(String location)
    {
        return Chartboost.hasInterstitial(location);
    }

    public void showInterstitial(String location)
    {
        // When nothing is cached for the location the call does nothing and no native callback
        // fires.
        if(hasCachedInterstitial(location))
        {
            Chartboost.showInterstitial(location);
        }
    }

    public void closeInterstitial()
    {
        // This will tell chartboost that the back button has been
        // pressed and the interstitial can be dismissed (if visible)
        Chartboost.onBackPressed();
    }

    public void cacheInPlay(String location)
    {
        CBInPlay.cacheInPlay(location);
    }

    public boolean hasCachedInPlay(String location)
    {
        return CBInPlay.hasInPlay(location);
    }

    public void getInPlay(String location)
    {
        // Each call replaces the stored ad; a null result also clears it, which turns clickInPlay
        // and showInPlay into no-ops.
        m_inPlayAd = CBInPlay.getInPlay(location);
        if(m_inPlayAd != null)
        {
            ByteArrayOutputStream icon = new ByteArrayOutputStream();
            // The icon bitmap is encoded as PNG, a lossless format for which Android ignores the
            // quality value of 100.
            m_inPlayAd.getAppIcon().compress(Bitmap.CompressFormat.PNG, 100, icon);
            byte[] iconBytes = icon.toByteArray();
            onGetInPlay(iconBytes, m_inPlayAd.getAppName(), location);
        } else
        {
            onGetInPlayVoid();
        }
    }

    public void clickInPlay()
    {
        if(m_inPlayAd != null)
        {
            m_inPlayAd.click();
        }
    }

    public void showInPlay()
    {
        if(m_inPlayAd != null)
        {
            Application.trace("Chartboostmanager: showInPlay");
            m_inPlayAd.show();
        } else
        {
            Application.trace("Chartboostmanager: InplayAd is null...can't show");
        }
    }


    /**
     * Native callback given true when an interstitial is clicked and false when it is closed; a
     * dismiss does not call it.
     */
    native public void onInterstitialClosed(boolean clicked);

    @Override public void didDismissInterstitial(String location)
    {
        Application.trace("ChartboostListener: dismiss interstitial");
    }

    @Override public void didClickInterstitial(String location)
    {
        Application.trace("ChartboostListener: click interstitial");
        onInterstitialClosed(true);
    }

    @Override public void didCloseInterstitial(String location)
    {
        Application.trace("ChartboostListener: closed interstitial");
        onInterstitialClosed(false);
    }

    /**
     * Reports true from didCacheInterstitial and false from didFailToLoadInterstitial; the
     * location is not passed on.
     */
    native public void onDidCacheInterstitial(boolean success);

    @Override public void didCacheInterstitial(String location)
    {
        Application.trace("ChartboostListener: cached interstitial");
        onDidCacheInterstitial(true);
    }

    /**
     * Returning true here and in shouldRequestInterstitial lets the SDK display and request
     * interstitials at any location.
     */
    @Override public boolean shouldDisplayInterstitial(String location)
    {
        return true;
    }

    @Override public boolean shouldRequestInterstitial(String location)
    {
        return true;
    }

    @Override public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
        Application.trace("ChartboostListener: fail to load interstitial with error: " + error.toString());
        onDidCacheInterstitial(false);
    }

    @Override public void didFailToRecordClick(String
                                                       url, CBError.CBClickError error)
    {
        Application.trace("ChartboostListener: Failed to open ad url %s with error: %s", url, error.toString());
    }

    /**
     * Same success and failure pattern as the interstitial cache callback, for in-play ads.
     */
    native public void onDidCacheInPlay(boolean success);
    @Override public void didCacheInPlay(final String location)
    {
        onDidCacheInPlay(true);
    }

    @Override public void didFailToLoadInPlay(final String location, CBError.CBImpressionError error)
    {
        Application.trace("ChartboostListener: Failed to load ad in play %s with error: %s", location, error.toString());
        onDidCacheInPlay(false);
    }

    /**
     * onGetInPlay receives the icon as PNG bytes with the app name and location; onGetInPlayVoid
     * signals that no in-play ad was available.
     */
    native public void onGetInPlay(byte[] iconData, String appName, String location);
    native public void onGetInPlayVoid();

    @Override public void onStart()
    {
        Chartboost.onStart(m_activity);
    }

    @Override public void onStop()
    {
        Chartboost.onStop(m_activity);
    }

    @Override public void onResume()
    {
        Chartboost.onResume(m_activity);
    }

    @Override public void onDestroy()
    {
        Chartboost.onDestroy(m_activity);
    }

    @Override public void onPause()
    {
        Chartboost.onPause(m_activity);
    }

    @Override public void onRestart()
    {
    }
}
