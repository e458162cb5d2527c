package com.norrivex.risk.army.sdk;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.ObjectMap;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.StageEventType;
import com.ui.Actor;
import com.ui.BigNumber;

import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.function.Consumer;

/**
 * STAND-IN for the platform SDK (ads, analytics, notifications, the platform wallet, server time,
 * the SDK's task pages), which cannot be had. It answers the way the real SDK would, through
 * GameRoot's entry points, posted to the GL thread with {@code Gdx.app.postRunnable}:
 * init is done at once and no splash ad is shown; the server time is the machine clock in
 * seconds; a rewarded video is reported watched and closed, never skipped; spending platform
 * coins is answered unpaid unless {@link #setCoinPaymentsAccepted(boolean)} was called with true
 * (then the balance pays if it is enough); credited coins are kept in an in-memory balance;
 * config flags give their default, except "testmode" from {@code -Dtestmode=true}; tracking,
 * notifications and SDK pages only write a log line. The task page (daily tasks counted from
 * reported actions, a 7-day sign-in, plane-unlock achievements) is kept in memory for the run.
 */
public class DesktopAdSdk implements AdSdk {

    private static final String TAG = "DesktopAdSdk";

    /** Daily tasks: the action counted, the task key the task page knows, target and coin reward. */
    private static final TaskActionType[] TASK_ACTIONS = {TaskActionType.WatchVideo, TaskActionType.MergePlane,
            TaskActionType.ClickFloatCoin, TaskActionType.GetSpeedBuff, TaskActionType.UnlockNewPlane,
            TaskActionType.DrivePlane, TaskActionType.WatchOfflineVideo};
    private static final String[] TASK_KEYS = {"watch_reward_video", "merge_plane", "open_float_coin",
            "get_speed_buff", "unlock_new_plane", "drivePlane", "get_offline_reward"};
    private static final String[] TASK_TEXTS = {"观看视频", "合成飞机", "领取漂浮金币", "开启加速",
            "解锁新飞机", "完成空中任务", "领取离线收益"};
    private static final int[] TASK_TARGETS = {3, 10, 3, 1, 1, 1, 1};
    private static final int[] TASK_REWARDS = {300, 200, 100, 100, 200, 200, 100};

    private static final int[] SIGN_IN_REWARDS = {100, 200, 300, 400, 500, 600, 1000};
    /** Plane levels whose unlock is an achievement. */
    private static final int[] ACHIEVEMENT_LEVELS = {3, 6, 9, 12};

    private boolean coinPaymentsAccepted;
    private long balance;
    private boolean timeAnswered;

    private long taskDay = LocalDate.now().toEpochDay();
    private final int[] actionCounts = new int[TaskActionType.values().length];
    private final boolean[] taskCollected = new boolean[TASK_KEYS.length];
    private int signedDays;
    private long lastSignDay = Long.MIN_VALUE;
    private int maxPlaneId = 1;
    private final boolean[] achievementCollected = new boolean[ACHIEVEMENT_LEVELS.length];

    /** Lets spending platform coins be paid (from the balance); off by default, so it answers unpaid. */
    public void setCoinPaymentsAccepted(boolean accepted) {
        coinPaymentsAccepted = accepted;
    }

    private GameRoot root() {
        return (GameRoot) Actor.app;
    }

    private void answer(Consumer<GameRoot> call) {
        Gdx.app.postRunnable(() -> call.accept(root()));
    }

    private void log(String what, Object... values) {
        Gdx.app.log(TAG, what + (values.length > 0 ? " " + Arrays.deepToString(values) : ""));
    }

    // ---- start, config, clock ----

    @Override
    public void initSdk() {
        log("initSdk (no splash ad)");
        answer(r -> r.dispatchStageEvent(StageEventType.InitSdkFinish));
    }

    @Override
    public void start() {
        log("start");
        long money = balance;
        answer(r -> r.setMoney(money));
    }

    @Override
    public boolean getConfigBoolean(String key, boolean defaultValue) {
        if ("testmode".equals(key)) {
            return Boolean.getBoolean("testmode");
        }
        return defaultValue;
    }

    @Override public boolean isNetworkAvailable() { return true; }
    @Override public boolean isTimeValid() { return timeAnswered; }

    @Override
    public void sendGetTimeRequest() {
        long seconds = System.currentTimeMillis() / 1000;
        answer(r -> {
            timeAnswered = true;
            r.onServerTime(seconds);
        });
    }

    @Override
    public void checkNewYearButtonState() {
        answer(r -> r.dispatchStageEvent(StageEventType.OnCheckNewYearButtonState, Boolean.TRUE));
    }

    // ---- pages and entrances the platform would show: logged ----

    @Override public void openPrivacyPolicy() { log("openPrivacyPolicy"); }
    @Override public void setBannerVisible(boolean visible) { log("setBannerVisible", visible); }
    @Override public void setEntranceEnabled(boolean enabled) { log("setEntranceEnabled", enabled); }
    @Override public void onEntranceClick(EntranceButtonType type) { log("onEntranceClick", type); }

    @Override public void downloadWxHeadIcon(String localPath) { log("downloadWxHeadIcon: no WeChat", localPath); }
    @Override public void onGuideCompleted() { log("onGuideCompleted"); }

    // ---- ads ----

    @Override
    public void showRewardVideo(int placement) {
        log("showRewardVideo: watched", placement);
        answer(r -> r.onVideoClosed(placement, true));
    }

    @Override public void loadFullAd(int adPositionId) { log("loadFullAd", adPositionId); }
    @Override public void showFullAd(int adPositionId) { log("showFullAd", adPositionId); }

    // ---- analytics and notifications: logged ----

    @Override public void logEvent(int ch, String name) { log("logEvent", ch, name); }
    @Override public void logEvent(int ch, String name, int v) { log("logEvent", ch, name, v); }
    @Override public void logEvent(int ch, String name, int v, int v2) { log("logEvent", ch, name, v, v2); }
    @Override public void logEvent(int ch, String name, ObjectMap<String, Object> p) { log("logEvent", ch, name, p); }
    @Override public void logEvent(int ch, String name, int v, ObjectMap<String, Object> p) { log("logEvent", ch, name, v, p); }
    @Override public void logEvent(int ch, String name, String t, ObjectMap<String, Object> p) { log("logEvent", ch, name, t, p); }

    @Override
    public void logEvent(int ch, String name, int v, int v2, ObjectMap<String, Object> p) {
        log("logEvent", ch, name, v, v2, p);
    }

    @Override public void setCommonParams(HashMap<String, Object> params) { log("setCommonParams", params); }
    @Override public void setUserProperties(HashMap<String, Object> props) { log("setUserProperties", props); }
    @Override public void sendNotification(String title, String body) { log("sendNotification", title, body); }

    @Override
    public void scheduleNotification(String title, String body, int id) {
        log("scheduleNotification", title, body, id);
    }

    // ---- platform wallet ----

    @Override
    public void reportEvent(int type, int cost) {
        boolean paid = coinPaymentsAccepted && balance >= cost;
        log("reportEvent (spend coins)", type, cost, paid ? "paid" : "unpaid");
        if (paid) {
            credit(-cost);
        }
        answer(r -> r.onCostCoinResult(type, paid));
    }

    @Override
    public void addCoins(int amount) {
        log("addCoins", amount);
        credit(amount);
    }

    /** Changes the balance and sends it. */
    private void credit(long amount) {
        balance += amount;
        long money = balance;
        answer(r -> r.setMoney(money));
    }

    @Override public void rewardLuckyStarCoin(int amount) { coinReward("luckyStar_coin", amount); }
    @Override public void rewardDropCoin(int amount) { coinReward("drop_coin", amount); }
    @Override public void showCollectCountDialog(String tag, int count) { coinReward(tag, count); }

    private void coinReward(String key, long amount) {
        log("coin reward", key, amount);
        credit(amount);
        answer(r -> r.onCoinReward(key, amount));
    }

    // ---- gold rewards: the video is watched, so the extra amount asked for is given ----

    @Override
    public void rewardLuckyStarGold(String pointId, String amount, String doubleAmount, String goldText, String afterGoldText) {
        answer(r -> r.onGoldReward(pointId, amount));
    }

    @Override
    public void rewardLackGold(String pointId, String amount, String goldText) {
        answer(r -> r.onGoldReward(pointId, amount));
    }

    @Override
    public void showCollectDialog(String tag, String amount, String doubleText, String goldText, String targetText) {
        answer(r -> r.onGoldReward(tag, amount));
    }

    // ---- task page ----

    @Override
    public void reportTaskAction(TaskActionType action) {
        rollDay();
        actionCounts[action.ordinal()]++;
        for (int i = 0; i < TASK_ACTIONS.length; i++) {
            // A task that just reached its target shows on the red dot at once.
            if (TASK_ACTIONS[i] == action && actionCounts[action.ordinal()] == TASK_TARGETS[i]) {
                sendTaskData();
            }
        }
    }

    @Override
    public void setTaskProgress(int planeId, String planeName) {
        log("setTaskProgress", planeId, planeName);
        maxPlaneId = Math.max(maxPlaneId, planeId);
    }

    @Override public void refreshTaskData() { sendTaskData(); }
    @Override public void onTaskDialogShown() { sendTaskData(); }

    @Override
    public void goTask(String key) {
        log("goTask", key);
        sendTaskData();
    }

    @Override
    public void collectTask(String key) {
        rollDay();
        for (int i = 0; i < TASK_KEYS.length; i++) {
            if (TASK_KEYS[i].equals(key) && taskState(i) == 1) {
                taskCollected[i] = true;
                credit(TASK_REWARDS[i]);
            }
        }
        sendTaskData();
    }

    @Override
    public void collectAchievement(String key) {
        for (int i = 0; i < ACHIEVEMENT_LEVELS.length; i++) {
            if (("unlock_plane_" + ACHIEVEMENT_LEVELS[i]).equals(key) && achievementState(i) == 1) {
                achievementCollected[i] = true;
                credit(ACHIEVEMENT_LEVELS[i] * 100L);
            }
        }
        sendTaskData();
    }

    @Override
    public void signIn(int dayIndex) {
        long today = LocalDate.now().toEpochDay();
        if (lastSignDay != today && dayIndex == signInDayIndex()) {
            if (lastSignDay != today - 1) {
                signedDays = 0;
            }
            credit(SIGN_IN_REWARDS[signedDays % 7]);
            signedDays++;
            lastSignDay = today;
        }
        sendTaskData();
    }

    @Override
    public PendingReward getPendingReward() {
        return new PendingReward(new BigNumber(0), "0");
    }

    @Override public void clearPending() { log("clearPending"); }

    /** A new local day clears the daily task counts. */
    private void rollDay() {
        long today = LocalDate.now().toEpochDay();
        if (today != taskDay) {
            taskDay = today;
            Arrays.fill(actionCounts, 0);
            Arrays.fill(taskCollected, false);
        }
    }

    /** 0 idle, 1 collectable, 2 done. */
    private int taskState(int i) {
        if (taskCollected[i]) {
            return 2;
        }
        return actionCounts[TASK_ACTIONS[i].ordinal()] >= TASK_TARGETS[i] ? 1 : 0;
    }

    private int achievementState(int i) {
        if (achievementCollected[i]) {
            return 2;
        }
        return maxPlaneId >= ACHIEVEMENT_LEVELS[i] ? 1 : 0;
    }

    /** Today's cell of the sign-in week: the next one to sign, or the one signed today. */
    private int signInDayIndex() {
        long today = LocalDate.now().toEpochDay();
        if (lastSignDay == today) {
            return (signedDays - 1) % 7;
        }
        return lastSignDay == today - 1 ? signedDays % 7 : 0;
    }

    private void sendTaskData() {
        rollDay();
        UiTaskMessage message = new UiTaskMessage();
        message.dailyTasks.items = new UiTaskMessage.TaskItem[TASK_KEYS.length];
        for (int i = 0; i < TASK_KEYS.length; i++) {
            UiTaskMessage.TaskItem item = new UiTaskMessage.TaskItem();
            item.key = TASK_KEYS[i];
            item.title = TASK_TEXTS[i];
            item.desc = TASK_TEXTS[i] + TASK_TARGETS[i] + "次";
            item.icon = "icon_task1";
            item.rewardType = 1;
            item.reward = String.valueOf(TASK_REWARDS[i]);
            item.rewardData = String.valueOf(TASK_REWARDS[i] * 2);
            item.target = TASK_TARGETS[i];
            item.progress = Math.min(actionCounts[TASK_ACTIONS[i].ordinal()], TASK_TARGETS[i]);
            item.state = taskState(i);
            message.dailyTasks.items[i] = item;
        }

        message.signIn = new UiTaskMessage.SignInInfo();
        message.signIn.rewards = SIGN_IN_REWARDS;
        message.signIn.dayIndex = signInDayIndex();
        message.signIn.continuousDays = lastSignDay >= LocalDate.now().toEpochDay() - 1 ? signedDays : 0;
        message.signIn.state = lastSignDay == LocalDate.now().toEpochDay() ? 2 : 0;

        message.achievements = new UiTaskMessage.AchievementList();
        message.achievements.items = new UiTaskMessage.Achievement[ACHIEVEMENT_LEVELS.length];
        for (int i = 0; i < ACHIEVEMENT_LEVELS.length; i++) {
            UiTaskMessage.Achievement a = new UiTaskMessage.Achievement();
            a.key = "unlock_plane_" + ACHIEVEMENT_LEVELS[i];
            a.desc = "解锁" + ACHIEVEMENT_LEVELS[i] + "级飞机";
            a.reward = String.valueOf(ACHIEVEMENT_LEVELS[i] * 100);
            a.icon = "achievement_" + (i + 1);
            a.state = achievementState(i);
            message.achievements.items[i] = a;
        }
        answer(r -> r.onTaskData(message));
    }
}
