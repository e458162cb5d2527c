/*
 * Builds local notifications through the sdk. scheduleOfflineNotify sends an offline-earnings
 * notice carrying the capped offline reward right away, then again from player.timer.
 * sendTaskNotify hands task-completion notices to the sdk under the caller's id.
 */
package unnamed;

import com.ui.Utils;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.Player;

public class OfflineNotifier {
    private final Player player;
    private final GameRoot game;
    public int notifyId = -1;
    public static int offlineNotifyId = 1000;
    public static int taskNotifyId = 2000;

    public OfflineNotifier(Player player) {
        this.player = player;
        game = player.game;
    }

    public void scheduleOfflineNotify() {
        sendOfflineNotify();
        // The repeat goes through player.timer with a 10 s delay and -1 as the last argument.
        player.timer.schedule(10.0f, () -> onScheduledNotify(), null, -1);
    }

    private void onScheduledNotify() {
        sendOfflineNotify();
    }

    private void sendOfflineNotify() {
        String content = "有" + player.offlineRewardPresenter.getMaxReward().format() + "飞机币等待你来领取";
        player.game.sdk.sendNotification("离线收益已经达到上限！", content);
    }

    public void sendTaskNotify(String title, String extra, int id) {
        Utils.log("Notification", "发送任务通知", title, id);
        String header = title + " 已完成！";
        String body = "你的飞机为你赚到了" + extra + "，快来领取";
        player.game.sdk.scheduleNotification(header, body, id);
    }
}
