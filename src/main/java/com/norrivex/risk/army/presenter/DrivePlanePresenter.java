/*
 * Runs timed plane tasks whose definitions come from drivePlaneConfig and whose progress is stored
 * per key in DrivePlaneData.m_tasks. startTask moves a task from idle (0) to doing (1). It counts
 * as done (2) once its duration has passed against player.serverTime. collectTask returns it to
 * idle and raises its daily and total done counts. Keys are grouped into categories by integer
 * division by 1000, and checkStart allows one running task per category and caps daily completions
 * per category.
 */
package com.norrivex.risk.army.presenter;

import com.ui.BigNumber;
import com.ui.Utils;
import com.norrivex.risk.army.DataEntry;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.sdk.TaskActionType;
import com.jsonmeta.DrivePlaneData;

public class DrivePlanePresenter extends BasePresenter {

    private DataEntry dataEntry;
    private DrivePlaneData driveData;
    /**
     * Holds the number of entries found done on the last tick, so DrivePlaneFinishCountChange
     * fires only when that number changes.
     */
    private int finishCount;

    @Override
    void initData() {
        dataEntry = storage.drivePlaneData;
        driveData = (DrivePlaneData) dataEntry.value;
    }

    @Override
    public void resetDaily() {
        if (driveData == null) return;//还未初始化

        // Only the daily count is reset. State, start time and totalDoneCount stay, so a task
        // running at reset keeps running.
        if (driveData.m_tasks != null) {
            var tasks = driveData.m_tasks;
            for (var entry : tasks) {
                entry.value.dailyDoneCount = 0;//重置当日达成次数
            }

            dataEntry.markDirtyNow(true);
        }
    }

    /**
     * Example: key 2003 gives category 2, and key 1005 gives category 1.
     */
    public int getTaskCategory(int key) {
        return key / 1000;
    }

    /**
     * Any category other than 1 or 2 gets a limit of 0, which makes checkStart return
     * TaskDoneLimit for it.
     */
    public int getDailyLimit(int category) {
        if (category == 1) return configLoader.drivePlaneConfig.totalLimitCountA;
        if (category == 2) return configLoader.drivePlaneConfig.totalLimitCountB;
        return 0;
    }

    //================================检测开车逻辑==============================================

    //检测开始条件
    //1出错      - 未联网不允许操作
    //2key对应的表项不存在
    //3同类最多一个在执行
    //4每日达成次数不能超过上限
    public ResultCode checkStart(int key) {
        //未联网不允许操作
        if (player.serverTime == 0)
            return ResultCode.InvalidTime;

        //2key对应的表项不存在
        var taskDef = configLoader.drivePlaneConfig.tasks.get(key);
        if (taskDef == null) {
            return ResultCode.InvalidKey;
        }

        //3同类最多一个在执行
        int category = getTaskCategory(key);
        // Scans the stored entries through getTaskState, so a task whose time has run out no
        // longer blocks a new one in the same category.
        for (var entry : driveData.m_tasks) {
            if (category == getTaskCategory(entry.value.key)) {
                if (getTaskState(entry.value.key) == 1) {
                    return ResultCode.AlreadyDoingAnotherTask;
                }
            }
        }
        String cateName = category == 1 ? "保养" : "开飞机";
        Utils.log("开飞机限制", cateName, getDoneCount(category), getDailyLimit(category));

        //4每日达成次数不能超过上限
        if (getDoneCount(category) >= getDailyLimit(category))
            return ResultCode.TaskDoneLimit;
        return ResultCode.Ok;
    }

    //取当日已完成次数
    private int getDoneCount(int category) {
        // Sums dailyDoneCount over every stored entry of the category, so the limit is shared by
        // all its tasks and not counted per task.
        int total = 0;
        for (var entry : driveData.m_tasks) {
            if (getTaskCategory(entry.value.key) == category) {
                total = total + entry.value.dailyDoneCount;
            }
        }
        return total;
    }

    //获取或新建条目
    private DrivePlaneData.TaskEntry getOrCreateTaskEntry(int key) {
        // m_tasks is keyed by the decimal string of the int key, while config tasks are looked up
        // by the int itself.
        String k = Integer.toString(key);
        var entry = driveData.m_tasks.get(k);
        if (entry == null) {
            entry = new DrivePlaneData.TaskEntry();
            driveData.m_tasks.put(Integer.toString(key), entry);
        }
        return entry;
    }

    //任务完成时的总奖励。 按任务表的数据获取
    public String getRewardText(int key, int doneCount) {
        // Called only to make sure an entry exists for key; the returned entry is unused and is
        // not marked dirty here.
        getOrCreateTaskEntry(key);
        var taskDef = configLoader.drivePlaneConfig.tasks.get(key);
        // For type 101 the base reward runs through the plane reward calculator, is formatted,
        // parsed back into a BigNumber and then multiplied. Other types multiply the raw integer,
        // e.g. reward 50 with doneCount 2 gives "100".
        if (taskDef.rewardType == 101) {
            var reward = player.planePresenter.getRewardCalculator().calculate(taskDef.reward);
            var shownReward = new BigNumber(reward.format());
            var scaledReward = shownReward.multiply(doneCount);
            return scaledReward.format();
        } else {
            return (taskDef.reward * doneCount) + "";
        }
    }

    /**
     * 开始任务
     */
    public ResultCode startTask(int key) {
        //===============检测============
        //1出错      - 未联网不允许操作
        //2key对应的表项不存在
        //3同类最多一个在执行
        //4每日达成次数不能超过上限
        ResultCode result = checkStart(key);
        if (result.isFailed()) return result;

        //================设置================
        //状态 设置为Doing
        //开始时间 单位秒
        //奖励 按配置计算
        var entry = getOrCreateTaskEntry(key);
        var taskDef = configLoader.drivePlaneConfig.tasks.get(key);
        // State 1 together with startTime drives getRemainingTime. The reward is computed at start
        // and stored on the entry as text.
        entry.state = 1;
        entry.startTime = player.serverTime;
        if (taskDef.rewardType == 101) {
            entry.reward = player.planePresenter.getRewardCalculator().calculate(taskDef.reward).format();
        } else {
            entry.reward = taskDef.reward + "";
        }
        entry.key = key;
        dataEntry.markDirtyNow(true);
        player.dispatchEvent(PlayerEventType.DrivePlaneTaskChange);
        player.game.sdk.reportTaskAction(TaskActionType.DrivePlane);
        return ResultCode.Ok;
    }

    //====================================取任务信息========================================
    public class DrivePlaneInfo {
        public String title;
        public int time;//秒
        public String timeText;//总时间
        public String remainText;
        public String reward1;
        public String reward2;
        public String totalReward;
        public int key;
        public int category;
        public int rewardType;
        public float progress;//0到1
        public String stateText;//状态对应不同文字 idle doing done
    }

    // 取剩余时间
    public int getRemainingTime(int key) {
        var taskDef = configLoader.drivePlaneConfig.tasks.get(key);
        var entry = driveData.m_tasks.get(Integer.toString(key));
        // Missing or idle entries and an unsynced clock all report the full duration instead of a
        // value computed from a zero clock.
        if (entry == null || entry.state == 0 || player.serverTime == 0) {
            //空状态用总时间。
            //异常状态，比如服务器时间未同步返回总时长
            return taskDef.time;
        }
        // Example: time 600, startTime 1000 and serverTime 1250 give elapsed 250 and remain 350.
        // Once elapsed passes 600 the result clamps to 0.
        long elapsed = player.serverTime - entry.startTime;
        long remain = taskDef.time - elapsed;
        if (remain < 0) remain = 0;
        return (int) remain;
    }

    // 取任务状态
    //有空、做、完成的状态
    public int getTaskState(int key) {
        var entry = driveData.m_tasks.get(Integer.toString(key));
        if (entry == null) {
            return 0;//空状态
        }
        // For running tasks the done state is derived, not stored: a stored 1 becomes 2 once no
        // time remains. A stored 2 set by completeRunningTasks is returned as it is.
        if (entry.state == 1 && getRemainingTime(key) == 0) {
            return 2;//返回完成状态
        }
        return entry.state;
    }

    // 取任务信息
    public DrivePlaneInfo buildInfo(int key) {
        var info = new DrivePlaneInfo();
        var taskDef = configLoader.drivePlaneConfig.tasks.get(key);
        info.title = taskDef.title;
        int remain = getRemainingTime(key);
        info.time = taskDef.time;
        info.timeText = Utils.formatTime(taskDef.time);//总时间 单位秒
        info.remainText = Utils.formatTime(remain);//剩余时间 单位秒
        info.reward1 = getRewardText(key, 1);
        info.reward2 = getRewardText(key, 2);
        info.totalReward = info.reward1 + getRewardName(taskDef.rewardType);
        info.key = key;
        info.category = getTaskCategory(key);
        info.rewardType = taskDef.rewardType;
        var state = getTaskState(key);
        if (state == 0) {
            info.progress = 0;//根据状态主要是显示不同的空、做、完成
            info.stateText = "idle";
        } else if (state == 1) {
            // With the numbers above, progress is 1 - 350/600, about 0.42. A state other than 0, 1
            // or 2 leaves progress and stateText at their defaults.
            info.progress = 1 - (float) remain / taskDef.time;
            info.stateText = "doing";
        } else if (state == 2) {
            info.progress = 1;
            info.stateText = "done";
        }
        return info;
    }

    public ResultCode checkCollect(int key) {
        //1出错      - 未联网不允许操作
        //2key对应的表项不存在
        //3任务未完成不允许操作
        if (player.serverTime == 0)
            return ResultCode.InvalidTime;
        var taskDef = configLoader.drivePlaneConfig.tasks.get(key);
        if (taskDef == null) {
            return ResultCode.InvalidKey;
        }
        // Uses the derived state, so a task can be collected as soon as its time runs out, without
        // waiting for tick.
        var state = getTaskState(key);
        if (state != 2)
            return ResultCode.TaskNotDone;
        return ResultCode.Ok;
    }

    public class CollectResult {
        public ResultCode result;
    }

    //领取任务 -- 要检测任务
    public CollectResult collectTask(int key) {
        CollectResult result = new CollectResult();
        //===============检测============
        //1出错      - 未联网不允许操作
        //2key对应的表项不存在
        //3任务未完成不允许操作
        result.result = checkCollect(key);
        if (result.result.isFailed()) {
            return result;
        }

        //===============清空============
        var entry = getOrCreateTaskEntry(key);
        // Setting state 0 lets the same key be started again; the next start overwrites startTime
        // and reward.
        entry.state = 0;
        entry.key = key;

        // dailyDoneCount feeds getDoneCount, so each collection uses up one slot of the category's
        // daily limit.
        entry.dailyDoneCount++;//当日达成次数
        entry.totalDoneCount++;
        dataEntry.markDirtyNow(true);
        player.dispatchEvent(PlayerEventType.DrivePlaneTaskChange);
        return result;
    }

    public void completeRunningTasks() {
        var tasks = driveData.m_tasks;
        for (var entry : tasks) {
            if (entry.value.state == 1) {
                entry.value.state = 2;
                dataEntry.markDirtyNow(true);
            }
        }
    }

    //==============================取任务列表====================================
    //进行中优先，其次已完成，返回key减去2000
    public int getActiveTaskIndex() {
        // Looks only at category 2 tasks and reads stored state, so an uncollected task whose time
        // has run out still counts as running. Example: a running task 2003 yields 3. If none is
        // running, the first done-stored one is used, and if there is neither, the result is 0.
        // When several match, map iteration order decides.
        final int taskType = 2;
        for (var entry : driveData.m_tasks) {
            if (entry.value.state == 1 && getTaskCategory(entry.value.key) == taskType) {
                return entry.value.key - 2000;
            }
        }
        for (var entry : driveData.m_tasks) {
            if (entry.value.state == 2 && getTaskCategory(entry.value.key) == taskType) {// 最近任务完成
                return entry.value.key - 2000;
            }
        }
        return 0;//返回基础任务
    }

    public int getReadyFlag() {
        final int taskType = 2;
        for (var entry : driveData.m_tasks) {
            if (entry.value.state == 1 && getTaskCategory(entry.value.key) == taskType) {
                return 1;
            }
        }
        return 0;
    }

    @Override
    public void tick() {
        int finished = 0;
        for (var entry : driveData.m_tasks) // 统计完成的任务
        {
            // Map keys are strings, so each one is parsed back to the int key that getTaskState
            // expects.
            int key = Integer.parseInt(entry.key);
            if (getTaskState(key) == 2)//完成状态
            {
                finished++;
            }
        }

        if (finishCount != finished) {
            finishCount = finished;
            player.dispatchEvent(PlayerEventType.DrivePlaneFinishCountChange);
        }
    }

    public int getFinishCount() {
        return finishCount;
    }

    //最近任务完成
    public boolean hasFinished() {
        return finishCount > 0;
    }

    //道具id配置
    public String getRewardName(int rewardType) {
        // Type 1 gets the first label; every other type, 101 included, gets the second.
        return switch (rewardType) {
            case 1 -> "金币";
            case 2 -> "飞机币";
            default -> "飞机币";
        };
    }
}
