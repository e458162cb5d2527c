/*
 * Plain fields read from JSON for one plane; prices and payouts are kept as text and turned into
 * BigNumber on request.
 */
package com.jsonmeta;

import com.ui.BigNumber;

/**
 * One row of res/jsonmeta/PlaneConfig.json, keyed by plane id "1".."N" with no gaps.
 */
public class PlaneConfig
{
    public int id;
    public String name;
    public String iconUrl;
    /** Platform-coin price, for the ids two and three below the highest unlocked. */
    public int sdkGoldPrice;
    /** Gold price factor per plane of this id already bought. */
    public float goldPriceCoef;
    /** Seconds between two income payouts of a parked plane; greater than 0. */
    public float rewardCd;
    /** Base gold price, in BigNumber text form. */
    public String price;
    /** Gold paid per payout, in BigNumber text form. */
    public String value;

    public BigNumber getPrice()
    {
        // Parses the text on every call, so each caller gets a new BigNumber of its own.
        return new BigNumber(price);
    }

    public BigNumber getValue()
    {
        return new BigNumber(value);
    }
}
