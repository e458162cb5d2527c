/*
 * Drives the main screen's HUD. init looks up the buttons by name, binds click handlers that open
 * pages or dialogs and report to the tracker, and sets the initial state. The speed button
 * reflects the speed buff through its pages, title and a scheduled countdown. Red dots on the task
 * and drive-plane buttons follow player events. The new-year button follows a stage event answered
 * by the sdk. update feeds the speed bar and money header animation. pause and resume bracket
 * pages that cover the screen, and onHide drops the registrations.
 */
package unnamed;

import com.ui.Actor;
import com.ui.Button;
import com.ui.ProgressBar;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.StageEventType;
import com.norrivex.risk.army.sdk.EntranceButtonType;

public class MainPanelController {
    private MainScene scene;
    private GameRoot game;
    private Player player;
    public HomeTopPanel moneyHeadView;
    private Button taskButton;
    private Button speedButton;
    private Button shopButton;
    private Button introduceButton;
    private Button drivePlaneButton;
    private Button newYearButton;
    private ProgressBar speedBar;
    public Actor notifier;
    public Button settingButton;

    public MainPanelController(MainScene mainScene) {
        scene = mainScene;
        game = (GameRoot) mainScene.app;
    }

    public void init(Player player) {
        this.player = player;
        taskButton = (Button) scene.getChild("m_taskBtn");
        speedButton = (Button) scene.getChild("m_speedBtn");
        // speedBar is the speed button's child named bar; refreshSpeedBar null-checks it.
        speedBar = (ProgressBar) speedButton.getChild("bar");
        shopButton = (Button) scene.getChild("m_shopBtn");
        introduceButton = (Button) scene.getChild("m_introduceBtn");
        settingButton = (Button) scene.getChild("m_settingBtn");
        drivePlaneButton = (Button) scene.getChild("m_drivePlaneBtn");
        newYearButton = (Button) scene.getChild("newYearButton");
        moneyHeadView = new HomeTopPanel(scene, scene.getChild("realMoneyHead"));
        notifier = new Actor();
        scene.addChild(notifier);
        // Sits above realMoneyHead, which raiseRealMoneyHead raises to 100000.
        notifier.setSortingOrder(100001);
        bindButtons();
        refreshSpeedState();
        bindRedDotListeners();
        initNewYearButton();
        startSpeedCountdown();
        refreshDrivePlaneTips();
    }

    private void initNewYearButton() {
        SpineActor spine = (SpineActor) newYearButton.getChild("spineNode");
        spine.loadSpine("huodong");
        spine.playAnimation("stand");
        // The button stays hidden until the sdk answers checkNewYearButtonState with an
        // OnCheckNewYearButtonState stage event. That event's boolean first argument picks the
        // show or hide page.
        newYearButton.controllers.setPage("state", "hide");
        game.addStageListener(this, StageEventType.OnCheckNewYearButtonState, os -> onNewYearStateChanged(os));
        game.sdk.checkNewYearButtonState();
    }

    private void onNewYearStateChanged(Object[] os) {
        if (os != null && os.length > 0) {
            boolean show = (boolean) os[0];
            newYearButton.controllers.setPage("state", show ? "show" : "hide");
        }
    }

    private void bindButtons() {
        // This click goes through addClickListenerWithDelay with 1.0 s, while the other buttons
        // use plain listeners.
        newYearButton.addClickListenerWithDelay(btn -> onNewYearClick(btn), 1.0f);
        drivePlaneButton.addClickListener(btn -> onDrivePlaneClick(btn));
        taskButton.addClickListener(btn -> onTaskClick(btn));
        speedButton.addClickListener(btn -> onSpeedClick(btn));
        shopButton.addClickListener(btn -> onShopClick(btn));
        introduceButton.addClickListener(btn -> onIntroduceClick(btn));
        settingButton.addClickListener(btn -> onSettingClick(btn));
    }

    private void onNewYearClick(Button b) {
        game.sdk.onEntranceClick(EntranceButtonType.NewYear);
    }

    private void onDrivePlaneClick(Button b) {
        // Without network the dialog stays closed and a NoNetWork tip shows; with network, icon
        // click 2 is reported before DrivePlaneDialog opens.
        if (game.sdk.isNetworkAvailable()) {
            game.sdkHelper.tracker.reportIconClick(2);
            scene.obtain(DrivePlaneDialog.class);
        } else {
            scene.showErrorTip(ResultCode.NoNetWork);
        }
    }

    private void onTaskClick(Button b) {
        scene.obtain(TaskMainDialog.class);
    }

    private void onSpeedClick(Button b) {
        // Tracker action codes are 2 when a buff is already running, 3 with a toast when no
        // activations remain, and 1 when SpeedBoostPage opens. For example, an inactive buff with
        // 0 activations left reports 3 and opens nothing.
        int action;
        if (player.speedBuffPresenter.isSpeedBuffActive()) {
            action = 2;
        } else if (player.speedBuffPresenter.getRemainingActivates() <= 0) {
            action = 3;
            scene.showToast("今日加速次数已用完。");
        } else {
            scene.obtain(SpeedBoostPage.class);
            action = 1;
        }
        game.sdkHelper.tracker.reportAccelerate(action);
        // A speed-button click while the speed hint is up sends OnFingerGuideFinish with "speed",
        // which removes that FingerGuide.
        if (scene.guideHelper.speedGuideShown) {
            player.dispatchEvent(PlayerEventType.OnFingerGuideFinish, new Object[]{"speed"});
        }
    }

    private void onShopClick(Button b) {
        scene.obtain(ShopPage.class);
        game.sdkHelper.tracker.reportShopOpen();
    }

    private void onIntroduceClick(Button b) {
        scene.obtain(IntroduceDialog.class);
        game.sdkHelper.tracker.reportHelpOpen();
        // Icon click id 6 is reported alongside the help-open event.
        game.sdkHelper.tracker.reportIconClick(6);
    }

    private void onSettingClick(Button b) {
        scene.obtain(SettingPage.class);
        game.sdkHelper.tracker.reportSettingsOpen();
    }

    public void update(float dt) {
        // The bar value is re-read from getBuffProgress on each call, and dt only advances the
        // money header animation.
        refreshSpeedBar();
        moneyHeadView.tickAnimation(dt);
    }

    public void refreshPanel() {
        refreshSpeedCount();
        refreshDrivePlaneTips();
    }

    public void refreshSpeedState() {
        if (player.speedBuffPresenter.isSpeedBuffActive()) {
            speedButton.controllers.setPage("c1", "on");
        } else {
            speedButton.controllers.setPage("c1", "off");
        }
        refreshSpeedCount();
        startSpeedCountdown();
    }

    public void refreshSpeedCount() {
        // The title shows the remaining buff time only while the buff is active; when inactive,
        // the last text is left in place.
        if (player.speedBuffPresenter.isSpeedBuffActive()) {
            speedButton.setTitle(player.speedBuffPresenter.getBuffTimeText());
        }
    }

    private void refreshSpeedBar() {
        if (speedBar != null) {
            speedBar.setValue(player.speedBuffPresenter.getBuffProgress());
        }
    }

    public void raiseRealMoneyHead() {
        scene.getChild("realMoneyHead").setSortingOrder(100000);
    }

    public void lowerRealMoneyHead() {
        scene.getChild("realMoneyHead").setSortingOrder(0);
    }

    public void bindRedDotListeners() {
        // Both red dots start off and change only when their player events fire.
        drivePlaneButton.controllers.setPage("redot", "off");
        player.registerEvent(this, PlayerEventType.DrivePlaneFinishCountChange, () -> refreshDrivePlaneRedDot());
        taskButton.controllers.setPage("redot", "off");
        player.registerEvent(this, PlayerEventType.ShowTaskBtnRedot, () -> refreshTaskRedDot());
    }

    private void refreshDrivePlaneRedDot() {
        // The badge text is set to the count even at 0, and the red-dot page turns on only above
        // 0.
        drivePlaneButton.getChild("red").setTitle("" + player.drivePlanePresenter.getFinishCount());
        if (player.drivePlanePresenter.getFinishCount() > 0) {
            drivePlaneButton.controllers.setPage("redot", "on");
        } else {
            drivePlaneButton.controllers.setPage("redot", "off");
        }
    }

    private void refreshTaskRedDot() {
        taskButton.getChild("red").setTitle("" + player.getTaskRedDotCount());
        if (player.getTaskRedDotCount() > 0) {
            taskButton.controllers.setPage("redot", "on");
        } else {
            taskButton.controllers.setPage("redot", "off");
        }
    }

    public void startSpeedCountdown() {
        speedButton.controllers.setPage("count", "off");
        // Schedules updateSpeedCountdown at 1.0 s under the key speedCountdown with a repeat of
        // -1, after first turning the count page off.
        scene.scheduler.schedule(1.0f, () -> updateSpeedCountdown(), "speedCountdown", -1);
    }

    private void updateSpeedCountdown() {
        // A running buff hides the count; otherwise the count shows the remaining activations
        // while any remain, and at 0 the page keeps its last state.
        if (player.speedBuffPresenter.isSpeedBuffActive()) {
            speedButton.controllers.setPage("count", "off");
        } else if (player.speedBuffPresenter.getRemainingActivates() > 0) {
            speedButton.controllers.setPage("count", "on");
            speedButton.getChild("red").setTitle("" + player.speedBuffPresenter.getRemainingActivates());
        }
    }

    public void refreshDrivePlaneTips() {
        // Returns early when init has not yet looked up the button.
        if (drivePlaneButton == null) return;
        if (player.drivePlanePresenter.hasFinished()) {
            // The scene's drivePlaneBtnTips controller plays while a drive has finished and stops
            // otherwise.
            scene.controllers.play("drivePlaneBtnTips");
        } else {
            scene.controllers.stop("drivePlaneBtnTips");
        }
    }

    public void onShow() {
    }

    public void onHide() {
        // Drops the player-event registrations made by bindRedDotListeners and the stage
        // listeners, such as the new-year state listener.
        player.unregisterAll(this);
        game.removeStageListeners(this);
    }

    /** A page covers the main screen: the money header waits for it to close. */
    public void pause() {
        moneyHeadView.pendingRefresh++;
    }

    /** The page closed: the panel and the money header catch up. */
    public void resume() {
        refreshPanel();
        moneyHeadView.refreshAfterDialog();
    }

    /**
     * A full-screen page (drive plane) opens over the main screen: the money header, with its
     * head, balance and withdraw entrances, goes back under the dialogs.
     */
    public void hideEntryButtons() {
        lowerRealMoneyHead();
    }
}
