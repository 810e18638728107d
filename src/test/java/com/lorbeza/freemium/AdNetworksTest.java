/*
 * Drives the AdColony, Chartboost and Tapjoy managers on a Robolectric GameActivity. Ads are
 * served through each SDK class's serveAd or servePlacement, and the test then checks which engine
 * calls each manager logged and how each SDK follows the activity's pause, resume and destroy.
 * engineLog filters the shared GameEngine log by manager name and strips the prefix, so each
 * expected list holds only the call text. SDK lifecycle state is read from static fields by
 * reflection.
 */
package com.lorbeza.freemium;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.ViewGroup;

import com.chartboost.sdk.Chartboost;
import com.jirbo.adcolony.AdColony;
import com.lorbeza.EngineLog;
import com.lorbeza.freemium.adcolony.AdColonyManager;
import com.lorbeza.freemium.chartboost.ChartboostManager;
import com.lorbeza.freemium.tapjoy.TapjoyManager;
import com.lorbeza.gameengine.GameActivity;
import com.tapjoy.Tapjoy;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class AdNetworksTest
{
    private ActivityController<GameActivity> m_controller;
    private GameActivity m_activity;

    @Before
    public void setUp()
    {
        // setup() takes the activity through create, start and resume before each test.
        m_controller = Robolectric.buildActivity(GameActivity.class).setup();
        m_activity = m_controller.get();
    }

    private static void idle()
    {
        // Runs everything posted to the main looper, so manager callbacks delivered there reach
        // the log before it is read.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the work posted to the main thread, then gives the engine's calls to manager, less its name. */
    private static List<String> engineLog(String manager)
    {
        idle();
        List<String> calls = new ArrayList<String>();
        for (String line : EngineLog.lines())
            if (line.startsWith("native " + manager + "."))
                calls.add(line.substring(manager.length() + 8));
        return calls;
    }

    @Test
    public void adColonyPlaysServedVideosAndRewards()
    {
        // Only zoneA and zoneV get an ad; zoneV's ad carries a reward that later reads back as 10
        // Coins at one view per reward.
        AdColony.serveAd("zoneA", null, 0, 0);
        AdColony.serveAd("zoneV", "Coins", 10, 1);
        AdColonyManager manager = new AdColonyManager(m_activity);
        // Before configure, the reward name reads as an empty string and the amount as zero.
        assertEquals("", manager.getRewardName());
        assertEquals(0, manager.getRewardAmount());
        // zoneB is configured but has no ad served to it.
        manager.configure("", "app", new String[] {"zoneA", "zoneB", "zoneV"});
        manager.showInterstitialVideo("zoneA");
        manager.showInterstitialVideo("zoneB");
        manager.showInterstitialVideo("");
        manager.showVideoForVirtualCurrency("zoneV", true, true);
        String started = "onAdColonyCallback(false, true, false, false, false, false)";
        String shown = "onAdColonyCallback(false, false, true, false, false, false)";
        // Expected order: two callbacks with only the first flag set, then a started/shown pair,
        // one callback with only the fifth flag, two more started/shown pairs, and finally the
        // reward of 10 Coins.
        assertEquals(Arrays.asList("onAdColonyCallback(true, false, false, false, false, false)",
                "onAdColonyCallback(true, false, false, false, false, false)", started, shown,
                "onAdColonyCallback(false, false, false, false, true, false)", started, shown, started, shown,
                "onAdColonyV4VCRewardCallback(true, Coins, 10)"), engineLog("AdColonyManager"));
        assertEquals("Coins", manager.getRewardName());
        assertEquals(10, manager.getRewardAmount());
        assertEquals(1, manager.getViewsPerReward());

        m_controller.pause();
        // AdColony keeps its pause state in a static field; it is read by reflection to see that
        // the activity's pause and resume reach it.
        assertTrue(ReflectionHelpers.<Boolean>getStaticField(AdColony.class, "s_paused"));
        m_controller.resume();
        assertFalse(ReflectionHelpers.<Boolean>getStaticField(AdColony.class, "s_paused"));
    }

    @Test
    public void chartboostCachesShowsAndClosesAds()
    {
        // Only location "menu" has an ad, named "Puzzle Pop", which reappears in the in-play
        // callback.
        Chartboost.serveAd("menu", "Puzzle Pop");
        ChartboostManager manager = new ChartboostManager(m_activity);
        manager.startSession("app", "signature");
        manager.cacheInterstitial("menu");
        manager.cacheInterstitial("none");
        // Showing a location that was never cached must open no dialog, which the assertNull below
        // checks.
        manager.showInterstitial("none");
        assertEquals(Arrays.asList("onDidCacheInterstitial(true)", "onDidCacheInterstitial(false)"), engineLog("ChartboostManager"));
        assertNull(ShadowDialog.getLatestDialog());

        manager.showInterstitial("menu");
        idle();
        Dialog interstitial = ShadowDialog.getLatestDialog();
        assertTrue(interstitial.isShowing());
        // Closing from code is later logged as onInterstitialClosed(false); the click on the
        // dialog's first content child below is logged as onInterstitialClosed(true).
        manager.closeInterstitial();
        assertFalse(interstitial.isShowing());
        manager.cacheInterstitial("menu");
        idle();
        manager.showInterstitial("menu");
        idle();
        ((ViewGroup) ShadowDialog.getLatestDialog().findViewById(android.R.id.content)).getChildAt(0).performClick();

        manager.cacheInPlay("menu");
        manager.cacheInPlay("none");
        idle();
        // An uncached location reports onGetInPlayVoid(); "menu" reports the ad's bytes, its name
        // and its location.
        manager.getInPlay("none");
        manager.getInPlay("menu");
        manager.clickInPlay();
        manager.showInPlay();
        List<String> log = engineLog("ChartboostManager");
        // subList(2, 8) skips the two cache results checked at the first engineLog call, because
        // they stay in the shared log.
        assertEquals(Arrays.asList("onInterstitialClosed(false)", "onDidCacheInterstitial(true)", "onInterstitialClosed(true)",
                "onDidCacheInPlay(true)", "onDidCacheInPlay(false)", "onGetInPlayVoid()"), log.subList(2, 8));
        // Only the first four bytes of the ad's image are pinned; the rest of the array matches
        // anything.
        assertTrue(log.get(8).matches("onGetInPlay\\(\\[-119, 80, 78, 71, .*\\], Puzzle Pop, menu\\)"));
        // clickInPlay and showInPlay set flags on the manager's current in-play ad, which are read
        // by reflection.
        Object inPlay = ReflectionHelpers.getField(manager, "m_inPlayAd");
        assertTrue(ReflectionHelpers.<Boolean>getField(inPlay, "m_clicked"));
        assertTrue(ReflectionHelpers.<Boolean>getField(inPlay, "m_shown"));

        m_controller.pause();
        assertEquals("onPause", ReflectionHelpers.getStaticField(Chartboost.class, "s_activityState"));
        // Chartboost records the last lifecycle call in a static field; after stop and destroy it
        // must read onDestroy.
        m_controller.stop().destroy();
        assertEquals("onDestroy", ReflectionHelpers.getStaticField(Chartboost.class, "s_activityState"));
    }

    @Test
    public void tapjoyConnectsThenShowsFeaturedAppAndOffers()
    {
        // Only placement "featured" is served; "empty" is not.
        Tapjoy.servePlacement("featured");
        TapjoyManager manager = new TapjoyManager(m_activity);
        // A pause and resume before init must not give this activity to Tapjoy.
        m_controller.pause().resume();
        assertNotSame(m_activity, ReflectionHelpers.getStaticField(Tapjoy.class, "s_activity"));
        // Before init, caching logs onFeaturedAppCached(false), and this first showOffers logs
        // nothing; the only onOffersClosed in the list comes from the last call.
        manager.cacheFeaturedapp("featured");
        manager.showOffers();
        // An empty key logs onConnection(false); "key" then logs onConnection(true).
        manager.init("", true);
        idle();
        manager.init("key", true);
        idle();
        // Showing before anything is cached logs onFeaturedAppError().
        manager.showFeaturedApp();
        manager.cacheFeaturedapp("empty");
        idle();
        manager.cacheFeaturedapp("featured");
        idle();
        manager.showFeaturedApp();
        idle();
        manager.showOffers();
        assertEquals(Arrays.asList("onFeaturedAppCached(false)", "onConnection(false)", "onConnection(true)",
                "onFeaturedAppError()", "onFeaturedAppCached(false)", "onFeaturedAppCached(true)",
                "onFeaturedAppWillShow()", "onFeaturedAppClosed()", "onOffersClosed()"), engineLog("TapjoyManager"));

        // Once connected, pause clears Tapjoy's static activity and resume sets it back to this
        // activity.
        m_controller.pause();
        assertNull(ReflectionHelpers.getStaticField(Tapjoy.class, "s_activity"));
        m_controller.resume();
        assertSame(m_activity, ReflectionHelpers.getStaticField(Tapjoy.class, "s_activity"));
    }
}
