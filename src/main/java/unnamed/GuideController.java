/*
 * Coordinates the main scene's tutorial and button hints. checkGuide picks a step from
 * guidePresenter and shows it on a GuideScreen that is created lazily and reused. When that screen
 * is removed, OnGuideFinish is dispatched and completion may be reported to the sdk. The class
 * also places FingerGuide hints on the speed, scratch-card, turntable and recycle buttons, either
 * from player events or from direct calls. It keeps one public shown flag per hint, which
 * FingerGuide resets when it is removed. init must run first, since it stores the scene and player
 * and registers the listeners.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.ui.Actor;
import com.ui.Utils;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;

public class GuideController {
    private Player player;
    private MainScene scene;
    private GuideScreen guideNode;
    public boolean speedGuideShown;
    public boolean scratchCardGuideShown;
    public boolean turntableGuideShown;
    public boolean recycleGuideShown;

    public void init(MainScene scene, Player player) {
        this.player = player;
        this.scene = scene;
        registerListeners();
    }

    public void checkGuide() {
        // A true skipguide config value turns off every tutorial step.
        if (player.game.sdk.getConfigBoolean("skipguide", false)) return;
        // A positive step resumes at that step; a step of -1 or a link id of 0 starts from step
        // 1001, and any other state shows nothing.
        if (player.guidePresenter.getStep() > 0) {
            showGuide(player.guidePresenter.getStep(), 0.2f);
        } else if (player.guidePresenter.getStep() == -1 || player.guidePresenter.getLinkId() == 0) {
            showGuide(1001, 0.2f);
        }
    }

    public void showGuide(int guideId, float delay) {
        // One GuideScreen serves every call until it is removed. Its removal listener nulls the
        // field and runs finishGuide, so the next call builds a fresh screen.
        if (guideNode == null) {
            guideNode = new GuideScreen();
            scene.addChild(guideNode);
            guideNode.setOnRemovedListener(node -> onGuideNodeDone(node));
        }
        scene.scheduler.schedule(delay, () -> setGuideStep(guideId));
    }

    private void onGuideNodeDone(Actor a) {
        guideNode = null;
        finishGuide();
    }

    private void setGuideStep(int guideId) {
        guideNode.setStep(guideId);
    }

    private void finishGuide() {
        player.dispatchEventNow(PlayerEventType.OnGuideFinish);
        checkAfterGuide();
    }

    public void checkAfterGuide() {
        // Completion reaches the sdk only when guidePresenter.isFinished(5) holds.
        if (player.guidePresenter.isFinished(5)) {
            player.game.sdk.onGuideCompleted();
        }
    }

    private void registerListeners() {
        player.registerEvent(this, PlayerEventType.onCloseLackGoldDialog, () -> onLackGoldDialogClosed());
        player.registerEventCallback(this, PlayerEventType.onCloseUnlockNewPlaneDialog, os -> onUnlockPlaneDialogClosed(os));
    }

    private void onLackGoldDialogClosed() {
        showSpeedGuide();
    }

    private void onUnlockPlaneDialogClosed(Object[] os) {
        // The payload holds the turntable count, then the scratch-card count, and one event can
        // show both hints.
        if (os == null || os.length < 1) return;
        int turnCount = (int) os[0];
        int cardCount = (int) os[1];
        Utils.log("转盘剩余次数：", turnCount, " ,刮刮卡剩余次数：", cardCount);
        if (turnCount > 0) {
            showTurntableGuide();
        }
        if (cardCount > 0) {
            showScratchCardGuide();
        }
    }

    public void showSpeedGuide() {
        if (!player.guidePresenter.canSpeedGuide()) return;
        // The flag is set before the hint is added. Only the speed hint is also recorded in
        // guidePresenter.
        speedGuideShown = true;
        player.guidePresenter.markSpeedGuideUsed();
        FingerGuide guide = new FingerGuide("speed", 10.0f);
        scene.addChild(guide);
        Actor btn = scene.getChild("m_speedBtn");
        Vector2 pos = btn.localToStage(0.5f, 0.5f);
        guide.setPosition(pos.x, pos.y);
    }

    public void showScratchCardGuide() {
        if (!player.guidePresenter.shouldShowScratchCardGuide()) return;
        scratchCardGuideShown = true;
        FingerGuide guide = new FingerGuide("scratchCard", 10.0f);
        scene.addChild(guide);
        Actor btn = scene.getChild("m_scratchCardBtn");
        Vector2 pos = btn.localToStage(0.5f, 0.5f);
        // Unlike the speed hint, the scratch-card and turntable hints sit 30 units off the button
        // centre on y.
        guide.setPosition(pos.x, pos.y + 30.0f);
    }

    public void showTurntableGuide() {
        if (!player.guidePresenter.shouldShowTurntableGuide()) return;
        turntableGuideShown = true;
        FingerGuide guide = new FingerGuide("turntable", 10.0f);
        scene.addChild(guide);
        Actor btn = scene.getChild("m_rouletteBtn");
        Vector2 pos = btn.localToStage(0.5f, 0.5f);
        guide.setPosition(pos.x, pos.y + 30.0f);
    }

    public void showRecycleGuide() {
        // Only this hint checks its own shown flag here. The flag is set after the actor is added.
        if (recycleGuideShown) return;
        if (!player.guidePresenter.shouldShowRecycleGuide()) return;
        int slotIdx = player.parkPresenter.findLowestPark();
        // No hint appears when findLowestPark returns -1.
        if (slotIdx == -1) return;
        Vector2 from = scene.parkSlots.get(slotIdx).iconPos;
        Vector2 to = scene.getChild("m_recycleBtn").getCenter();
        // The hint slides from the park slot's icon to the recycle button's centre on the looping
        // tween.
        FingerGuide guide = new FingerGuide("recycle", 10, from, to);
        scene.addChild(guide);
        recycleGuideShown = true;
    }
}
