// Stand-in for the AdColony SDK (see AdColony): a zone's video, shown at once if there is one.
package com.jirbo.adcolony;

public class AdColonyAd
{
    final String m_zoneId;
    AdColonyAdListener m_listener;
    private boolean m_shown;
    private boolean m_noFill;

    AdColonyAd(String zoneId)
    {
        m_zoneId = AdColony.zoneOf(zoneId);
    }

    public void show()
    {
        m_shown = AdColony.hasVideo(m_zoneId);
        m_noFill = !m_shown;
        if (m_shown && m_listener != null)
            m_listener.onAdColonyAdStarted(this);
        if (m_listener != null)
            m_listener.onAdColonyAdAttemptFinished(this);
        if (m_shown)
            watched();
    }

    /** Called once the video has been watched. */
    void watched()
    {
    }

    public boolean shown()
    {
        return m_shown;
    }

    public boolean noFill()
    {
        return m_noFill;
    }

    // The stand-in's viewer watches every video to its end.
    public boolean canceled()
    {
        return false;
    }

    public boolean skipped()
    {
        return false;
    }
}
