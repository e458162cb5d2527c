/*
 * Plain save fields: gold, launch count, play time since the last unlock, the speed buff and
 * lucky-star counters.
 */
package com.jsonmeta;

import com.ui.BigNumber;

/**
 * Saved game state (key "SunnyPlane_GameData"). A new instance is the first-run state.
 */
public class GameData
{
    /** Starting gold buys a couple of level-1 planes (PlaneConfig "1" price 100). */
    public BigNumber gold = new BigNumber(250);
    public int enterCount;
    /** Seconds played since the last new plane was unlocked. */
    public int levelUpCostTime;
    /**
     * The nested records are created with the instance, so a first-run state has a zero-length
     * buff and no lucky stars shown today.
     */
    public SpeedBuff speedBuff = new SpeedBuff();
    public LuckyStar luckyStar = new LuckyStar();

    public static class SpeedBuff
    {
        /** Seconds of buff left. */
        public float duration;
        /** Length of the last buff started, in seconds. */
        public float initDuration;
        public int dailyActivateCount;
    }

    public static class LuckyStar
    {
        public int dailyShowCount;
    }
}
