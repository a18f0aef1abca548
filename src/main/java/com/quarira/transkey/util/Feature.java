package com.quarira.transkey.util;

/**
 * Define the internal component of the Features that can be associated to a license.
 */

public enum Feature
{
    PATTERN(1, "PATTERN");

    final int bit;
    private final String label;

    public String getLabel()
    {
        return this.label;
    }

    private Feature(int bit, String label)
    {

        this.bit = bit;
        this.label = label;
    }

    public int getBit()
    {
        return this.bit;
    }
}
