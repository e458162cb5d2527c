/*
 * Runs a timed speed buff kept in saved game data. activateSpeedBuff sets both the remaining and
 * the initial duration, and update subtracts each frame's delta until it reaches zero.
 * OnSpeedBuffChanged fires on activation and again when the buff runs out. initData registers the
 * presenter as a ticker so update runs, and onShow calls unregister. A daily activation count is
 * kept and cleared by resetDaily, and progress is the remaining share of the initial duration.
 */
package com.norrivex.risk.army.presenter;

import com.ui.Utils;
import com.norrivex.risk.army.DataEntry;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.sdk.TaskActionType;
import com.jsonmeta.GameData;

public class SpeedBuffPresenter extends BasePresenter {

    private DataEntry dataEntry;
    private GameData gameData;

    @Override
    void initData() {
        dataEntry= storage.gameData;
        gameData = dataEntry.getValue();
        // The countdown runs in update(), which the Player only calls for tickers.
        player.addTicker(this);
    }

    @Override
    public void onShow(){
        super.onShow();
        unregister();
    }


    @Override
    public void update(float delta) {
        if(gameData == null){
            return;
        }
        if (gameData.speedBuff.duration > 0) {
            // The duration may go slightly below zero, and the event fires once on the frame that
            // crosses zero, since later frames skip this block. Example: 0.01 left and a delta of
            // 0.016 leaves -0.006.
            gameData.speedBuff.duration -= delta;
            // The entry is flagged on every frame while the buff runs, without the immediate flag
            // used when it is activated.
            storage.gameData.markDirty();
            if(gameData.speedBuff.duration <= 0){
                player.dispatchEvent(PlayerEventType.OnSpeedBuffChanged);
            }
        }
    }

    public void activateSpeedBuff(float duration){
        gameData.speedBuff.duration = duration;
        gameData.speedBuff.initDuration = duration;
        dataEntry.markDirtyNow(true);
        player.dispatchEvent(PlayerEventType.OnSpeedBuffChanged);
        
        //道果航路加速 任务计算
        player.game.sdk.reportTaskAction(TaskActionType.GetSpeedBuff);
    }

    public void addDailyActivate(){
        gameData.speedBuff.dailyActivateCount++;
        dataEntry.markDirtyNow(true);
    }

    /**
     * Buffs activated today.
     */
    public int getDailyActivateCount(){
        return gameData.speedBuff.dailyActivateCount;
    }

    public int getRemainingActivates(){
        // Assumes three per day and goes below zero once more than three have been counted, since
        // addDailyActivate has no cap.
        return 3- gameData.speedBuff.dailyActivateCount;
    }

    @Override
    public void resetDaily(){
        if(gameData == null){
            return;
        }
        gameData.speedBuff.dailyActivateCount = 0;
        dataEntry.markDirtyNow(true);
    }

    public boolean isSpeedBuffActive() {
        return gameData.speedBuff.duration > 0;
    }

    /**
     * 获取道果航路加速进度情况
     *
     */
    public float getBuffProgress(){
        // Example: 30 seconds left of 60 gives 0.5.
        return gameData.speedBuff.duration/ gameData.speedBuff.initDuration;
    }

    /**
     * 格式化时间显示
     */
    public String getBuffTimeText() {
        // The duration is truncated to whole seconds before formatting.
        return Utils.formatTime((int) gameData.speedBuff.duration,"m:s");
    }

    @Override
    public void tick() {
    }
}
