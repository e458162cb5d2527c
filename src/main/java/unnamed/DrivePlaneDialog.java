/*
 * Full-screen panel listing the drive-plane tasks, one TaskSlot per configured task id whose entry
 * view exists, plus a top fly scene and a running-flight timer. buildContent disables the SDK
 * entrance, builds the slots and registers listeners owned by this dialog: a per-second tick that
 * rebuilds every slot, SDK collect callbacks, and a task-change event that redraws the scene. The
 * start and reward buttons are wired only after the open tween ends (animateOpen, then
 * onEnterDone, then initContent), so initContent relies on every slot already holding its task
 * info. onRemove unregisters the listeners and onClosed re-enables the SDK entrance.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;
import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.Button;
import com.ui.Utils;
import com.ui.ListView;
import com.ui.ProgressBar;
import com.ui.TextUtil;
import com.ui.TextField;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.presenter.DrivePlanePresenter;

public class DrivePlaneDialog extends AdaptiveLayoutPanel {
    /**
     * 任务列表
     */
    Array<TaskSlot> slots = new Array<>();
    private final Actor root;
    private final Actor cloudOpenAnim;
    private final Actor flyStateView;
    private final TextField timeLabel;
    private final ListView listView;
    private final Actor entryContainer;

    public DrivePlaneDialog() {
        app.loadPackage("res/drive_plane.fui");
        setSize(app.getWidth(), app.getHeight());
        root = createChild("drive_plane/赚钱界面");
        root.setSize(getWidth(), getHeight());

        cloudOpenAnim = createChild("common/云朵开场动画");
        cloudOpenAnim.setCenter(getWidth() * 0.5f, getHeight() * 0.5f);

        flyStateView = root.getChild("flyState");

        timeLabel = (TextField) root.getChild("flyState", "timeText");
        listView = (ListView) root.getChild("listView");
        // The first list item holds all the entry views, which addSlot looks up by the names
        // "entry0", "entry1" and so on.
        entryContainer = listView.getItem(0);

        super.setShowMode(SHOW_FULL_SCREEN);
    }

    /**
     * Runs before the open tween, so the slots and their task info exist before initContent wires
     * the buttons.
     */
    @Override
    protected void buildContent() {
        //关闭SDK触发的按钮
        game.sdk.setEntranceEnabled(false);

        //控制界面隐藏入口按钮
        MainScene mainScene = (MainScene) app.getScene();
        mainScene.controller.hideEntryButtons();

        // Entry views are looked up by config position i, but an id whose view is missing is
        // skipped, so later slots get an index smaller than i.
        for (int i = 0; i < configs.drivePlaneConfig.taskIdList.length; i++) {
            addSlot(i, configs.drivePlaneConfig.taskIdList[i]);
        }

        // Each second every slot is rebuilt from the presenter, which is how the remaining-time
        // texts and the progress bar move.
        player.registerEvent(this, PlayerEventType.OnSecondTick, this::refreshAllSlots);

        // The gold callback also adds the amount text to the player; the count callback only
        // collects and refreshes.
        player.listenGoldFromSdk(this, this::onDriveCollect);
        player.listenCoinFromSdk(this, this::onDriveCollectCount);

        player.registerEvent(this, PlayerEventType.DrivePlaneTaskChange, this::onTaskListChanged);

        refreshScene();

        game.sdkHelper.tracker.reportWork();
        Utils.log("logEvent", player.offlineNotifier.notifyId);
        // The extra push event is tracked only when the notifier's last id equals the task
        // notification id.
        if (player.offlineNotifier.notifyId == OfflineNotifier.taskNotifyId) {
            player.game.sdkHelper.tracker.trackEventWithValue("ok_push", 2);
        }
    }

    private void refreshAllSlots() {
        for (int i = 0; i < slots.size; i++) {
            refreshSlot(slots.get(i).index);
        }
    }

    /**
     * The tag is "drive_plane_collect_" plus a number, e.g. "drive_plane_collect_3" gives 3, which
     * is passed to collectTask and refreshSlotsByTask; a non-numeric suffix throws
     * NumberFormatException. Gold is added only when the presenter accepts the collect.
     */
    private void onDriveCollect(String tag, String text) {
        if (tag.startsWith("drive_plane_collect_")) {
            int taskId = Integer.parseInt(tag.substring("drive_plane_collect_".length()));

            if (player.drivePlanePresenter.collectTask(taskId).result.isOk()) {
                player.addGoldAmount(text);
                refreshSlotsByTask(taskId);
            }
        }
    }

    /**
     * Parses the tag the same way as onDriveCollect, but only collects and refreshes; nothing is
     * added to the player here.
     */
    private void onDriveCollectCount(String key, long count) {
        if (key.startsWith("drive_plane_collect_")) {
            int taskId = Integer.parseInt(key.substring("drive_plane_collect_".length()));

            if (player.drivePlanePresenter.collectTask(taskId).result.isOk()) {
                refreshSlotsByTask(taskId);
            }
        }
    }

    /**
     * Only the top scene is redrawn here; the slots catch up on the next second tick.
     */
    private void onTaskListChanged() {
        refreshScene();
    }

    /**
     * 刷新顶部飞行场景：场景编号、飞机的飞行状态与图标。
     * */
    public void refreshScene() {
        // An active index of 0 is shown as page "scene1", so the scene pages start at 1; an index
        // of 3 selects "scene3".
        int level = player.drivePlanePresenter.getActiveTaskIndex();
        if (level == 0) {
            level = 1;
        }
        Actor flyScene = root.getChild("flyScene");
        flyScene.controllers.setPage("scene", "scene" + level);
        Actor plane = flyScene.getChild("plane");
        // A ready flag of 0 stops the plane's animation and shows the stop page; any other value
        // plays "stand" and shows flying.
        if (player.drivePlanePresenter.getReadyFlag() == 0) {
            plane.controllers.stop();
            flyScene.controllers.setPage("flyState", "stop");
        } else {
            plane.controllers.play("stand");
            flyScene.controllers.setPage("flyState", "flying");
        }
        Actor planeIcon = plane.getChild("icon");
        // The plane icon always shows the highest unlocked plane, not the plane used by the task.
        planeIcon.setIcon(player.planePresenter.getIconUrl(player.planePresenter.getMaxUnlockedPlaneId()));
    }

    /**
     * Ids without an entry view are skipped without any notice. Otherwise the slot is appended
     * with index equal to its list position and filled at once, so slot.task is set before
     * updateFlyState or initContent reads it.
     */
    public void addSlot(int entryIndex, int taskId) {
        Actor entry = entryContainer.getChild("entry" + entryIndex);
        if (entry == null) {
            return;
        }
        TaskSlot slot = new TaskSlot();
        slot.view = entry;
        slot.taskId = taskId;
        slot.index = slots.size;
        slots.add(slot);

        refreshSlot(slot.index);
    }

    /**
     * Several slots may share a task id, and every matching slot is refreshed.
     */
    void refreshSlotsByTask(int taskId) {
        for (int i = 0; i < slots.size; i++) {
            if (slots.get(i).taskId == taskId) {
                refreshSlot(slots.get(i).index);
            }
        }
    }

    /**
     * Replaces slot.task with fresh presenter info on each call, then pushes the texts and state
     * page into the entry view. The shared progress bar is set only for category 2 tasks in state
     * "doing". The method ends with updateFlyState, which scans all slots, so the cost of
     * refreshing every slot grows with the square of the slot count.
     */
    void refreshSlot(int index) {
        TaskSlot slot = slots.get(index);
        Actor view = slot.view;
        slot.task = player.drivePlanePresenter.buildInfo(slot.taskId);
        DrivePlanePresenter.DrivePlaneInfo task = slot.task;

        TextUtil.setText(task.title, view, "title");
        TextUtil.setText(task.totalReward, view, "reward");
        TextUtil.setText(task.timeText, view, "totalTime");
        TextUtil.setText(task.remainText, view, "doingBtn");

        // The state text is used directly as the page name of the entry's "state" controller.
        view.controllers.setPage("state", task.stateText);

        if (task.category == 2) {

            if (task.stateText.equals("doing")) {
                Utils.log("taskShow.flyProgress", task.progress);
                ((ProgressBar) root.getChild("flyState", "progress")).setValue(task.progress);
            }
        }
        updateFlyState();
    }

    /**
     * Keeps the last slot in list order whose task is category 2 and "doing". If no slot matches,
     * the view shows idle and the time label keeps its old text.
     */
    void updateFlyState() {
        TaskSlot runningSlot = null;
        for (int i = 0; i < slots.size; i++) {
            TaskSlot taskSlot = slots.get(i);
            if (taskSlot.task.category == 2 && taskSlot.task.stateText.equals("doing")) {
                runningSlot = taskSlot;
            }
        }

        if (runningSlot != null) {
            flyStateView.controllers.setPage("state", "flying");
            timeLabel.setText(runningSlot.task.remainText);
        } else {
            flyStateView.controllers.setPage("state", "idle");
        }
    }

    /**
     * Called from onEnterDone after the open tween, so the buttons stay without listeners during
     * the fade-in.
     */
    @Override
    protected void initContent() {
        for (int i = 0; i < slots.size; i++) {
            TaskSlot slot = slots.get(i);

            // Read once, when the button is wired; 1 selects the maintenance tips below and any
            // other value selects the flight tips.
            final int category = player.drivePlanePresenter.getTaskCategory(slot.task.key);

            ((Button) slot.view.getChild("startBtn")).addClickListener((Button btn) -> {

                //网络检测
                if (!game.sdk.isNetworkAvailable()) {
                    MainScene mainScene = (MainScene) app.getScene();
                    mainScene.showErrorTip(ResultCode.NoNetWork);
                    return;
                }

                //时间检测
                if (!game.sdk.isTimeValid()) {
                    MainScene mainScene = (MainScene) app.getScene();
                    mainScene.showErrorTip(ResultCode.InvalidTime);
                    return;
                }

                // On success the slot is redrawn first, then the start is tracked and a
                // notification with the task's title, reward and time is sent.
                ResultCode code = player.drivePlanePresenter.startTask(slot.task.key);
                if (code.isOk()) {
                    refreshSlot(slot.index);
                    game.sdkHelper.tracker.reportStartWork(slot.task.key);
                    player.offlineNotifier.sendTaskNotify(slot.task.title, slot.task.totalReward, slot.task.time);
                } else {
                    // Only AlreadyDoingAnotherTask and TaskDoneLimit show a toast; InvalidTime
                    // shows the error tip, and any other failure code shows nothing.
                    String tip = null;
                    if (code == ResultCode.AlreadyDoingAnotherTask) {
                        if (category == 1) {
                            tip = "正在保养中哦";
                        } else {
                            tip = "正在飞行中哦";
                        }
                    } else if (code == ResultCode.TaskDoneLimit) {
                        if (category == 1) {
                            tip = "今日保养已达上限，请明天再来哦！";
                        } else {
                            tip = "今日飞行已达上限，请明天再来哦！";
                        }
                    } else if (code == ResultCode.InvalidTime) {
                        MainScene mainScene = (MainScene) app.getScene();
                        mainScene.showErrorTip(ResultCode.InvalidTime);
                    }
                    if (tip != null) {
                        MainScene screen = (MainScene) app.getScene();
                        screen.showToast(tip);
                    }
                }
            });

            ((Button) slot.view.getChild("rewardBtn")).addClickListenerWithDelay((Button btn) -> {
                // The finish is tracked before the network check, so it is reported even when the
                // device is offline.
                game.sdkHelper.tracker.reportFinishWork(slot.task.key);
                if (!game.sdk.isNetworkAvailable()) {
                    MainScene mainScene = (MainScene) app.getScene();
                    mainScene.showErrorTip(ResultCode.NoNetWork);
                    return;
                }

                game.sdkHelper.tracker.sendParams();
                // Reward type 101 opens the gold collect dialog, with target gold equal to current
                // gold plus reward1; any other type opens the count dialog, which needs reward1 to
                // parse as an int. Both dialogs report back with the tag parsed by the collect
                // callbacks.
                if (slot.task.rewardType == 101) {
                    BigNumber targetGold = player.getGold().add(new BigNumber(slot.task.reward1));
                    player.game.sdk.showCollectDialog("drive_plane_collect_" + slot.task.key, slot.task.reward1, slot.task.reward2, player.getGoldText(), targetGold.format());
                } else {
                    player.game.sdk.showCollectCountDialog("drive_plane_collect_" + slot.task.key, Integer.parseInt(slot.task.reward1));
                }
            }, 1);
        }

        //关闭按钮
        ((Button) root.getChild("closeBtn")).addClickListener((Button btn) -> this.close());
    }

    /**
     * Hides the root, waits 0.7 s, fades it in over 0.5 s, and only then runs onEnterDone.
     */
    @Override
    protected void animateOpen() {
        beforeShow();

        root.setAlpha(0.0f);

        root.addTween(TweenFactory.sequence(
                TweenFactory.delay(0.7f),
                TweenFactory.fadeTo(0.5f, 1),
                TweenFactory.run(this::onEnterDone)
        ));
    }

    private void onEnterDone() {
        initContent();
        afterShow();
    }

    /**
     * Calling this closes the dialog as a side effect and always returns true.
     */
    @Override
    public boolean isModal() {
        this.close();
        return true;
    }

    @Override
    protected void onClosed() {
        super.onClosed();
        //打开SDK触发按钮
        game.sdk.setEntranceEnabled(true);
    }

    @Override
    protected void afterShow() {
        super.afterShow();
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // These remove the listeners added in buildContent.
        player.unregisterAll(this);
    }

    /**
     * One task entry: its view, its configured task id, the latest presenter info set by
     * refreshSlot, and its position in slots.
     */
    public static class TaskSlot {
        public Actor view;
        public int taskId;
        public DrivePlanePresenter.DrivePlaneInfo task;
        public int index;
    }
}
