package com.jsonmeta;

/**
 * One row of res/jsonmeta/LackGoldConfig.json, keyed by today's lack-gold video count 0..9.
 */
public class LackGoldConfig
{
    /** Reward as a multiple of the current base plane price. */
    public float coef;
}
