// Stand-in for the Tapjoy SDK (see Tapjoy): a placement, whose content showing uses up.
package com.tapjoy;

import android.content.Context;

public class TJPlacement
{
    private final String m_name;
    private final TJPlacementListener m_listener;
    private boolean m_contentAvailable;
    private boolean m_contentReady;

    public TJPlacement(Context context, String name, TJPlacementListener listener)
    {
        m_name = name;
        m_listener = listener;
    }

    public void requestContent()
    {
        Tapjoy.post(() ->
        {
            if (!Tapjoy.s_connected)
            {
                m_listener.onRequestFailure(this, new TJError("Tapjoy is not connected"));
                return;
            }
            m_contentAvailable = Tapjoy.s_served.contains(m_name);
            m_listener.onRequestSuccess(this);
            if (m_contentAvailable)
            {
                m_contentReady = true;
                m_listener.onContentReady(this);
            }
        });
    }

    public boolean isContentAvailable()
    {
        return m_contentAvailable;
    }

    public boolean isContentReady()
    {
        return m_contentReady;
    }

    public void showContent()
    {
        if (!m_contentReady)
            return;
        m_contentReady = false;
        Tapjoy.post(() ->
        {
            m_listener.onContentShow(this);
            Tapjoy.openView(Tapjoy.VIEW_PLACEMENT_CONTENT);
            // Here the content is dismissed as soon as it shows, whereas Tapjoy waits for the user
            // to close it.
            m_listener.onContentDismiss(this);
        });
    }
}
