// Stand-in for the Chartboost SDK (see Chartboost): hears its ad events.
package com.chartboost.sdk;

import com.chartboost.sdk.Model.CBError;

/**
 * Defaults allow every interstitial request and display; each event callback is empty until
 * overridden.
 */
public class ChartboostDelegate
{
    public boolean shouldRequestInterstitial(String location)
    {
        return true;
    }

    public boolean shouldDisplayInterstitial(String location)
    {
        return true;
    }

    public void didCacheInterstitial(String location)
    {
    }

    public void didFailToLoadInterstitial(String location, CBError.CBImpressionError error)
    {
    }

    public void didClickInterstitial(String location)
    {
    }

    public void didCloseInterstitial(String location)
    {
    }

    public void didDismissInterstitial(String location)
    {
    }

    public void didFailToRecordClick(String url, CBError.CBClickError error)
    {
    }

    public void didCacheInPlay(String location)
    {
    }

    public void didFailToLoadInPlay(String location, CBError.CBImpressionError error)
    {
    }
}
