/*
 * When shown, applies the sdk's pending reward: it spends the pending cost in gold, adds the
 * reward amount, then clears the pending entry. The listener's handler does nothing.
 */
package com.norrivex.risk.army.presenter;

import com.ui.EventDispatcher;
import com.norrivex.risk.army.sdk.PendingReward;

public class TaskRewardPresenter extends BasePresenter {

    EventDispatcher listener = new EventDispatcher((eventId, value, args) -> onEvent(eventId,value,args));

    @Override
    public void onShow() {
        PendingReward pendingReward = player.game.sdk.getPendingReward();
        player.costGold(pendingReward.cost);
        player.addGoldAmount(pendingReward.reward);

        player.game.sdk.clearPending();
    }

    private static void onEvent(int eventType, Object value, Object[] params) {
    }
}
