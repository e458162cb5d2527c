/*
 * Tracks how many SDK gold drops the player may trigger. The allowance refills from elapsed server
 * time at one drop per 30 minutes, up to 3, and recordDrop spends one. canDrop refreshes the
 * allowance first and then applies the plane unlock rules. The last-drop timestamp needs a synced
 * server time; while there is none, tick keeps retrying until one arrives.
 */
package com.norrivex.risk.army.presenter;

import com.ui.Utils;
import com.norrivex.risk.army.DataEntry;
import com.jsonmeta.DropCoinData;

public class DropSdkGoldPresenter extends BasePresenter {

    private DataEntry dataEntry;
    private DropCoinData dropData;
    private boolean dropPending;
    private final String tag = "DropSdkGoldPresenter";

    @Override
    void initData() {
        dataEntry = storage.dropCoinData;
        dropData = dataEntry.getValue();
    }

    @Override
    public void onReset() {
        super.onReset();

        //刷新可掉落次数
        refreshDropableCount();
    }

    /**
     * 是否能掉落
     */
    public boolean canDrop() {
        refreshDropableCount();
        if (!player.planePresenter.isUnlocked(5))
            return false;

        //已解锁的最大飞机等级小于1不能掉
        if (player.planePresenter.getMaxUnlockedPlaneId() < 1) {
            Utils.log(tag, "allowDropSdkGold 最大飞机解锁等级:", player.planePresenter.getMaxUnlockedPlaneId());
            return false;
        }

        int dt = (int) (player.serverTime - dropData.lastDropTime);
        if (dropData.dropableCount <= 0) {
            Utils.log(tag, "allowDropSdkGold 可掉落数量不足", dropData.dropableCount);
            Utils.log(tag, "未到间隔", dt);
            return false;
        }
        Utils.log(tag, "已到间隔:", dt, ",可掉落数量:", dropData.dropableCount);


        return true;
    }

    /**
     * 更新掉落时间
     */
    public void refreshDropableCount() {
        if (dropData == null) return;
        // No refill happens before the first drop or while three or more drops are banked, so
        // after refillDropable sets 10 the count only falls until it is below 3.
        if (dropData.totalDropCount == 0) {//没有掉落过金币
            return;
        }
        if (dropData.dropableCount >= 3) {
            return;
        }
        long time = player.serverTime;
        if (time == 0) {//未同步服务器时间
            return;
        }
        int dt = (int) (time - dropData.lastDropTime);
        Utils.log(tag, "间隔时间  dt=", dt);

        //可掉落数量计算
        final int unit = 30 * 60;  //30分钟计一次
        final int limitDt = 30 * 60 * 3;//最多可计时间
        // Example: dt 4000 is under the cap and gives add 2. From 0 the count becomes 2 and
        // lastDropTime moves forward 3600, which keeps the remaining 400 seconds toward the next
        // unit. From 2 the sum 4 clamps to 3 and the timestamp resets to now.
        dt = dt > limitDt ? limitDt : dt;//上限 一个半小时
        int add = dt / unit;
        if (add > 0) {
            dropData.dropableCount += add;
            if (dropData.dropableCount > 3) {
                dropData.dropableCount = 3;
                dropData.lastDropTime = time;
            } else {
                //按已计入的单位时间推进上次掉落时间，保留余下的时间
                dropData.lastDropTime += add * unit;
            }
            dataEntry.markDirtyNow(true);
        }
    }

    /**
     * 重置为可掉落
     */
    public void refillDropable() {
        dropData.dropableCount = 10;
        dataEntry.markDirty();
    }

    void recordDrop() {//记录一次掉落
        updateLastDropTime();
        dropData.totalDropCount++;
        // The count is spent even when the timestamp has to wait for tick.
        dropData.dropableCount--;
        dataEntry.markDirtyNow(true);
    }

    private void updateLastDropTime() {
        //保存上次领取的时间
        if (player.serverTime != 0) {
            dropData.lastDropTime = player.serverTime;
            dropPending = false;
        } else {
            // With no server time, the timestamp is retried in tick every second until serverTime
            // is non-zero.
            dropPending = true;
        }
    }


    @Override
    public void tick() {
        //上次触发时没有服务器时间，延迟到有时间时再记录
        if (dropPending) {
            updateLastDropTime();
        }
    }
}
