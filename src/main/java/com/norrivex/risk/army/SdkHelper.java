/*
 * Routes game-side reward requests to the ad SDK and turns its answers into Player gold and
 * tracker reports. A video request locks further requests for 0.3 s on the player's timer and
 * stores its point in pendingAdPoint. onVideoClosed cancels that lock and credits the stored point
 * only when the video completed, and onVideoSkipped reports the same point. The lucky-star,
 * drop-coin and lack-gold clicks each send the tracker's params before asking the SDK for the
 * matching reward.
 */
package com.norrivex.risk.army;

import com.ui.BigNumber;
import com.ui.Utils;
import com.norrivex.risk.army.sdk.AdSdk;
import com.norrivex.risk.army.sdk.TaskActionType;

/**
 * Connects ad-SDK calls and callbacks to the Player's gold, counters and tracking.
 */
public class SdkHelper {
    private final String tag = "SdkHelper";
    GameRoot game;
    AdSdk sdk;
    public final EventTracker tracker;
    /**
     * Null until the first showVideo. After that it holds the most recent requested point, which
     * both the close and the skip callbacks read.
     */
    private AdPointId pendingAdPoint = null;
    private final Player player;

    /**
     * Reads game.sdk and game.player once, so later replacements on GameRoot are not seen here.
     */
    public SdkHelper(GameRoot root) {
        this.game = root;
        sdk = game.sdk;
        tracker = new EventTracker(game);
        // game.player must already be set when this is built.
        player = game.player;
    }

    public void onStart() {
        sdk.start();
        tracker.sendParams();
        tracker.reportLevel();
    }

    /**
     * 记录请求后播放视频
     */
    public void prepareVideo(AdPointId id) {
        tracker.reportAdClick(id);
        showVideo(id);
    }

    /**
     * 播放后0.3秒内的重复请求会被忽略
     */
    public void showVideo(AdPointId pointID) {
        // A repeated request within 0.3 s is dropped. The lock is cancelled on close, so a new
        // request is allowed right after.
        if (player.timer.isScheduled("LockVideoPointId")) {
            return;
        }
        // No action is passed, so this entry serves only as the lock tested above and cancelled in
        // onVideoClosed.
        player.timer.schedule(0.3f, null, "LockVideoPointId");
        Utils.log(tag, "showVideo...", "pointID=" + pointID, pointID.tag);
        // Only the last requested point is credited when the video closes.
        pendingAdPoint = pointID;
        sdk.showRewardVideo(1008);
    }

    public void onVideoClosed(int result,boolean completed) {
        player.timer.cancel("LockVideoPointId");
        // The point is not cleared, so a later skip is recorded against it.
        AdPointId id = pendingAdPoint;
        if (completed) {
            player.onVideoReward(id, completed);
            tracker.reportAdReward(id);
        }
    }

    /**
     * 视频跳过了
     * 记录数据
     */
    public void onVideoSkipped() {
        tracker.reportAdNoop(pendingAdPoint);
    }

    public void loadFullAd(AdPointId id) {
        int adPointId = AdPointId.getFullAdPositionId(id);      // 获取广告位id
        Utils.log(tag, "loadFullAd", id, adPointId);
        sdk.loadFullAd(adPointId);
    }

    /**
     * 全屏广告
     */
    public void showFullAd(AdPointId id) {
        int adPointId = AdPointId.getFullAdPositionId(id);      // 获取广告位id
        Utils.log(tag, "showFullAd", id, adPointId);
        sdk.showFullAd(adPointId);
    }

    /**
     * 点击幸运星
     */
    public void luckyStarClick() {
        tracker.sendParams();
        // About a third of clicks go to the SDK coin reward; the rest pay gold locally.
        if (Math.random() <= 0.33f) {
            int amount = player.luckyStarPresenter.randomCoinAmount();
            sdk.rewardLuckyStarCoin(amount);
            Utils.log(tag, "点击幸运星 金币");
        } else {
            BigNumber bonusAmount = player.luckyStarPresenter.getBonusAmount();
            player.addGold(bonusAmount);
            BigNumber gold = player.getGold();
            // Gold was already added, so this counts the bonus twice, matching the doubled amount.
            // With 100 gold and a bonus of 10, the balance is 110 and afterGold is 120.
            BigNumber afterGold = gold.add(bonusAmount);
            // Sends five strings: the point, the bonus, its double, the balance text after the
            // local add, and afterGold.
            sdk.rewardLuckyStarGold(AdPointId.Video_LuckyStar_Gold.toString(), bonusAmount.format(), bonusAmount.multiply(2).format(), player.getGoldText(), afterGold.format());
            Utils.log(tag, "点击幸运星 飞机币");
        }
    }

    /**
     * Counts the click towards the floating-coin task before asking for the coin reward, which
     * comes back through GameRoot.onCoinReward.
     */
    public void dropCoinClick(int amount) {
        tracker.sendParams();
        sdk.reportTaskAction(TaskActionType.ClickFloatCoin);
        Utils.log(tag, "点击掉落金币");
        sdk.rewardDropCoin(amount);
    }

    /**
     * Nothing is paid locally here; any gold arrives later through GameRoot.onGoldReward once the
     * SDK dialog answers.
     */
    public void lackGoldClick() {
        Utils.log(tag, "点击金币不足按钮");
        tracker.sendParams();
        BigNumber reward = player.planePresenter.getLackGoldReward();
        sdk.rewardLackGold(AdPointId.Video_LackGold.toString(), reward.format(), player.getGoldText());
    }
}
