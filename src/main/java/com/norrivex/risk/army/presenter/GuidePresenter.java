/*
 * Keeps the active guide id in memory and stores guide progress (saved step, link group, finished
 * groups) in GuideData. setGuideId is the only method that writes step, linkId and finishIdList.
 * The query methods tie guide triggers to the highest unlocked plane, the parking space and the
 * speed buff. The speed guide is limited by a daily counter that resetDaily clears.
 */
package com.norrivex.risk.army.presenter;

import com.norrivex.risk.army.DataEntry;
import com.jsonmeta.GuideConfig;
import com.jsonmeta.GuideData;

public class GuidePresenter extends BasePresenter {
    private DataEntry dataEntry;
    private GuideData guideData;
    private int currentGuideId;        // 当前激活的引导 Id, 0 代表没有引导
    private GuideConfig guideConfig;

    @Override
    void initData() {
        dataEntry = storage.guideData;
        guideData = dataEntry.getValue();
    }

    public void setGuideId(int id) {
        currentGuideId = id;

        guideConfig = configLoader.guideConfigs.get(id);
        // The stored step is the config's saveTag, not the id, so this saves whenever the two
        // differ. Example: id 3005 with saveTag 0 stores step 0, sets linkId 3 and records group 3
        // as finished once.
        if (guideData.step != id) {// 步骤有变化才保存
            int oldStep = guideData.step;
            if (guideConfig != null) {
                guideData.step = guideConfig.saveTag;
            } else {
                guideData.step = 0;
            }
            // An id of 0 keeps the previous linkId, so clearing the guide when there is no config
            // for 0 marks that previous group finished.
            if (id != 0) {
                guideData.linkId = id / 1000;
            }
            if (guideData.step == 0)//新手引导：已完成新手引导
            {
                if (!guideData.finishIdList.contains(guideData.linkId, false)) {
                    guideData.finishIdList.add(guideData.linkId);//新手引导
                }
            }
            dataEntry.markDirtyNow(true);
        }
    }

    public int getGuideId() {
        return currentGuideId;
    }

    public int getStep() {
        return guideData.step;
    }

    public int getLinkId() {
        return guideData.linkId;
    }

    public boolean isFinished(int id) {
        return guideData.finishIdList.contains(id, false);
    }

    public boolean hasGuide() {
        return currentGuideId != 0;
    }

    @Override
    public void resetDaily() {
        super.resetDaily();
        guideData.dailyGuideCount_speed = 0;
        dataEntry.markDirtyNow(true);
    }

    //加速引导组件 只能每天使用一次
    public boolean canSpeedGuide() {
        // The speed guide is allowed at most once per day, and never while a speed buff is
        // running.
        if (guideData.dailyGuideCount_speed >= 1) return false;

        if (player.speedBuffPresenter.isSpeedBuffActive()) return false;

        return true;
    }

    public void markSpeedGuideUsed() {
        guideData.dailyGuideCount_speed++;
        dataEntry.markDirtyNow(true);
    }

    public boolean isLevelSix() {
        return player.planePresenter.getMaxUnlockedPlaneId() == 6;
    }

    public boolean isLevelSeven() {
        return player.planePresenter.getMaxUnlockedPlaneId() == 7;
    }

    // 刮刮卡指引：解锁6级飞机时
    public boolean shouldShowScratchCardGuide() {
        return isLevelSix();
    }

    // 转盘指引：解锁7级飞机时
    public boolean shouldShowTurntableGuide() {
        return isLevelSeven();
    }

    // 回收指引：车位已满时
    public boolean shouldShowRecycleGuide() {
        return !isParkAvailable();
    }

    //车位是否可用
    public boolean isParkAvailable() {
        if (player.parkPresenter.isFull())
            return false;

        return true;
    }
}
