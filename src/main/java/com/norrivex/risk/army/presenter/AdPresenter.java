/*
 * Counts ad plays per ad point, both lifetime and per day, plus finished videos, in the AdData
 * object taken from storage in initData. Each recording method updates a map or counter and marks
 * the storage entry changed, and resetDaily clears only the daily figures. The two eligibility
 * checks combine these daily counts with the player's highest unlocked plane and a random roll.
 */
package com.norrivex.risk.army.presenter;

import com.badlogic.gdx.math.MathUtils;
import com.ui.Utils;
import com.norrivex.risk.army.AdPointId;
import com.norrivex.risk.army.DataEntry;
import com.jsonmeta.AdData;

/**
 * 广告
 */
public class AdPresenter extends BasePresenter {

    private DataEntry dataEntry;
    private AdData adData;
    private final String tag = "AdPresenter";


    @Override
    void initData() {
        // The AdData object is changed in place, and every change below is followed by
        // markDirtyNow on this same entry.
        dataEntry = storage.adData;
        adData = dataEntry.getValue();
    }

    @Override
    public void resetDaily() {
        // Returns early when initData has not run yet. Lifetime playCount and
        // totalVideoFinishCount are left as they are.
        if (adData == null) return;

        adData.dailyPlayCount.clear();
        adData.dailyVideoFinishCount = 0;

        dataEntry.markDirtyNow(true);
    }

    public void recordPlay(AdPointId pointId, int count) {
        String key = pointId.toString();
        int old = adData.playCount.containsKey(key) ? adData.playCount.get(key) : 0;
        adData.playCount.put(key, old + count);

        dataEntry.markDirtyNow(true);
    }

    /**
     * 总播放次数
     */
    public int getTotalPlayCount() {
        int count = 0;
        for (var entry : adData.playCount) {
            count += entry.value;
        }
        return count;
    }

    /**
     * 增加播放次数
     */
    public void recordDailyPlay(AdPointId pointId, int count) {
        String key = pointId.toString();
        int old = adData.dailyPlayCount.containsKey(key) ? adData.dailyPlayCount.get(key) : 0;
        adData.dailyPlayCount.put(key, old + count);

        dataEntry.markDirtyNow(true);
    }

    /**
     * 广告点次数
     */
    public int getDailyPlayCount(AdPointId pointId) {
        String key = pointId.toString();
        return adData.dailyPlayCount.containsKey(key) ? adData.dailyPlayCount.get(key) : 0;
    }

    public void addTotalVideoFinish(int v) {
        adData.totalVideoFinishCount += v;
        dataEntry.markDirtyNow(true);
    }

    public void addDailyVideoFinish(int v) {
        adData.dailyVideoFinishCount += v;
        dataEntry.markDirtyNow(true);
    }

    //已经解锁最高等级-4 <= 等级 <= 已经解锁最高等级-2
    //最高等级>=7
    //概率出现 20%，每日次数超过10次不再出现
    public boolean canFreeUpgrade(int level) {
        int maxLevel = player.planePresenter.getMaxUnlockedPlaneId();
        if (maxLevel < 7) {//最高等级
            Utils.log(tag, "免费升级 未解锁7级飞机", maxLevel);
            return false;
        }
        // Example: with highest unlocked plane 10, only levels 6 to 8 pass, so level 5 or 9 is
        // rejected.
        int fromLevel = maxLevel - 4;
        int toLevel = maxLevel - 2;
        if (level < fromLevel || level > toLevel) {
            Utils.log(tag, "免费升级 不在范围内", level, "[" + fromLevel + "," + toLevel + "]");
            return false;
        }
        // random(100) yields 0 to 100 inclusive, so values 0 to 20 pass: 21 of 101 outcomes,
        // roughly a fifth. The roll is made before the daily count is checked.
        int random = MathUtils.random(100);
        if (random > 20) {//20%概率
            Utils.log(tag, "免费升级 概率不中 %20", random);
            return false;
        }
        int todayCount = getDailyPlayCount(AdPointId.Video_FreeUpgradePlane);//今日次数
        // The test is strictly greater than 10, so a count of exactly 10 still lets the offer
        // through.
        if (todayCount > 10) {
            Utils.log(tag, "免费升级 每日次数>10, showCount=", getDailyPlayCount(AdPointId.Video_FreeUpgradePlane));
            return false;
        }
        return true;
    }


    //缺少金币 广告可用条件
    //每天最多10次
    public boolean isLackGoldAdAvailable() {
        // Counts 0 to 9 pass, which allows ten plays of this ad point per day until resetDaily
        // clears the map.
        return getDailyPlayCount(AdPointId.Video_LackGold) < 10;
    }

    @Override
    public void tick() {
    }
}
