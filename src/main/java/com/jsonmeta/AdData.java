/*
 * Plain save fields: per ad point, total and today's plays; overall, total and today's finished
 * videos.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Saved video-ad counters (key "SunnyPlane_AdData"), keyed by AdPointId name.
 */
public class AdData
{
    public ObjectMap<String, Integer> playCount = new ObjectMap<>();
    public ObjectMap<String, Integer> dailyPlayCount = new ObjectMap<>();
    public int totalVideoFinishCount;
    public int dailyVideoFinishCount;
}
