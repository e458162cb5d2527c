/*
 * Plain fields filled from JSON that tune the lucky star: how often, how many per day, from which
 * plane and for how long.
 */
package com.jsonmeta;

/**
 * res/jsonmeta/ConstConfig.json: single tuning values.
 */
public class ConstConfig
{
    /** Seconds between two lucky stars. */
    public int luckyStar_interval;
    public int luckyStar_dailyCount;
    /** Highest unlocked plane id needed before lucky stars appear. */
    public int luckyStar_unlockPlaneId;
    /** Seconds a lucky star stays; 0 or less never expires. */
    public float luckyStar_lifeTime;
}
