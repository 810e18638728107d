// Stand-in for the Chartboost SDK (see Chartboost).
package com.chartboost.sdk.Model;

public class CBError
{
    public enum CBImpressionError
    {
        SESSION_NOT_STARTED,
        NO_AD_FOUND
    }

    // No click is recorded with a server here, so none fails.
    public enum CBClickError
    {
    }
}
