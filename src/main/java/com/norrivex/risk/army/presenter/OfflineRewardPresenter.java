/*
 * Computes and offers an offline reward once per reset. tick keeps calling tryShowOffline until
 * its checks pass, and checked then stays true until onReset clears it. The reward is total income
 * times the seconds away, capped at 7200, and applies only after more than 600 seconds. It is kept
 * in offlineReward for the dialog event and paid by collectReward times a multiplier.
 */
package com.norrivex.risk.army.presenter;

import com.ui.BigNumber;
import com.norrivex.risk.army.PlayerEventType;

public class OfflineRewardPresenter extends BasePresenter{
    private int maxOfflineSeconds;
    private int offlineThreshold;
    private boolean checked;
    private BigNumber offlineReward;
    private long lastShowTime;

    public OfflineRewardPresenter(){
        maxOfflineSeconds = 7200;
        offlineThreshold = 600;
        offlineReward = new BigNumber("0");
    }

    public void tick(){
        if(!checked) tryShowOffline();
    }

    public void onReset(){
        super.onReset();
        checked = false;
    }

    public void tryShowOffline(){
        int delta = player.timeManager.getOfflineSeconds();
        // With no offline time or no server time yet, checked stays false, so the next tick tries
        // again.
        if(delta == 0 || player.serverTime == 0) return;
        if(player.guidePresenter.hasGuide()) return;
        // Another dialog is blocked until 300000 ms, which is five minutes, have passed since the
        // last one.
        if(System.currentTimeMillis() - lastShowTime < 300000) return;
        // Set before the threshold test, so a short absence also ends the checks until onReset.
        checked = true;
        if(delta > offlineThreshold){
            // The time is capped before pricing: 9000 seconds away is paid as 7200, and 700
            // seconds is paid in full.
            offlineReward = rewardForSeconds(Math.min(delta,maxOfflineSeconds));
            player.dispatchEvent(PlayerEventType.ShowOfflineDialog);
            lastShowTime = System.currentTimeMillis();
        }
    }

    public BigNumber rewardForSeconds(int seconds){
        return player.planePresenter.getTotalIncome().multiply(seconds);
    }

    public BigNumber getMaxReward(){
        return player.planePresenter.getTotalIncome().multiply(maxOfflineSeconds);
    }

    public BigNumber getRewardValue(int times){
        // Previews the stored reward scaled by a multiplier, the same product collectReward pays.
        return offlineReward.multiply(times);
    }


    public void collectReward(int coeff){
        player.addGold(offlineReward.multiply(coeff));
    }

}
