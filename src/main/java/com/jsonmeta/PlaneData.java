/*
 * Plain save fields; a new instance has plane 1 unlocked and no purchase counts.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Saved plane progress (key "SunnyPlane_PlaneData"): the highest unlocked id and, per id (as a
 * decimal string), how often it was bought.
 */
public class PlaneData
{
    public int maxUnlockPlaneId = 1;
    public ObjectMap<String, PlaneItemData> planeList = new ObjectMap<>();

    public static class PlaneItemData
    {
        public int buyCount;
    }
}
