/*
 * Plain save fields: the last drop's server second, drops waiting, and drops made in total.
 */
package com.jsonmeta;

/**
 * Saved coin drops (key "SunnyPlane_DropCoinData"). One drop is available from the start; more
 * accrue over time only after the first drop.
 */
public class DropCoinData
{
    /** Server time in seconds. */
    public long lastDropTime;
    public int dropableCount = 1;
    public int totalDropCount;
}
