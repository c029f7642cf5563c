package com.evtevel.extend;

/**
 * Immutable name and flag pair; only the name has a getter.
 */
public final class NamedFlag
{
    private final String name;
    private final boolean enabled;

    NamedFlag(String name, boolean enabled)
    {
        this.name = name;
        this.enabled = enabled;
    }

    public String getName()
    {
        return name;
    }
}
