/*
 * Lists ad placements, each with an integer tag, and maps between tags and constants by a linear
 * search over values().
 */
package com.norrivex.risk.army;

/**
 * Ad placement ids and their tags
 */
public enum AdPointId {
    Video_SpeedBuff(1),
    Video_FreeUpgradePlane(2),
    Video_LackGold(3),
    Video_OfflineReward(4),
    Video_LuckyStar_Gold(5),//幸运星获取金币
    FullAd_Offline(1001);//离线奖励全屏广告

    private AdPointId(int tag){
        this.tag = tag;
    }

    public final int tag;

    /**
     * Returns null when no constant carries the tag, for example 6.
     */
    public static AdPointId getFullAdPointId(int adPositionId)
    {
        for (AdPointId ad : values())
        {
            if (ad.tag == adPositionId)
            {
                return ad;
            }
        }
        return null;
    }

    /**
     * Any non-null constant gives its own tag; only null falls through to FullAd_Offline's 1001.
     */
    public static int getFullAdPositionId(AdPointId adPoint)
    {
        for (AdPointId ad : values())
        {
            if (ad == adPoint)
            {
                return ad.tag;
            }
        }
        return FullAd_Offline.tag;
    }

}
