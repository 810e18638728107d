// Stand-in for the AdColony SDK (see AdColony): a video for virtual currency. Each one watched counts
// towards its zone's reward. The user accepts and closes both dialogs at once.
package com.jirbo.adcolony;

public class AdColonyV4VCAd extends AdColonyAd
{
    public AdColonyV4VCAd()
    {
        super(null);
    }

    public AdColonyV4VCAd(String zoneId)
    {
        super(zoneId);
    }

    public AdColonyV4VCAd withListener(AdColonyAdListener listener)
    {
        m_listener = listener;
        return this;
    }

    public AdColonyV4VCAd withConfirmationDialog()
    {
        return this;
    }

    public AdColonyV4VCAd withResultsDialog()
    {
        return this;
    }

    /** Null in a zone of plain videos or of none. */
    private AdColonyV4VCReward reward()
    {
        return AdColony.rewardOf(m_zoneId);
    }

    public String getRewardName()
    {
        return reward() != null ? reward().name() : "";
    }

    public int getRewardAmount()
    {
        return reward() != null ? reward().amount() : 0;
    }

    public int getViewsPerReward()
    {
        return reward() != null ? reward().m_viewsPerReward : 0;
    }

    public int getRemainingViewsUntilReward()
    {
        return reward() != null ? reward().m_remainingViews : 0;
    }

    @Override
    void watched()
    {
        AdColonyV4VCReward reward = reward();
        if (reward == null || --reward.m_remainingViews > 0)
            return;
        reward.m_remainingViews = reward.m_viewsPerReward;
        for (AdColonyV4VCListener listener : AdColony.s_v4vcListeners)
            listener.onAdColonyV4VCReward(reward);
    }
}
