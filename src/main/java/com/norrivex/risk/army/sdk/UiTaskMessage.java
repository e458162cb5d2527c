/*
 * A plain data carrier for the SDK's task page: three public sections built from nested static
 * holder types, with no behaviour. Only dailyTasks is created along with the message, so signIn
 * and achievements stay null until something fills them. A new TaskList starts with null items.
 */
package com.norrivex.risk.army.sdk;

/**
 * The task page data the SDK sends: daily tasks, the sign-in week and achievements. The game adds
 * its own daily tasks in TaskPresenter.fillTaskMessage before the task dialog shows it.
 */
public class UiTaskMessage {
    public TaskList dailyTasks = new TaskList();
    public SignInInfo signIn;
    public AchievementList achievements;

    public static class TaskList {
        /** May be null; TaskPresenter.getOrCreateTaskItem creates it. */
        public TaskItem[] items;
    }

    public static class TaskItem {
        /** Never null: the task page switches on it. */
        public String key;
        public String title;
        public String desc;
        public String icon;
        /** 101 = gold, asked for with AdSdk.showCollectDialog; 1 = coins. */
        public int rewardType;
        /** For rewardType 101 a number BigNumber parses. */
        public String reward;
        /** The doubled (or next-level) reward text. */
        public String rewardData;
        /** 0 idle, 1 collectable, 2 done. */
        public int state;
        /** At least 1; the progress bar divides by it. */
        public int target = 1;
        public int progress;
        public int sortOrder;
    }

    public static class SignInInfo {
        /** Reward per day of the week, at least 7 entries. */
        public int[] rewards;
        /** Today, 0..6. */
        public int dayIndex;
        public int continuousDays;
        /** 0 normal, 1 double, 2 done. */
        public int state;
    }

    public static class AchievementList {
        /**
         * May be null; nothing in this class creates it.
         */
        public Achievement[] items;
    }

    public static class Achievement {
        public String key;
        public String desc;
        public String reward;
        public String icon;
        /** 0 idle, 1 collectable, 2 done. */
        public int state;
    }
}
