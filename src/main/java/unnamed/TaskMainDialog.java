/*
 * Shows a full-screen task panel with a daily task list, a seven-day sign-in strip and an
 * achievement list, all filled from UiTaskMessage replies delivered by the player's task
 * presenter. buildContent pauses the scene controller, disables sdk entrances and registers
 * listeners for new days, task data and sdk gold, then asks the presenter for data. Each reply
 * refreshes the parts it carries, and the first reply also plays the entrance tween, which after
 * 0.4 s wires the close and sign-in buttons and the page tracking. Row and sign-in buttons forward
 * to the sdk, and rewards reported back under a "task_collect_" key are claimed in
 * onTaskCollected. onRemove drops the listeners, and onClosed undoes the pause and the entrance
 * lock.
 */
package unnamed;

import com.badlogic.gdx.utils.Array;
import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.Button;
import com.ui.Utils;
import com.ui.ControllerGroup;
import com.ui.ListView;
import com.ui.ProgressBar;
import com.ui.TextUtil;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.sdk.EntranceButtonType;
import com.norrivex.risk.army.sdk.UiTaskMessage;

import java.util.Comparator;

public class TaskMainDialog extends AdaptiveLayoutPanel {

    /**
     * Sets the size of dayItems and the modulus for sign-in reward indices. The layout children
     * are named day1 to day7.
     */
    private static final int MAX_SIGN_IN_DAYS = 7;
    /**
     * This name and GROWTH_PAGE are compared with the view's controller page in the listener added
     * by onContentReady, which reports them as page 1 and page 2.
     */
    private static final String DAILY_PAGE = "task";
    private static final String GROWTH_PAGE = "achievement";

    private final Actor view;
    private MainScene scene;
    /**
     * Filled in the constructor, with index 0 holding child day1 and index 6 holding day7.
     */
    Actor[] dayItems = new Actor[MAX_SIGN_IN_DAYS];
    /**
     * Cleared and rebuilt on each daily task update, in the same order as the rows in
     * taskListView.
     */
    Array<DailyTaskEntry> dailyTaskItems = new Array<>();
    Array<AchievementEntry> achievementItems = new Array<>();
    private final ListView taskListView;
    private final ListView achievementListView;
    /**
     * Set by the first playEntranceAnimation call, so the tween, initContent and onContentReady
     * run once per dialog and button listeners are not added twice.
     */
    private boolean introPlayed;

    public TaskMainDialog(){
        super();
        app.loadPackage("res/task.fui");
        // The panel and its view both take the full app size, and onOpenFinished resizes the view
        // again after opening.
        setSize(app.getWidth(), app.getHeight());
        view = createChild("task/\u4efb\u52a1\u754c\u9762");
        view.setSize(getWidth(), getHeight());
        // The Y-scale tweens in playEntranceAnimation and animateClose scale the view around this
        // pivot.
        view.setPivot(0.5f, 1f, false);
        scene = (MainScene) app.getScene();
        for (int i = 0; i < MAX_SIGN_IN_DAYS; i++) {
            dayItems[i] = view.getChild("signIn", "day" + (i + 1));
        }
        taskListView = (ListView) view.getChild("taskListView");
        achievementListView = (ListView) view.getChild("achievementListView");
    }

    private void playEntranceAnimation() {
        // Later replies, for example after a new day or a claimed reward, only refresh the
        // content.
        if (introPlayed) {
            return;
        }
        view.setVisible(true);
        introPlayed = true;
        // The view starts collapsed in Y and fully transparent, so both tweens grow it into place.
        // animateOpen had hidden it, and it was made visible just above.
        view.setScale(1F, 0F);
        view.setAlpha(0f);
        // Both tweens last 0.3 s and onEnterDone fires at 0.4 s, so buttons get bound and listeners
        // get added only after the view is fully shown.
        view.addTween(TweenFactory.fadeTo(0.3f, 1f));
        view.addTween(TweenFactory.scaleXYTo(0.3f, 1f, 1f, EaseType.BackOut));
        view.addTween(TweenFactory.delayCall(0.4f, () -> {
            onEnterDone();
        }));
    }

    private void onEnterDone() {
        // Buttons are wired first, then the sdk is told the dialog is shown and page tracking
        // starts.
        initContent();
        onContentReady();
    }

    @Override
    protected void onContentReady() {
        super.onContentReady();
        game.sdk.onTaskDialogShown();
        // The tracker gets a flag saying whether the drive-plane presenter has finished.
        game.sdkHelper.tracker.reportTask(player.drivePlanePresenter.hasFinished());
        view.controllers.addListener(new ControllerGroup.ChangeListener() {
            @Override
            public void onControllerChange(Actor viewObject, String propertyName, int oldValue, String newValue, int intValue, boolean applyResult) {
                // Any other page value is ignored.
                if (GROWTH_PAGE.equals(newValue)) {
                    game.sdkHelper.tracker.reportTaskPage(2);
                } else if (DAILY_PAGE.equals(newValue)) {
                    game.sdkHelper.tracker.reportTaskPage(1);
                }
            }
        });
    }

    @Override
    protected void animateOpen() {
        removeBackground();
        // Kept hidden until the first data reply makes playEntranceAnimation show it.
        view.setVisible(false);
    }

    @Override
    protected void animateClose() {
        // This mirrors the entrance by collapsing to scale (1, 0) and alpha 0. The panel's own 0.3
        // s removal matches the length of the tweens.
        view.addTween(TweenFactory.scaleXYTo(0.3f, 1f, 0f, EaseType.BackIn));
        view.addTween(TweenFactory.fadeTo(0.3f, 0.0f));
        addTween(TweenFactory.removeAfter(0.3f));
    }

    @Override
    protected void buildContent() {
        ((MainScene) app.getScene()).controller.pause();
        game.sdk.setEntranceEnabled(false);
        // A new day only asks for fresh data, and the reply then arrives through
        // onReceiveUIShowData.
        player.registerEvent(this, PlayerEventType.OnNewDayComing, () -> {
            onNewDay();
        });
        // The listener is added before refreshView, so a reply delivered during that call is still
        // received.
        player.taskPresenter.register(this, message -> onReceiveUIShowData(message));
        player.taskPresenter.refreshView();
        // Gold reports from the sdk are routed to onTaskCollected, which acts only on keys built
        // by onDailyTaskCollect.
        player.listenGoldFromSdk(this, (key, amount) -> onTaskCollected(key, amount));
    }

    private void onNewDay() {
        player.taskPresenter.refreshView();
    }

    private void onReceiveUIShowData(UiTaskMessage uiTaskMessage) {
        if (Utils.DEBUG) {
            Utils.log("TaskMainDialog", "ReceiveUIShowDataListener");
        }
        // The loading indicator is hidden at once whenever data arrives.
        app.hideLoading(0f);
        updateShowData(uiTaskMessage);

        playEntranceAnimation();
    }

    private void onTaskCollected(String key, String amount) {
        // Keys without this prefix are ignored entirely.
        if (key.startsWith("task_collect_")) {
            // strip the "task_collect_" prefix
            String realKey = key.substring(13);
            // The prefix is 13 characters long, so "task_collect_merge_plane" gives "merge_plane".
            // If the claim is ok, fresh data is requested and loading hides after 0.3 s.
            if (player.taskPresenter.claimTaskReward(realKey).isOk()) {
                player.taskPresenter.refreshView();
                app.hideLoading(0.3f);
            }
            // The reported amount is added to the player's gold whether or not the claim returned
            // ok.
            player.addGoldAmount(amount);
        }
    }

    /*更新显示数据*/
    void updateShowData(UiTaskMessage uiTaskMessage) {
        // The three parts are updated in this order. Each update returns early on null data and
        // leaves its current display as it is.
        Utils.log("setUIShowData", uiTaskMessage);
        //任务
        updateDailyTasks(uiTaskMessage.dailyTasks);
        //签到
        updateSignInData(uiTaskMessage.signIn);
        //成就
        updateAchievements(uiTaskMessage.achievements);
    }

    private void updateDailyTasks(UiTaskMessage.TaskList taskList) {
        // A missing list keeps the existing rows instead of clearing them.
        if (taskList == null || taskList.items == null) {
            return;
        }
        if (Utils.DEBUG) {
            Utils.log("TaskMainDialog", "updateDailyTaskShowData");
        }
        // Entries and list rows are cleared together, so index i refers to the same task in both.
        dailyTaskItems.clear();
        taskListView.removeAllItems();
        // The copy is sorted, so the message's own item order is unchanged.
        Array<UiTaskMessage.TaskItem> values = new Array<>(taskList.items);
        // higher sort order first
        values.sort(new Comparator() {
            @Override
            public int compare(Object first, Object second) {
                return compareItems((UiTaskMessage.TaskItem) first, (UiTaskMessage.TaskItem) second);
            }

            public int compareItems(UiTaskMessage.TaskItem data, UiTaskMessage.TaskItem other) {
                // Gives descending order by sortOrder. For example, orders 1, 5 and 3 come out as
                // 5, 3 and 1.
                if (data.sortOrder < other.sortOrder) {
                    return 1;
                }
                if (data.sortOrder > other.sortOrder) {
                    return -1;
                }
                return 0;
            }
        });
        for (int i = 0; i < values.size; i++) {
            DailyTaskEntry item = new DailyTaskEntry();
            item.data = values.get(i);
            item.view = taskListView.addItem("task/\u4efb\u52a1/\u4efb\u52a1\u6761\u76ee");
            item.key = item.data.key;
            dailyTaskItems.add(item);
            bindDailyTaskItem(item);

            Utils.log("\u6d4b\u8bd5\u4efb\u52a1\u6309\u94ae", item.key);
            ((Button) item.view.getChild("goBtn")).addClickListenerWithDelay(btn -> {
                onDailyTaskGo(item, btn);
            }, 1f);
            ((Button) item.view.getChild("collectBtn")).addClickListenerWithDelay(btn -> {
                onDailyTaskCollect(item, btn);
            }, 1f);
        }
    }

    private void onDailyTaskGo(DailyTaskEntry entry, Button source) {
        // goTask is reported for every key before the switch. Keys not listed here, and
        // get_offline_reward, leave the dialog open.
        player.game.sdk.goTask(entry.key);
        switch(entry.key){
            case "unlock_new_plane":
                close();
                break;
            case "recycle_plane":
                close();
                break;
            case "play_turntable":
                game.sdk.onEntranceClick(EntranceButtonType.Roulette);
                close();
                break;
            case "play_scratchcard":
                game.sdk.onEntranceClick(EntranceButtonType.ScratchCard);
                close();
                break;
            case "merge_plane":
                close();
                break;
            case "open_float_coin":
                close();
                break;
            case "get_speed_buff":
                // The boost page opens only when no speed buff is active. Otherwise a toast is
                // shown and the dialog stays open.
                if (!player.speedBuffPresenter.isSpeedBuffActive()) {
                    scene.obtain(SpeedBoostPage.class);
                    close();
                } else {
                    scene.showToast("正在加速中！");
                }
                break;
            case "watch_reward_video":
                close();
                break;
            case "buy_plane_in_shop":
                scene.obtain(ShopPage.class);
                close();
                break;
            case "parking_full":
                close();
                break;
            case "drivePlane":
                scene.obtain(DrivePlaneDialog.class);
                close();
                break;
            case "get_offline_reward":
                break;
        }
    }

    private void onDailyTaskCollect(DailyTaskEntry entry, Button source) {
        // The collect is reported to the tracker before any reward is requested.
        game.sdkHelper.tracker.reportTaskReward(entry.key);
        game.sdkHelper.tracker.sendParams();
        // Type 101 goes through an sdk collect dialog that is shown the current gold text and the
        // formatted total after the reward. For example, gold 500 with reward "200" gives a target
        // of 700. Its key carries the "task_collect_" prefix that onTaskCollected strips. All
        // other types are collected directly by key.
        if (entry.data.rewardType == 101) {
            String reward = entry.data.reward;
            BigNumber oldGold = player.getGold();
            BigNumber targetGold = oldGold.add(new BigNumber(reward));
            player.game.sdk.showCollectDialog("task_collect_" + entry.key, entry.data.reward, entry.data.rewardData, player.getGoldText(), targetGold.format());
        } else {
            player.game.sdk.collectTask(entry.key);
        }
    }

    private void bindDailyTaskItem(DailyTaskEntry item) {
        Actor taskItem = item.view;
        UiTaskMessage.TaskItem data = item.data;
        TextUtil.setText(data.desc, taskItem, "desc");
        TextUtil.setText("+" + data.reward, taskItem, "reward");
        // Only rewardType 1 selects the coin page, and every other value, 101 included, selects
        // gold.
        taskItem.controllers.setPage("rewardType", data.rewardType == 1 ? "coin" : "gold");
        // State 0 maps to idle, 1 to collect, and any other value to complete. The same mapping is
        // used for achievements.
        taskItem.controllers.setPage("state", data.state == 0 ? "idle" : (data.state == 1 ? "collect" : "complete"));
        TextUtil.setText("" + data.progress, taskItem, "progress", "value");
        TextUtil.setText("/" + data.target, taskItem, "progress", "target");
        ((ProgressBar) taskItem.getChild("progress")).setValue((float) data.progress / (float) data.target);
        taskItem.getChild("icon").setIcon("task/img/icon/" + data.icon);
    }

    /**
     * Holds one daily row: its view, the message item it was bound from, and that item's key.
     */
    class DailyTaskEntry {
        Actor view;
        UiTaskMessage.TaskItem data;
        String key;
    }

    private void bindAchievementItem(AchievementEntry achievement) {
        Actor achievementItem = achievement.view;
        UiTaskMessage.Achievement data = achievement.data;
        TextUtil.setText(data.desc, achievementItem, "desc");
        TextUtil.setText("+" + data.reward, achievementItem, "reward");
        achievementItem.controllers.setPage("state", data.state == 0 ? "idle" : (data.state == 1 ? "collect" : "complete"));
        // Achievement icons come from the plane icon folder, while task icons come from the task
        // folder.
        achievementItem.getChild("icon").setIcon("plane/icon/" + data.icon);
    }

    private void updateAchievements(UiTaskMessage.AchievementList achievementList) {
        if (achievementList == null || achievementList.items == null) {
            return;
        }

        achievementItems.clear();
        achievementListView.removeAllItems();
        // Achievements keep the message's order, with no sorting.
        for (int i = 0; i < achievementList.items.length; i++) {
            AchievementEntry item = new AchievementEntry();
            item.data = achievementList.items[i];
            item.view = achievementListView.addItem("task/\u4efb\u52a1/\u6210\u5c31\u6761\u76ee");
            item.key = item.data.key;
            bindAchievementItem(item);
            achievementItems.add(item);

            ((Button) item.view.getChild("collectBtn")).addClickListenerWithDelay(btn -> {
                onAchievementCollect(item, btn);
            }, 1f);
        }
    }

    private void onAchievementCollect(AchievementEntry entry, Button source) {
        player.game.sdk.collectAchievement(entry.key);
    }

    private void updateSignInData(UiTaskMessage.SignInInfo signInData) {
        if (signInData == null) {
            return;
        }
        // Reward indices wrap at seven, so dayIndex 6 gives tomorrow's reward from rewards[0].
        int tomorrowReward = signInData.rewards[(signInData.dayIndex + 1) % MAX_SIGN_IN_DAYS];
        int todayReward = signInData.rewards[signInData.dayIndex % MAX_SIGN_IN_DAYS];
        Utils.log("todayRewardtodayRewardtodayReward", todayReward);
        TextUtil.setText("" + signInData.continuousDays, view, "signIn", "continueDayText");
        TextUtil.setText("" + tomorrowReward, view, "signIn", "tomorrowReward");
        // dayIndex is used here without the modulo, so it must lie in 0..6. The rewards array must
        // hold at least seven entries for the loop below.
        Actor signInDay = dayItems[signInData.dayIndex];
        TextUtil.setText("+" + todayReward + "\u91d1\u5e01", signInDay, "tips", "title");
        // State values other than 0, 1 and 2 leave today's page as it was.
        if (signInData.state == 0) {
            signInDay.controllers.setPage("state", "normal_sign_in");
        } else if (signInData.state == 1) {
            signInDay.controllers.setPage("state", "double_sign_in");
        } else if (signInData.state == 2) {
            signInDay.controllers.setPage("state", "had_sign_in");
        }

        for (int i = 0; i < MAX_SIGN_IN_DAYS; i++) {
            Actor signInDayObject = dayItems[i];
            signInDayObject.controllers.setPage("day", "day" + (i + 1));
            signInDayObject.getChild("btn").setTitle(String.valueOf(signInData.rewards[i]));
            // Days before dayIndex are shown as signed in and days after as not yet signed in.
            // Today's state page is left as set above.
            if (i < signInData.dayIndex) {
                signInDayObject.controllers.setPage("state", "had_sign_in");
            } else if (i > signInData.dayIndex) {
                signInDayObject.controllers.setPage("state", "not_yet_sign_in");
            }
        }
    }

    class AchievementEntry {
        Actor view;
        UiTaskMessage.Achievement data;
        String key;
    }

    @Override
    protected void initContent() {
        ((Button) view.getChild("closeBtn")).addClickListener(btn -> {
            onCloseClicked(btn);
        });
        for (int i = 0; i < MAX_SIGN_IN_DAYS; i++) {
            // A per-iteration copy, so each lambda keeps its own day index.
            final int day = i;
            Actor dayObject = dayItems[i];
            ((Button) dayObject.getChild("btn")).addClickListenerWithDelay(btn -> {
                onSignInClicked(day, btn);
            }, 1f);
            ((Button) dayObject.getChild("boxBtn")).addClickListenerWithDelay(btn -> {
                onBoxClicked(day, btn);
            }, 1f);
            ((Button) dayObject.getChild("doubleBtn")).addClickListenerWithDelay(btn -> {
                onDoubleClicked(day, btn);
            }, 1f);
        }
    }

    private void onCloseClicked(Button source) {
        close();

    }

    private void onSignInClicked(int index, Button source) {
        player.game.sdk.signIn(index);
    }

    private void onBoxClicked(int index, Button source) {
        player.game.sdk.signIn(index);
    }

    private void onDoubleClicked(int dayIndex, Button btn) {
        player.game.sdk.signIn(dayIndex);
    }

    @Override
    public void onOpenFinished() {
        super.onOpenFinished();
        // The view is resized to the panel again once opening has finished.
        view.setSize(getWidth(), getHeight());
    }

    @Override
    public void onRemove() {
        super.onRemove();
        // These remove the listeners added in buildContent.
        player.taskPresenter.removeListener(this);
        player.unregisterAll(this);
    }

    @Override
    public boolean isModal() {
        close();
        return true;
    }

    @Override
    protected void onClosed() {
        // This undoes buildContent's pause and entrance lock, and reports the close.
        super.onClosed();
        game.sdk.setEntranceEnabled(true);
        ((MainScene) app.getScene()).controller.resume();
        game.sdkHelper.tracker.reportTaskClose();
    }
}
