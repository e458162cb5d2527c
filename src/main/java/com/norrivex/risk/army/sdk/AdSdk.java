/*
 * Declares every call the game makes into the platform SDK, grouped by concern: session and
 * entrances, ads, analytics, notifications, the platform coin wallet, SDK-shown gold dialogs, and
 * the task pages. Almost every method returns nothing, and its result, where one exists, arrives
 * later through a callback. Only the config lookup, the network and time checks and
 * getPendingReward answer directly. Callers therefore must not expect state such as balances or
 * task data to change before the matching callback runs.
 */
package com.norrivex.risk.army.sdk;

import com.badlogic.gdx.utils.ObjectMap;

import java.util.HashMap;

/**
 * The platform bridge (ads, analytics, notifications, the platform wallet, server time and the
 * SDK's task pages), handed to {@code new GameApplication(sdk)} by the launcher.
 * <p>
 * Requests go out through these methods. Answers come back on the GL thread through the
 * entry points of {@code GameRoot}: {@code onServerTime}, {@code onVideoClosed},
 * {@code onVideoSkipped}, {@code onGoldReward}, {@code onCoinReward}, {@code onCostCoinResult},
 * {@code setMoney}, {@code onTaskData} and {@code dispatchStageEvent}.
 */
public interface AdSdk {

    /** Answered by the stage event InitSdkFinish. */
    void initSdk();

    /**
     * SdkHelper.onStart calls this first and then sends the tracker's params and level report.
     */
    void start();

    boolean getConfigBoolean(String key, boolean defaultValue);

    boolean isNetworkAvailable();

    /** True once the server time is known. */
    boolean isTimeValid();

    /** Answered by GameRoot.onServerTime, in seconds. */
    void sendGetTimeRequest();

    void openPrivacyPolicy();

    void setBannerVisible(boolean visible);

    void setEntranceEnabled(boolean enabled);

    /**
     * Takes the enum constant itself; which SDK page opens is decided on the SDK side.
     */
    void onEntranceClick(EntranceButtonType type);

    /** Answered by the stage event OnDownloadWXHeadIconFinish once the file is at localPath. */
    void downloadWxHeadIcon(String localPath);

    /** Answered by the stage event OnCheckNewYearButtonState with a Boolean (show the button). */
    void checkNewYearButtonState();

    void onGuideCompleted();

    // ---- ads ----

    /** Answered by GameRoot.onVideoClosed, or GameRoot.onVideoSkipped. */
    void showRewardVideo(int placement);

    /**
     * Takes the int position produced by AdPointId.getFullAdPositionId, not the AdPointId itself.
     */
    void loadFullAd(int adPositionId);

    void showFullAd(int adPositionId);

    // ---- analytics; channel 512 sends now, 513 later ----

    void logEvent(int channel, String name);

    /**
     * The overloads differ only in which extra values travel with the event; the channel chooses
     * immediate or delayed sending in each of them.
     */
    void logEvent(int channel, String name, int value);

    void logEvent(int channel, String name, int value, int value2);

    void logEvent(int channel, String name, ObjectMap<String, Object> params);

    void logEvent(int channel, String name, int value, ObjectMap<String, Object> params);

    void logEvent(int channel, String name, String text, ObjectMap<String, Object> params);

    void logEvent(int channel, String name, int value, int value2, ObjectMap<String, Object> params);

    void setCommonParams(HashMap<String, Object> params);

    void setUserProperties(HashMap<String, Object> properties);

    // ---- notifications ----

    void sendNotification(String title, String body);

    void scheduleNotification(String title, String body, int id);

    // ---- platform wallet (coins) ----

    /**
     * Asks to spend {@code cost} platform coins for purchase {@code type} (1 shop, 2 speed buff).
     * Answered by GameRoot.onCostCoinResult(type, paid).
     */
    void reportEvent(int type, int cost);

    /** Credits platform coins; the balance comes back through GameRoot.setMoney. */
    void addCoins(int amount);

    /** Answered by GameRoot.onCoinReward. */
    void rewardLuckyStarCoin(int amount);

    /** Answered by GameRoot.onCoinReward. */
    void rewardDropCoin(int amount);

    /** Answered by GameRoot.onCoinReward(tag, count). */
    void showCollectCountDialog(String tag, int count);

    // ---- gold rewards shown in the SDK's dialogs ----

    /** Answered by GameRoot.onGoldReward(pointId, amount). */
    void rewardLuckyStarGold(String pointId, String amount, String doubleAmount, String goldText, String afterGoldText);

    /** Answered by GameRoot.onGoldReward(pointId, amount). */
    void rewardLackGold(String pointId, String amount, String goldText);

    /** Answered by GameRoot.onGoldReward(tag, amount). */
    void showCollectDialog(String tag, String amount, String doubleText, String goldText, String targetText);

    // ---- tasks, sign-in and achievements; the page data comes back through GameRoot.onTaskData ----

    void reportTaskAction(TaskActionType action);

    void setTaskProgress(int planeId, String planeName);

    void refreshTaskData();

    void onTaskDialogShown();

    void goTask(String key);

    void collectTask(String key);

    void collectAchievement(String key);

    void signIn(int dayIndex);

    /** Never null: with nothing pending, cost 0 and reward "0". */
    PendingReward getPendingReward();

    void clearPending();
}
