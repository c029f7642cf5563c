package com.evtevel.extend;

/**
 * Immutable advertising ID and limit-ad-tracking flag pair; only the ID has a getter.
 */
public final class NamedFlag
{
    private final String id;
    private final boolean limitAdTrackingEnabled;

    NamedFlag(String id, boolean limitAdTrackingEnabled)
    {
        this.id = id;
        this.limitAdTrackingEnabled = limitAdTrackingEnabled;
    }

    public String getId()
    {
        return id;
    }
}
