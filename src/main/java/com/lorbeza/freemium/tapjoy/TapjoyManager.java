/*
 * Connects the Tapjoy SDK and reports connection, caching, showing and closing of content to
 * native game code through static native methods. init must run first, since caching, showing and
 * activity pause/resume forwarding are all gated on the connected flag that only the connect
 * success callback sets. cacheFeaturedapp requests a placement, and this class, as that
 * placement's listener, reports the cache result. showFeaturedApp displays it only after
 * onContentReady has marked it ready. One view-close listener serves both the offer wall and the
 * featured app, and the two open flags decide which native close callback it fires.
 */
package com.lorbeza.freemium.tapjoy;

import com.lorbeza.gameengine.Application;
import com.lorbeza.gameengine.GameActivity;
import com.lorbeza.gameengine.IActivityStateListener;
import com.tapjoy.TJActionRequest;
import com.tapjoy.TJConnectListener;
import com.tapjoy.TJError;
import com.tapjoy.TJPlacement;
import com.tapjoy.TJPlacementListener;
import com.tapjoy.TJViewListener;
import com.tapjoy.Tapjoy;

import java.util.Hashtable;

/**
 * Acts as the listener for each TJPlacement built in preloadContent and as an activity state
 * listener, so SDK placement events and lifecycle events both arrive on this instance.
 */
public class TapjoyManager implements TJPlacementListener, IActivityStateListener
{   
    private final GameActivity m_gameActivity;

    /* Native callbacks used to report Tapjoy results.
     * They need to be implemented on the C++ side as well. */
    public static final native void onConnection(boolean result);
    public static final native void onOffersClosed();
    public static final native void onFeaturedAppClosed();
    public static final native void onFeaturedAppCached(boolean result);
    public static final native void onFeaturedAppWillShow();
    public static final native void onFeaturedAppError();

    /**
     * Replaced by each preloadContent call, so showFeaturedApp always shows the most recently
     * requested placement; it is only dereferenced there after m_isFeaturedAppReady is true, which
     * requires a placement to exist.
     */
    private TJPlacement m_placement;
    /**
     * Set by onContentReady and cleared right after showContent, so each cached placement is shown
     * at most once.
     */
    private boolean m_isFeaturedAppReady;
    private boolean m_featuredAppOpened;
    private String m_lastPlacementName;
    private boolean m_offersWallOpened;
    /**
     * Set only in the connect success callback and never cleared in this class.
     */
    private boolean m_isConnected;

    public TapjoyManager(GameActivity gameActivity)
    {
        Application.trace("Create TapJoyManager");

        // Fails at construction because the activity is used for registration, connect and every
        // placement.
        if (gameActivity == null)
            throw new NullPointerException();      

        m_gameActivity = gameActivity;
        m_isFeaturedAppReady = false;
        m_featuredAppOpened = false;
        m_offersWallOpened = false;
        m_isConnected = false;
        // Registration happens before init connects, which is why onPause and onResume check
        // m_isConnected before calling the SDK.
        m_gameActivity.addActivityStateListener(this);
    }

    // ------------------------------------------------------
    // Tapjoy api
    // ------------------------------------------------------    
    public final void init(String tapjoySDKKey, boolean isGoogle)
    {
        Application.trace("TapJoyManager.init()");

        // Flags are passed to Tapjoy.connect; the option name means disable, so "false" keeps the
        // advertising id check on Google builds and "true" turns it off elsewhere.
        Hashtable<String, Object> connectFlags = new Hashtable<String, Object>();

        // The advertising id check is only enabled on Google builds
        if(isGoogle)
        {
            connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "false");
        }
        else
        {
            connectFlags.put("TJC_OPTION_DISABLE_ADVERTISING_ID_CHECK", "true");
        }

        // Register for the connection result from TapJoy
        Tapjoy.connect(m_gameActivity.getApplicationContext(), tapjoySDKKey, connectFlags, new TJConnectListener() { 
            @Override
            public void onConnectSuccess() {
                Application.trace("TapJoy: the connect call succeeded.");

                // Set before notifying native so that code reacting to onConnection(true), such as
                // calling cacheFeaturedapp, already sees a connected state.
                m_isConnected = true;
                onConnection(true);
                // The view listener is installed only after a successful connect, so close events
                // are never routed if connecting fails.
                onConnectionSuccess();
            }

            @Override
            public void onConnectFailure() {
                Application.trace("TapJoy: the connect call failed.");
                onConnection(false);
            }
        });
    }

    public void onConnectionSuccess()
    {
        // Set callback to know how featuredapp progressed
        Tapjoy.setTapjoyViewListener(new TJViewListener()
        {
            // Receive TJ view callback.
            @Override
            public void onViewWillOpen(int viewType) {
            }

            @Override
            public void onViewWillClose(int viewType) {
            }

            @Override
            public void onViewDidOpen(int viewType) {
            }

            @Override
            public void onViewDidClose(int viewType)
            {
                // The offer wall flag is tested first; if both flags were set, one close clears
                // only the offer wall and a second close is needed to report the featured app.
                if (m_offersWallOpened)
                { // Offerwall is closed
                	// Any exception from the native call is swallowed so the flag below is still
                	// reset and later close events are routed correctly.
                	try {
                		onOffersClosed();
                	}catch(Exception e){}
                    m_offersWallOpened = false;
                } else if (m_featuredAppOpened)
                { // Featured app is closed
                	try {
                		onFeaturedAppClosed();
                	}catch(Exception e){}                    
                    m_featuredAppOpened = false;
                }                
            }
        });
    }

    public final void actionComplete(String actionID)
    {
        Application.trace("TapjoyManager.actionComplete(%s)", actionID);
        // Forwarded without checking m_isConnected.
        Tapjoy.actionComplete(actionID);
    }

    public final void onPause()
    {
        if (m_isConnected)
        {
            Application.trace("Pausing Tapjoy");
            // Pause maps to the SDK's activity stop and resume to its activity start.
            Tapjoy.onActivityStop(m_gameActivity);
        }
    }

    public final void onResume()
    {
        if (m_isConnected)
        {
            Application.trace("Resuming Tapjoy");
            Tapjoy.onActivityStart(m_gameActivity);
        }
    }

    @Override
    public void onStart()
    {
    }

    @Override
    public void onRestart()
    {
    }

    @Override
    public void onStop()
    {
    }

    @Override
    public void onDestroy()
    {
    }

    public final boolean isConnected()
    {
        return m_isConnected;
    }

    public final void setUserId(String userId)
    {
        Application.trace("TapJoyManager.setUserId(%s)", userId);
        Tapjoy.setUserID(userId);
    }

    // ------------------------------------------------------
    // Cache
    // ------------------------------------------------------    
    public final void cacheFeaturedapp(String placement)
    {
        // Not connected: report failure, otherwise start requesting directly
        if (!m_isConnected)
            onFeaturedAppCached(false);
        else
        {
            m_lastPlacementName = placement;
            // The result arrives later as onFeaturedAppCached, from onRequestFailure,
            // onRequestSuccess without content, or onContentReady.
            preloadContent(placement);
        }
    }

    public void preloadContent(String placementName)
    {
        Application.trace("Requesting placement = " + placementName);

        // The previous placement is dropped, but m_isFeaturedAppReady is not reset, which is why
        // showFeaturedApp also asks this placement for isContentReady.
        m_placement = new TJPlacement(m_gameActivity, placementName, this);
        // Request content from the Tapjoy Placement.
        m_placement.requestContent();
    }

    @Override
    public void onRequestSuccess(TJPlacement placement)
    {
        // With content available nothing is sent here; success is reported by onContentReady once
        // preloading finishes.
        if (!placement.isContentAvailable())
        {
            onFeaturedAppCached(false);
        }
    }

    @Override
    public void onRequestFailure(TJPlacement placement, TJError error)
    {
        onFeaturedAppCached(false);
    }

    @Override
    public void onContentReady(TJPlacement placement)
    {
        // Content has been preloaded and is ready to be displayed!
        onFeaturedAppCached(true);
        // Raised after the native notification; showFeaturedApp also requires the placement's own
        // content to be ready.
        m_isFeaturedAppReady = true;
    }

    @Override
    public void onContentShow(TJPlacement placement) {}

    @Override
    public void onContentDismiss(TJPlacement placement)
    {
        // Content has been dismissed.
        Application.trace("TapjoyManager onContentDismiss");
    }

    @Override
    public void onPurchaseRequest(TJPlacement placement, TJActionRequest request, String productId)
    {
    }

    @Override
    public void onRewardRequest(TJPlacement placement, TJActionRequest request, String itemId, int quantity)
    {
    }

    // ------------------------------------------------------
    // Offerwall & Featured app
    // ------------------------------------------------------    
    public final void showOffers()
    {
        Application.trace("TapJoyManager.showOffers()");

        // Set before the SDK opens the wall, so the view close event is routed to onOffersClosed.
        // Without a connection no wall opens, so the flag stays clear.
        if (m_isConnected)
            m_offersWallOpened = true;
        Tapjoy.showOffers();
    }

    public final void showFeaturedApp()
    {
        Application.trace("Showing Tapjoy interstitial...");
        if (!m_isConnected)
        {
            Application.trace("Not connected.");
            onFeaturedAppError();
            return;
        }

        // Tapjoy is connected so check if there is an interstitial ready
        if (!m_isFeaturedAppReady || !m_placement.isContentReady())
        {
            Application.trace("No interstitial in cache.");
            onFeaturedAppError();
            return;
        }

        // Tell native so pausing game can be done asynchronously
        onFeaturedAppWillShow();

        // Set before showContent so the view close event is routed to onFeaturedAppClosed rather
        // than ignored.
        m_featuredAppOpened = true;
        m_placement.showContent();
        // Cleared so showing again needs a new cacheFeaturedapp and onContentReady cycle.
        m_isFeaturedAppReady = false;
    }    
}
