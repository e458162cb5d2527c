/*
 * Plain save fields: the step to resume, the last guide line, finished ids and today's speed-guide
 * count.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.Array;

/**
 * Saved guide progress (key "SunnyPlane_GuideData").
 */
public class GuideData
{
    /** GuideConfig.saveTag of the current step; 0 when no line is pending. */
    public int step;
    /** Step id / 1000 of the last step set; 0 when no guide ever started. */
    public int linkId;
    public Array<Integer> finishIdList = new Array<>();
    public int dailyGuideCount_speed;
}
