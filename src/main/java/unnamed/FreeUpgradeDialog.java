/*
 * Dialog that offers a free plane upgrade for one park slot in return for a rewarded video.
 * setArgs must supply the slot before buildContent runs, because buildContent reads that slot's
 * plane id, adds the free upgrade step, shows both levels and starts listening for video rewards.
 * The video button only asks the SDK to prepare a video, and the upgrade itself happens in
 * onAdResult when the matching ad point reports a reward. onClosed unregisters the listener and
 * tracks the ad close.
 */
package unnamed;

import com.ui.Actor;
import com.ui.Button;
import com.ui.Utils;
import com.ui.Dialog;
import com.ui.TextField;
import com.norrivex.risk.army.AdPointId;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;

public class FreeUpgradeDialog extends Dialog {
    private final GameRoot game;
    private final MainScene scene;
    /**
     * Stays -1 when no argument is given, and that value is still passed to the presenter.
     */
    private int slot = -1;
    private int startLevel;
    private int levelStep;
    private final Player player;
    private int targetLevel;

    public FreeUpgradeDialog() {
        loadComponent("adDialog/免费升级飞机界面");
        this.game = (GameRoot) app;
        this.scene = (MainScene) app.getScene();
        this.player = game.player;
    }

    @Override
    public void setArgs(Object[] args) {
        super.setArgs(args);
        if (args != null && args.length > 0) {
            // The first argument must be an Integer; any other type throws ClassCastException.
            this.slot = (Integer) args[0];
        }
    }

    @Override
    protected void buildContent() {
        this.startLevel = player.parkPresenter.getPlaneId(slot);
        this.levelStep = player.parkPresenter.getFreeUpgradeLevels(startLevel);

        // A plane at level 5 with a free step of 2 gives a target of 7, shown as "lv.5" and
        // "lv.7".
        targetLevel = startLevel + levelStep;

        Actor startIcon = getChild("icon1");
        startIcon.setIcon(player.planePresenter.getIconUrl(startLevel));

        Actor targetIcon = getChild( "icon2");
        targetIcon.setIcon(player.planePresenter.getIconUrl(targetLevel));

        TextField lv1 = (TextField) getChild( "lv1");
        lv1.setText("lv." + startLevel);

        TextField lv2 = (TextField) getChild( "lv2");
        lv2.setText("lv." + targetLevel);

        player.listenVideoReward(this, this::onAdResult);

        game.sdkHelper.tracker.reportAdShow(AdPointId.Video_FreeUpgradePlane);
    }

    private void onAdResult(AdPointId pointId) {
        // Rewards for other ad points are ignored. For this point the dialog closes whether or not
        // the upgrade succeeds, and the effect starts from the video button's centre.
        if (AdPointId.Video_FreeUpgradePlane == pointId) {
            if(player.parkPresenter.upgradePlane(slot, levelStep).isOk()){
                scene.playUpgradeEffect(slot, targetLevel, getChild("videoBtn").localToStage(0.5F, 0.5F));
            }else{
                Utils.log("奖励免费升级 失败", slot);
            }
            close();
        }
    }

    @Override
    protected void onClosed() {
        player.unregisterAll(this);
        game.sdkHelper.tracker.reportAdClose(AdPointId.Video_FreeUpgradePlane);
        super.onClosed();
    }

    @Override
    protected void initContent() {
        ((Button) getChild("refuseBtn")).addClickListener(this::onRefuseClick);
        ((Button) getChild( "videoBtn")).addClickListener(this::onVideoClick);
    }

    private void onRefuseClick(Button btn) {
        close();
    }

    private void onVideoClick(Button btn) {
        game.sdkHelper.prepareVideo(AdPointId.Video_FreeUpgradePlane);
    }
}
