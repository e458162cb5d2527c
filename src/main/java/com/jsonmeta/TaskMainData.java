/*
 * Plain save fields: per task id, its state, its progress value and how often it was done in
 * total.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Saved daily task progress (key "SunnyPlane_TaskMainData"), keyed by task id.
 */
public class TaskMainData
{
    public ObjectMap<String, Entry> m_tasks = new ObjectMap<>();

    public static class Entry
    {
        public String id;
        /** 0 in progress, 1 done, 2 claimed. */
        public int state;
        public int value;
        public int totalDoneCount;
    }
}
