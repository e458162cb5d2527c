/*
 * Decides when a lucky star may appear, using a tick-based cooldown, a daily show count kept in
 * saved game data, and a minimum unlocked plane id, with every limit read from constConfig. attach
 * loads the data through the base attach and then starts the cooldown, and tick counts it down by
 * one per call. addDailyShow records a show and flags the entry, and resetInterval restarts the
 * cooldown.
 */
package com.norrivex.risk.army.presenter;

import com.badlogic.gdx.math.MathUtils;
import com.ui.BigNumber;
import com.ui.Utils;
import com.norrivex.risk.army.DataEntry;
import com.norrivex.risk.army.DataManager;
import com.norrivex.risk.army.Player;
import com.jsonmeta.GameData;

public class LuckyStarPresenter extends BasePresenter {

    private int cooldown;
    
    private DataEntry dataEntry;
    private GameData gameData;

    @Override
    void initData() {
        dataEntry= storage.gameData;
        gameData = dataEntry.getValue();
    }


    @Override
    public void attach(Player player, DataManager storage) {
        super.attach(player, storage);
        // Must follow super.attach, because configLoader, which supplies the interval, is only set
        // there.
        resetInterval();
    }

    @Override
    public void tick() {
        if (cooldown > 0) {
            cooldown--;
        }
    }

    @Override
    public void resetDaily() {
        super.resetDaily();
        // The daily reset may arrive before any data is loaded, so it does nothing then.
        if(gameData == null){
            return;
        }
        gameData.luckyStar.dailyShowCount = 0;
    }


    public void resetInterval() {
        cooldown = configLoader.constConfig.luckyStar_interval;
    }

    public void addDailyShow() {
        gameData.luckyStar.dailyShowCount++;
        dataEntry.markDirtyNow(true);
    }

    public boolean canShowLuckyStar() {
        if (cooldown > 0) {
            return false;
        }
        // The limit is inclusive: with a daily limit of 3, a count of 3 already refuses.
        if (gameData.luckyStar.dailyShowCount >= configLoader.constConfig.luckyStar_dailyCount) {
            Utils.log("幸运星 每日次数大于上限", configLoader.constConfig.luckyStar_dailyCount);
            return false;
        }
        // The last gate is plane progress: with an unlock id of 5, a highest unlocked plane of 4
        // gives false and 5 gives true.
        return player.planePresenter.getMaxUnlockedPlaneId() >= configLoader.constConfig.luckyStar_unlockPlaneId;
    }
    
    public int randomCoinAmount() {
        // libGDX random(int, int) includes both ends, so 20 and 40 can both come up.
        return MathUtils.random(20, 40);
    }


    public BigNumber getBonusAmount() {
        // The bonus is ninety times the current total income, so it grows as better planes sit in
        // the park.
        return player.planePresenter.getTotalIncome().multiply(90);
    }
}
