// Stand-in for the AdColony SDK (see AdColony): a V4VC zone's reward; listeners get it once earned.
package com.jirbo.adcolony;

public class AdColonyV4VCReward
{
    private final String m_name;
    private final int m_amount;
    final int m_viewsPerReward;
    int m_remainingViews;

    AdColonyV4VCReward(String name, int amount, int viewsPerReward)
    {
        m_name = name;
        m_amount = amount;
        m_viewsPerReward = viewsPerReward;
        m_remainingViews = viewsPerReward;
    }

    public String name()
    {
        return m_name;
    }

    public int amount()
    {
        return m_amount;
    }

    public boolean success()
    {
        return true;
    }
}
