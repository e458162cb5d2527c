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

/**
 * Wires the main screen's buttons, red dots and speed-boost display to player state. init must run
 * before any other method, since it fills the button fields.
 */
public class MainPanelController {
    private MainScene scene;
    private GameRoot context;
    private Player army;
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

    public MainPanelController(MainScene ArmyScene) {
        scene = ArmyScene;
        context = (GameRoot) ArmyScene.app;
    }

    public void init(Player ArmyPlayer) {
        army = ArmyPlayer;
        taskButton = (Button) scene.getChild("m_taskBtn");
        speedButton = (Button) scene.getChild("m_speedBtn");
        // The bar is a child of the speed button, so that button must be fetched first.
        speedBar = (ProgressBar) speedButton.getChild("bar");
        shopButton = (Button) scene.getChild("m_shopBtn");
        introduceButton = (Button) scene.getChild("m_introduceBtn");
        settingButton = (Button) scene.getChild("m_settingBtn");
        drivePlaneButton = (Button) scene.getChild("m_drivePlaneBtn");
        newYearButton = (Button) scene.getChild("newYearButton");
        moneyHeadView = new HomeTopPanel(scene, scene.getChild("realMoneyHead"));
        notifier = new Actor();
        scene.addChild(notifier);
        // Sits above realMoneyHead, which setRealMoneyMax raises to 100000.
        notifier.setSortingOrder(100001);
        // Buttons are bound before the refresh calls below, which read and change their controller
        // pages.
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
        // Hidden until the SDK answers through OnCheckNewYearButtonState. The listener is
        // registered before the check is requested so the answer is not missed.
        newYearButton.controllers.setPage("state", "hide");
        MainPanelController ctrl = this;
        context.addStageListener(this, StageEventType.OnCheckNewYearButtonState, os -> ctrl.onNewYearStateChanged(os));
        context.sdk.checkNewYearButtonState();
    }

    private void onNewYearStateChanged(Object[] os) {
        if (os != null && os.length > 0) {
            // Payload[0] is a boolean: show or hide.
            boolean show = (boolean) os[0];
            newYearButton.controllers.setPage("state", show ? "show" : "hide");
        }
    }

    private void bindButtons() {
        MainPanelController ctrl = this;
        newYearButton.addClickListenerWithDelay(btn -> ctrl.onNewYearClick(btn), 1.0f);
        drivePlaneButton.addClickListener(btn -> ctrl.onDrivePlaneClick(btn));
        taskButton.addClickListener(btn -> ctrl.onTaskClick(btn));
        speedButton.addClickListener(btn -> ctrl.onSpeedClick(btn));
        shopButton.addClickListener(btn -> ctrl.onShopClick(btn));
        introduceButton.addClickListener(btn -> ctrl.onIntroduceClick(btn));
        settingButton.addClickListener(btn -> ctrl.onSettingClick(btn));
    }

    private void onNewYearClick(Button b) {
        context.sdk.onEntranceClick(EntranceButtonType.NewYear);
    }

    private void onDrivePlaneClick(Button b) {
        // Without network only an error tip is shown, and nothing is tracked.
        if (context.sdk.isNetworkAvailable()) {
            context.stageHelper.flyer.reportIconClick(2);
            scene.obtain(DrivePlaneDialog.class);
        } else {
            scene.showErrorTip(ResultCode.NoNetWork);
        }
    }

    private void onTaskClick(Button b) {
        scene.obtain(TaskMainDialog.class);
    }

    private void onSpeedClick(Button b) {
        // Tracked action: 1 means the page opened, 2 means already speeding, 3 means no boosts
        // left today. Every click is tracked.
        int action;
        if (army.signInPresenter.isSpeedBuffActive()) {
            action = 2;
        } else if (army.signInPresenter.getRemainingActivates() <= 0) {
            action = 3;
            scene.showToast("今日加速次数已用完。");
        } else {
            scene.obtain(SpeedBoostPage.class);
            action = 1;
        }
        context.stageHelper.flyer.reportAccelerate(action);
        // Dismisses a visible speed hint by name; "speed" must match the name used in
        // GuideController.showSpeedGuide.
        if (scene.guideHelper.speedGuideShown) {
            army.dispatchEvent(PlayerEventType.OnFingerGuideFinish, new Object[]{"speed"});
        }
    }

    private void onShopClick(Button b) {
        scene.obtain(ShopPage.class);
        context.stageHelper.flyer.reportShopOpen();
    }

    private void onIntroduceClick(Button b) {
        scene.obtain(IntroduceDialog.class);
        context.stageHelper.flyer.reportHelpOpen();
        context.stageHelper.flyer.reportIconClick(6);
    }

    private void onSettingClick(Button b) {
        scene.obtain(SettingPage.class);
        context.stageHelper.flyer.reportSettingsOpen();
    }

    public void update(float dt) {
        // Runs every frame, so the bar follows boost progress continuously.
        refreshSpeedBar();
        moneyHeadView.tickAnimation(dt);
    }

    public void refreshPanel() {
        refreshSpeedCount();
        refreshDrivePlaneTips();
    }

    public void refreshSpeedState() {
        if (army.signInPresenter.isSpeedBuffActive()) {
            speedButton.controllers.setPage("c1", "on");
        } else {
            speedButton.controllers.setPage("c1", "off");
        }
        refreshSpeedCount();
        startSpeedCountdown();
    }

    public void refreshSpeedCount() {
        if (army.signInPresenter.isSpeedBuffActive()) {
            // Text changes only while speeding; otherwise the last text stays.
            speedButton.setTitle(army.signInPresenter.getBuffTimeText());
        }
    }

    private void refreshSpeedBar() {
        if (speedBar != null) {
            speedBar.setValue(army.signInPresenter.getBuffProgress());
        }
    }

    public void setRealMoneyMax() {
        scene.getChild("realMoneyHead").setSortingOrder(100000);
    }

    public void clearRealMoney() {
        scene.getChild("realMoneyHead").setSortingOrder(0);
    }

    public void bindRedDotListeners() {
        // Red dots start hidden and appear only after the first matching player event.
        drivePlaneButton.controllers.setPage("redot", "off");
        MainPanelController ctrl = this;
        army.registerEvent(this, PlayerEventType.DrivePlaneFinishCountChange, () -> ctrl.refreshDrivePlaneRedDot());
        taskButton.controllers.setPage("redot", "off");
        army.registerEvent(this, PlayerEventType.ShowTaskBtnRedot, () -> ctrl.refreshTaskRedDot());
    }

    private void refreshDrivePlaneRedDot() {
        // The count is written even when zero; the redot page decides visibility.
        drivePlaneButton.getChild("red").setTitle("" + army.luckyStarPresenter.getFinishCount());
        if (army.luckyStarPresenter.getFinishCount() > 0) {
            drivePlaneButton.controllers.setPage("redot", "on");
        } else {
            drivePlaneButton.controllers.setPage("redot", "off");
        }
    }

    private void refreshTaskRedDot() {
        taskButton.getChild("red").setTitle("" + army.getDayCount());
        if (army.getDayCount() > 0) {
            taskButton.controllers.setPage("redot", "on");
        } else {
            taskButton.controllers.setPage("redot", "off");
        }
    }

    public void startSpeedCountdown() {
        speedButton.controllers.setPage("count", "off");
        MainPanelController ctrl = this;
        // Ticks every second with no repeat limit (-1).
        scene.scheduler.schedule(1.0f, () -> ctrl.updateSpeedCountdown(), "speedCountdown", -1);
    }

    private void updateSpeedCountdown() {
        if (army.signInPresenter.isSpeedBuffActive()) {
            speedButton.controllers.setPage("count", "off");
        } else if (army.signInPresenter.getRemainingActivates() > 0) {
            speedButton.controllers.setPage("count", "on");
            speedButton.getChild("red").setTitle("" + army.signInPresenter.getRemainingActivates());
        }
    }

    public void refreshDrivePlaneTips() {
        if (drivePlaneButton == null) return;
        if (army.luckyStarPresenter.hasFinished()) {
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
        army.unregisterAll(this);
        context.removeStageListeners(this);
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
        clearRealMoney();
    }
}
