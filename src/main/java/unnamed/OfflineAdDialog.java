/*
 * Shows the offline-earnings dialog with the normal reward and a tripled one. Refusing collects
 * the single reward, flies 10 gold, shows a full-screen ad and closes. The video button only
 * prepares a rewarded video. When the player's video-reward callback reports this dialog's ad
 * point, the dialog collects three times the reward, flies 30 gold and closes. Closing unregisters
 * the callback and reports that the ad dialog closed.
 */
package unnamed;

import com.norrivex.risk.army.AdPointId;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.sdk.TaskActionType;
import com.ui.Button;
import com.ui.Utils;
import com.ui.Dialog;
import com.ui.BigNumber;
import com.ui.TextField;
import com.calrivio.tween.TweenFactory;

public class OfflineAdDialog extends Dialog {

    private final GameRoot game;
    private final MainScene scene;
    private final Player player;

    public OfflineAdDialog() {
        loadComponent("adDialog/离线界面");
        game = (GameRoot) app;
        scene = (MainScene) app.getScene();
        player = game.player;
    }

    @Override
    protected void buildContent() {

        // The x3 labels use gold.multiply(3), e.g. 200 shows as 600, matching collectReward(3) in
        // onVideoReward.
        BigNumber gold = player.offlineRewardPresenter.getRewardValue(1);
        ((TextField) getChild(new String[]{"gold1"})).setText(gold.format());
        ((TextField) getChild(new String[]{"text", "gold1"})).setText(gold.format());
        ((TextField) getChild(new String[]{"gold2"})).setText(gold.multiply(3).format());
        ((TextField) getChild(new String[]{"text", "gold2"})).setText(gold.multiply(3).format());

        getChild(new String[]{"videoBtn", "x3"}).addTween(TweenFactory.pulse(1, 5f, 2f).repeat(-1));

        // Registered against this dialog and dropped by unregisterAll in onClosed.
        player.listenVideoReward(this, this::onVideoReward);
        Utils.log("Notification 离线", new Object[]{player.offlineNotifier.notifyId});
        // The push event is tracked only when the stored notification id matches the offline
        // notification id.
        if (player.offlineNotifier.notifyId == OfflineNotifier.offlineNotifyId) {
            player.game.sdkHelper.tracker.trackEventWithValue("ok_push", 1);
        }

        // Preloaded here so onRefuseClicked can show the full-screen ad.
        game.sdkHelper.loadFullAd(AdPointId.FullAd_Offline);
        game.sdkHelper.tracker.reportAdShow(AdPointId.Video_OfflineReward);
    }

    private void onVideoReward(AdPointId adPointId) {

        // Rewards for other ad points are ignored, so only this dialog's video collects the
        // tripled reward.
        if (AdPointId.Video_OfflineReward == adPointId) {
            player.game.sdk.reportTaskAction(TaskActionType.WatchOfflineVideo);
            player.offlineRewardPresenter.collectReward(3);
            scene.effectLayer.flyGold(getChild(new String[]{"videoBtn"}), 30);
            close();
        }
    }

    @Override
    protected void initContent() {
        ((Button) getChild(new String[]{"refuseBtn"})).addClickListener(this::onRefuseClicked);
        ((Button) getChild(new String[]{"videoBtn"})).addClickListener(this::onVideoClicked);
    }

    private void onRefuseClicked(Button button) {
        player.offlineRewardPresenter.collectReward(1);
        scene.effectLayer.flyGold(getChild(new String[]{"videoBtn"}), 10);
        game.sdkHelper.showFullAd(AdPointId.FullAd_Offline);
        close();
    }

    private void onVideoClicked(Button button) {
        game.sdkHelper.prepareVideo(AdPointId.Video_OfflineReward);
    }

    @Override
    protected void onClosed() {
        // The reward callback is removed before super.onClosed, so a late video reward cannot
        // collect again after the dialog has closed.
        player.unregisterAll(this);
        game.sdkHelper.tracker.reportAdClose(AdPointId.Video_OfflineReward);
        super.onClosed();
    }

}
