/*
 * Plain fields read from JSON: two daily caps, the task keys in dialog order, and each task's
 * title, length and reward.
 */
package com.jsonmeta;

import com.badlogic.gdx.utils.IntMap;

/**
 * res/jsonmeta/DrivePlaneConfig.json. Task key / 1000 is the category: 1 maintenance (保养), 2
 * flights (开飞机); a flight key minus 2000 is the scene it shows.
 */
public class DrivePlaneConfig
{
    /** Daily cap of collected category-1 tasks. */
    public int totalLimitCountA;
    /** Daily cap of collected category-2 tasks. */
    public int totalLimitCountB;
    /** Task keys in the order of the dialog rows entry0, entry1, ... */
    public int[] taskIdList;
    /**
     * Tasks by key; 1003 is a maintenance task (1003 / 1000 = 1) and 2001 a flight that shows
     * scene 1.
     */
    public IntMap<Task> tasks;

    public static class Task
    {
        public String title;
        /** Duration in seconds, greater than 0. */
        public int time;
        public int reward;
        /** 101: seconds of income in gold; 1: platform coins (金币); other: 飞机币. */
        public int rewardType;
    }
}
