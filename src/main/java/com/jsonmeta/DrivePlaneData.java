/*
 * Plain save fields: per task key, its state, the server second it started, its reward text, and
 * how often it was done today and in total.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.ObjectMap;

/**
 * Saved drive-plane tasks (key "SunnyPlane_DrivePlaneData"), keyed by task key as a decimal string.
 */
public class DrivePlaneData
{
    public ObjectMap<String, TaskEntry> m_tasks = new ObjectMap<>();

    public static class TaskEntry
    {
        public int key;
        /** 0 idle, 1 running, 2 forced done. */
        public int state;
        /** Server time in seconds. */
        public long startTime;
        public String reward;
        public int dailyDoneCount;
        public int totalDoneCount;
    }
}
