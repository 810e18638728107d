/*
 * Wraps the AdColony SDK for a GameActivity, showing interstitial videos and
 * video-for-virtual-currency ads and passing SDK events on to native code. The constructor
 * registers the manager for activity lifecycle events so pause and resume reach the SDK. configure
 * must run before any show call, since it sets up the SDK and registers this object for
 * availability and reward events. Each SDK callback is turned into a call to onAdColonyCallback or
 * onAdColonyV4VCRewardCallback. The reward getters read from the last virtual-currency ad that was
 * created.
 */
package com.lorbeza.freemium.adcolony;

import com.jirbo.adcolony.AdColony;
import com.jirbo.adcolony.AdColonyAd;
import com.jirbo.adcolony.AdColonyAdAvailabilityListener;
import com.jirbo.adcolony.AdColonyAdListener;
import com.jirbo.adcolony.AdColonyV4VCAd;
import com.jirbo.adcolony.AdColonyV4VCListener;
import com.jirbo.adcolony.AdColonyV4VCReward;
import com.jirbo.adcolony.AdColonyVideoAd;
import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.IActivityStateListener;

public class AdColonyManager implements AdColonyAdListener, AdColonyV4VCListener, AdColonyAdAvailabilityListener, IActivityStateListener
{
    private GameActivity _activity;
    private AdColonyV4VCAd v4vc_ad;

    public AdColonyManager(GameActivity activity)
    {
        Application.trace("AdColonyManager.<init>()");
        _activity = activity;
        // Registration here is what makes onPause and onResume below forward to AdColony.
        _activity.addActivityStateListener(this);
    }

    public void configure(String clientOptions, String appId, String[] zoneIds)
    {
        Application.trace("AdColony configure - clientOptions : " + clientOptions + ", appId : " + appId);
        // zoneIds must not be null, because the loop iterates it before the SDK is called.
        for (String zoneId: zoneIds)
        {
            Application.trace("AdColony configure - zoneIds : " + zoneId);
        }
        AdColony.configure(_activity, clientOptions, appId, zoneIds);
        // Listeners are added after configure; ad listeners are attached to each ad when it is
        // built.
        AdColony.addAdAvailabilityListener(this);
        AdColony.addV4VCListener(this);
    }

    public void setCustomId(String customId)
    {
        Application.trace("AdColony setCustomId : " + customId);
        AdColony.setCustomID(customId);
    }

    public void showInterstitialVideo(final String zoneId)
    {
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                AdColonyVideoAd ad;

                // An empty zone id selects the ad constructor with no zone; a null id throws
                // inside the runnable.
                if (zoneId.isEmpty()) {
                    Application.trace("AdColony ShowInterstitialVideo");
                    ad = new AdColonyVideoAd().withListener(AdColonyManager.this);
                }
                else {
                    Application.trace("AdColony ShowInterstitialVideo, Zone Id : " + zoneId);
                    ad = new AdColonyVideoAd(zoneId).withListener(AdColonyManager.this);
                }

                if (ad != null) {
                    ad.show();
                }
            }
        });
    }

    public void showVideoForVirtualCurrency(final String zoneId, final boolean withConfirmationDialog, final boolean withResultsDialog)
    {
        Application.runInUiThread(new Runnable()
        {
            @Override
            public void run()
            {
                if (zoneId.isEmpty()) {
                    Application.trace("AdColony ShowVideoForVirtualCurrency");
                    // Stored in the field, not a local, so the reward getters can read this ad's
                    // reward data after it is shown; each call replaces the previous ad.
                    v4vc_ad = new AdColonyV4VCAd().withListener(AdColonyManager.this);
                }
                else
                {
                    Application.trace("AdColony ShowVideoForVirtualCurrency, Zone Id : " + zoneId);
                    v4vc_ad = new AdColonyV4VCAd(zoneId).withListener(AdColonyManager.this);
                }

                // Both dialog options are applied to the ad before show is called.
                if (withConfirmationDialog)
                {
                    Application.trace(", with Confirmation Dialog");
                    v4vc_ad.withConfirmationDialog();
                }

                if (withResultsDialog)
                {
                    Application.trace(", with Results Dialog");
                    v4vc_ad.withResultsDialog();
                }

                v4vc_ad.show();
            }
        });
    }

    public String getRewardName()
    {
        // Until the first virtual-currency ad has been created, the getters return an empty name
        // or zero.
        return v4vc_ad != null ? v4vc_ad.getRewardName() : "";
    }

    public int getRewardAmount()
    {
        return v4vc_ad != null ? v4vc_ad.getRewardAmount() : 0;
    }

    public int getViewsPerReward()
    {
        return v4vc_ad != null ? v4vc_ad.getViewsPerReward() : 0;
    }

    public int getRemainingViewsUntilReward()
    {
        return v4vc_ad != null ? v4vc_ad.getRemainingViewsUntilReward() : 0;
    }

    @Override
    public void onAdColonyAdStarted(AdColonyAd ad)
    {
        Application.trace("AdColonyManager onAdColonyAdStarted");
        // Flag order is available, started, shown, canceled, noFill, skipped; a start sets only
        // the second.
        onAdColonyCallback(false, true, false, false, false, false);
    }

    @Override
    public void onAdColonyV4VCReward(AdColonyV4VCReward reward)
    {
        Application.trace("AdColonyManager onAdColonyV4VCReward - Name : " + reward.name() + ", Amount : " + reward.amount() + ", Result : " + (reward.success() ? "Success" : "Failed"));
        // Success, name and amount are passed through unchanged from the reward object.
        onAdColonyV4VCRewardCallback(reward.success(), reward.name(), reward.amount());
    }

    @Override
    public void onAdColonyAdAttemptFinished(AdColonyAd ad)
    {
        Application.trace("AdColonyManager onAdColonyAdAttemptFinished");
        // The finished attempt reports the ad's final state, with available and started both
        // false, so several flags may be true at once, for example shown and skipped.
        onAdColonyCallback(false, false, ad.shown(), ad.canceled(), ad.noFill(), ad.skipped());
    }

    @Override
    public void onAdColonyAdAvailabilityChange(boolean available, String zone_id)
    {
        Application.trace("AdColonyManager onAdColonyAdAvailabilityChange, Availability : " + available);
        // Only the availability flag is sent; zone_id is not forwarded.
        onAdColonyCallback(available, false, false, false, false, false);
    }

    @Override
    public void onPause()
    {
        AdColony.pause();
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {

    }

    @Override
    public void onResume()
    {
        // Resume needs the activity, while pause takes no argument.
        AdColony.resume(_activity);
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onRestart()
    {
    }

    /**
     * Both callbacks are implemented in native code and receive every event this class forwards.
     */
    native public void onAdColonyCallback(boolean available, boolean started, boolean shown, boolean canceled, boolean noFill, boolean skipped);
    native public void onAdColonyV4VCRewardCallback(boolean success, String name, int amount);

}
