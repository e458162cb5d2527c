/*
 * Keeps daily task progress in TaskMainData and builds the task list shown in the UI.
 * addTaskProgress counts up from state 0 to a per-id target and then sets 1, meaning claimable.
 * claimTaskReward moves 1 to 2, meaning claimed, and resetDaily puts every entry back to 0.
 * fillTaskMessage copies two tasks' entries into a UiTaskMessage, assigns sort orders and fires
 * ReceiveUIShowData through an EventDispatcher.
 */
package com.norrivex.risk.army.presenter;

import com.ui.EventDispatcher;
import com.norrivex.risk.army.DataEntry;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.sdk.UiTaskMessage;
import com.jsonmeta.TaskMainData;

public class TaskPresenter extends BasePresenter {

    public enum EventType {
        ReceiveUIShowData
    }

    public interface TaskListener {
        void onReceiveUIShowData(UiTaskMessage msg);
    }

    /**
     * The dispatcher holds event ids as enum ordinals; dispatchEvent maps an ordinal back to
     * EventType and calls the matching listener method.
     */
    EventDispatcher eventDispatcher = new EventDispatcher(TaskPresenter::dispatchEvent);

    private static void dispatchEvent(int eventType, Object listener, Object[] arguments) {
        // Only ReceiveUIShowData is handled, and its single argument must be the UiTaskMessage
        // passed to fireEvent.
        switch (EventType.values()[eventType]) {
            case ReceiveUIShowData:
                ((TaskListener) listener).onReceiveUIShowData((UiTaskMessage) arguments[0]);
                break;
        }
    }


    private DataEntry dataEntry;
    private TaskMainData taskData;

    @Override
    void initData() {
        super.initData();
        dataEntry = storage.taskMainData;
        taskData = dataEntry.getValue();
        // update() pumps the queued UI data; the Player only calls it for tickers.
        player.addTicker(this);
    }

    @Override
    public void onShow() {
        super.onShow();
        this.unregister();
    }

    @Override
    public void update(float delta) {
        super.update(delta);

        eventDispatcher.pump();
    }

    @Override
    public void resetDaily() {
        super.resetDaily();

        if (taskData == null) return;//还未初始化

        //刷新Entry
        for (var entry : taskData.m_tasks) {
            // totalDoneCount is kept, so only the daily state and progress start over.
            entry.value.state = 0;//未完成
            entry.value.value = 0;//进度
        }

        dataEntry.markDirtyNow(true);

    }

    public void register(Object source) {
        eventDispatcher.add(source);
    }

    public void register(Object source, TaskListener listener) {
        // Binds the listener under source for the single event type, so removeListener(source)
        // removes it again.
        eventDispatcher.add(source, EventType.ReceiveUIShowData.ordinal(), listener);
    }

    public void removeListener(Object source) {
        eventDispatcher.remove(source);
    }

    public void fireEvent(EventType eventType, Object... args) {
        eventDispatcher.fire(eventType.ordinal(), args);
    }

    public void refreshView() {
        player.game.sdk.refreshTaskData();
    }


    /**
     * 按id获取TaskItem，没有则新建
     */
    public static UiTaskMessage.TaskItem getOrCreateTaskItem(UiTaskMessage.TaskList taskList, String id) {
        //数组为空
        if (taskList.items == null) {
            // The new item gets no key here, and the caller must set one, because the search below
            // matches on item.key.
            taskList.items = new UiTaskMessage.TaskItem[1];
            taskList.items[0] = new UiTaskMessage.TaskItem();
            return taskList.items[0];
        }

        //遍历
        for (int i = 0; i < taskList.items.length; i++) {
            var tmp = taskList.items[i];
            if (tmp.key.equals(id)) return tmp;
        }

        //新建
        var old = taskList.items;
        // Example: with 3 items the array grows to 4, the old items are copied in order and the
        // new item goes to index 3. Each miss grows the array by one.
        taskList.items = new UiTaskMessage.TaskItem[taskList.items.length + 1];
        for (int i = 0; i < old.length; i++) {
            taskList.items[i] = old[i];
        }
        taskList.items[taskList.items.length - 1] = new UiTaskMessage.TaskItem();

        return taskList.items[taskList.items.length - 1];
    }

    /**
     * 填充任务显示数据，更新排序值后通知UI
     */
    public void fillTaskMessage(UiTaskMessage data) {

        // ====== 购买飞机5只 ======
        {
            var item = getOrCreateTaskItem(data.dailyTasks, "buy_plane_in_shop");
            var entry = getOrCreateTaskEntry("buy_plane_in_shop");
            item.key = entry.id;
            item.title = "购买飞机5只";
            item.desc = "购买飞机5只";
            item.icon = "icon_task2";
            item.rewardType = 101;
            var reward = player.planePresenter.getRewardCalculator().calculate(5);
            item.reward = reward.format();
            // rewardData is twice the reward.
            item.rewardData = reward.multiply(2).format();//按下一级计算
            // State and progress come straight from the stored entry, so the UI shows the results
            // of addTaskProgress and claimTaskReward.
            item.state = entry.state;
            item.target = getRequiredValue(entry.id);
            item.progress = entry.value;
        }
        // ====== 飞机场全满了 ======
        {
            var item = getOrCreateTaskItem(data.dailyTasks, "parking_full");
            var entry = getOrCreateTaskEntry("parking_full");
            item.key = entry.id;
            item.title = "飞机场全满了";
            item.desc = "飞机场全满了";
            item.icon = "icon_task3";
            item.rewardType = 101;
            var reward = player.planePresenter.getRewardCalculator().calculate(90);
            item.reward = reward.format();
            item.rewardData = reward.multiply(2).format();//按下一级计算
            item.state = entry.state;
            item.target = getRequiredValue(entry.id);
            item.progress = entry.value;
        }

        //===========  按规则更新排序值  =================
        final int off = 100;
        // Ids not listed below keep the sortOrder they already had before the state offset is
        // added.
        for (int i = 0; i < data.dailyTasks.items.length; i++) {
            var item = data.dailyTasks.items[i];
            switch (item.key) {
                case "login_daily":
                    item.sortOrder = 999;
                    break;
                case "buy_plane_in_shop":
                    item.sortOrder = 998;
                    break;
                case "parking_full":
                    item.sortOrder = 997;
                    break;
                case "open_calendar_remind_reward":
                    item.sortOrder = 985;
                    break;
                case "watch_reward_video":
                    item.sortOrder = 986;
                    break;
                case "get_offline_reward":
                    item.sortOrder = 987;
                    break;
                case "drivePlane":
                    item.sortOrder = 988;
                    break;
                case "luckyStar":
                    item.sortOrder = 989;
                    break;
                case "get_speed_buff":
                    item.sortOrder = 990;
                    break;
                case "unlock_new_plane":
                    item.sortOrder = 991;
                    break;
                case "open_float_coin":
                    item.sortOrder = 992;
                    break;
                case "merge_plane":
                    item.sortOrder = 993;
                    break;
                case "play_scratchcard":
                    item.sortOrder = 994;
                    break;
                case "play_turntable":
                    item.sortOrder = 995;
                    break;
            }
            //状态加分排序
            if (item.state == 1) {
                // Claimable items rise and claimed ones sink. parking_full becomes 1097 when
                // claimable, 897 when claimed and 997 otherwise.
                item.sortOrder = item.sortOrder + off;
            } else if (item.state == 2) {
                item.sortOrder = item.sortOrder - off;
            }
        }
        fireEvent(EventType.ReceiveUIShowData, data);
    }

    private int getRequiredValue(String id) {
        //目标值
        return switch (id) {
            case "buy_plane_in_shop" -> 5;
            case "parking_full" -> 1;
            // Any id other than buy_plane_in_shop needs a value of 1, so a single call with value
            // 1 completes it.
            default -> 1;
        };
    }


    /**
     * 按id获取TaskEntry，没有则新建
     */
    private TaskMainData.Entry getOrCreateTaskEntry(String id) {
        var entry = taskData.m_tasks.get(id);
        if (entry == null) {
            entry = new TaskMainData.Entry();
            entry.id = id;
            taskData.m_tasks.put(id, entry);
        }
        return entry;
    }

    /**
     * 添加任务值
     */
    public void addTaskProgress(String taskID, int value) {
        //首先 获取或新建Entry
        var entry = getOrCreateTaskEntry(taskID);
        // Only state 0 accepts progress, so claimable or claimed tasks ignore further calls until
        // resetDaily.
        if (entry.state != 0) return;//状态不为0就return
        //接着 获取任务目标值
        int requiredValue = getRequiredValue(taskID);
        // Example: buy_plane_in_shop at 3 plus 4 gives 7, which clamps to 5 and makes the task
        // claimable.
        entry.value += value;
        if (entry.value >= requiredValue) {
            entry.value = requiredValue;
            entry.state = 1;
            //通知UI刷新
            player.game.sdk.refreshTaskData();
        }
        // The entry is marked dirty on every accepted call, even when the target is not yet
        // reached.
        dataEntry.markDirtyNow(true);
    }

    /**
     * 领取任务奖励
     */
    public ResultCode claimTaskReward(String id) {
        //首先 获取或新建Entry
        var entry = getOrCreateTaskEntry(id);
        // Only a claimable task can be claimed, so a second claim on the same day returns Invalid.
        if (entry.state != 1) return ResultCode.Invalid;//状态不为1就return

        //接着 领取奖励
        entry.state = 2;
        // This method changes only the state and the lifetime count; it does not grant the reward
        // itself.
        entry.totalDoneCount += 1;
        dataEntry.markDirtyNow(true);
        return ResultCode.Ok;
    }
}
