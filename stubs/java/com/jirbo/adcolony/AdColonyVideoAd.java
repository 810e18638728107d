// Stand-in for the AdColony SDK (see AdColony): an interstitial video.
package com.jirbo.adcolony;

public class AdColonyVideoAd extends AdColonyAd
{
    public AdColonyVideoAd()
    {
        super(null);
    }

    public AdColonyVideoAd(String zoneId)
    {
        super(zoneId);
    }

    public AdColonyVideoAd withListener(AdColonyAdListener listener)
    {
        m_listener = listener;
        return this;
    }
}
