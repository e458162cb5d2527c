/*
 * Plain save fields for the parking area, with the first-run layout built by the constructor:
 * twelve slot records in slot order, each holding a slot kind, a plane id and a coin count.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.Array;

/**
 * Saved parking slots (key "SunnyPlane_ParkData"), one entry per slot node of the main layout
 * (park0..park11). On first run slots 0 to 2 hold a level-1 plane each: the first guide step merges
 * park0 onto park1, and guide step 4001 recycles the lowest plane left (park2's). The rest are
 * empty.
 */
public class ParkData
{
    public static final int SLOT_COUNT = 12;
    public static final int STARTING_PLANES = 3;

    public Array<ParkItemData> parkList = new Array<>();

    public ParkData()
    {
        for (int i = 0; i < SLOT_COUNT; i++)
        {
            ParkItemData item = new ParkItemData();
            // Only the first three slots get a plane (type 1, id 1); the others keep type 0 and id
            // -1.
            if (i < STARTING_PLANES)
            {
                item.type = 1;
                item.planeId = 1;
            }
            parkList.add(item);
        }
    }

    public static class ParkItemData
    {
        /** 0 empty, 1 plane, 2 sdkGold. */
        public int type;
        /** -1 when the slot holds no plane. */
        public int planeId = -1;
        public int coin;
    }
}
