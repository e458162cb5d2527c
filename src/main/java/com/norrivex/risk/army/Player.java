/*
 * Holds the player's runtime state and wires a fixed set of presenters to storage, timing and an
 * event hub. The constructor builds the presenters, attach() loads stored data, and enter() then
 * reads the loaded game data and attaches and shows every presenter once. Each frame, update()
 * advances the scheduler and storage, runs a once-per-second tick that drives the time manager and
 * presenters, updates registered tickers, and finally flushes queued events. Gold changes mark
 * storage dirty and queue events, and SDK callbacks are turned into typed events that listeners
 * subscribe to.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.utils.Array;
import com.ui.BigNumber;
import com.ui.Utils;
import com.ui.Scheduler;
import com.norrivex.risk.army.presenter.AdPresenter;
import com.norrivex.risk.army.presenter.BasePresenter;
import com.norrivex.risk.army.presenter.DrivePlanePresenter;
import com.norrivex.risk.army.presenter.DropSdkGoldPresenter;
import com.norrivex.risk.army.presenter.GuidePresenter;
import com.norrivex.risk.army.presenter.LuckyStarPresenter;
import com.norrivex.risk.army.presenter.OfflineRewardPresenter;
import com.norrivex.risk.army.presenter.ParkPresenter;
import com.norrivex.risk.army.presenter.PlanePresenter;
import com.norrivex.risk.army.presenter.SpeedBuffPresenter;
import com.norrivex.risk.army.presenter.TaskPresenter;
import com.norrivex.risk.army.presenter.TaskRewardPresenter;
import com.norrivex.risk.army.sdk.TaskActionType;
import com.jsonmeta.GameData;

import unnamed.OfflineNotifier;

public class Player {
   private final String tag = "Player";
    public Scheduler timer;
    public ParkPresenter parkPresenter;
    public PlanePresenter planePresenter;
    public SpeedBuffPresenter speedBuffPresenter;
    public LuckyStarPresenter luckyStarPresenter;
    public DrivePlanePresenter drivePlanePresenter;
    public DropSdkGoldPresenter dropSdkGoldPresenter;
    public OfflineRewardPresenter offlineRewardPresenter;
    public TaskPresenter taskPresenter;
    public GuidePresenter guidePresenter;
    public TaskRewardPresenter taskRewardPresenter;
    public AdPresenter adPresenter;
    public OfflineNotifier offlineNotifier;
    public GameData gameData;
    public ConfigLoader configLoader;
    public final GameRoot game;
    /**
     * Set only at the end of enter(); until then second ticks, new-day handling and pause do
     * nothing, and a repeated enter() returns at once.
     */
    private boolean started ;
    /**
     * Stays zero until the first setServerTime; the change from zero to a non-zero value is what
     * triggers the presenters' onResume.
     */
    public long serverTime;
     public ServerTimeManager timeManager;
    PlayerEventHub eventHub;
    public DataManager storage = new DataManager();
    private double withdrawal;
    /**
     * Presenters that receive update(delta) every frame, as opposed to the per-second tick() that
     * every entry of presenters receives.
     */
    private Array<BasePresenter> tickers = new Array<BasePresenter>(BasePresenter.class);
    /**
     * Carries the fraction of a second left over between frames, so ticks keep pace with elapsed
     * time.
     */
    private float secondAccumulator;
    /**
     * Kept in constructor order, and every loop over it calls presenters in that order.
     */
    Array<BasePresenter> presenters = new Array<BasePresenter>(BasePresenter.class);
    private int taskRedDotCount;

    /**
     * Presenters are created and registered in this order, which becomes the order of their
     * attach, onShow, tick and the other lifecycle calls.
     */
    public Player(GameRoot game) {
        timer = new Scheduler();
        this.game = game;
        adPresenter = addPresenter(new AdPresenter());
        parkPresenter = addPresenter(new ParkPresenter());
        planePresenter = addPresenter(new PlanePresenter());
        speedBuffPresenter = addPresenter(new SpeedBuffPresenter());
        luckyStarPresenter = addPresenter(new LuckyStarPresenter());
        drivePlanePresenter = addPresenter(new DrivePlanePresenter());
        dropSdkGoldPresenter = addPresenter(new DropSdkGoldPresenter());
        offlineRewardPresenter = addPresenter(new OfflineRewardPresenter());
        taskPresenter = addPresenter(new TaskPresenter());
        guidePresenter = addPresenter(new GuidePresenter());
        taskRewardPresenter = addPresenter(new TaskRewardPresenter());
        offlineNotifier = new OfflineNotifier(this);
        eventHub = new PlayerEventHub();
        timeManager = new ServerTimeManager(this);
        storage.init(this);
    }

    /**
     * game.configLoader must already be set. Stored data is loaded here, and enter() reads
     * storage.gameData, so this has to run first.
     */
    void attach() {
        configLoader = game.configLoader;
        timeManager.load();
        storage.loadAll();
    }

    <T extends BasePresenter> T addPresenter(BasePresenter presenter) {
        presenters.add(presenter);
        return (T) presenter;
    }

    /**
     * Requires attach() to have run. Every presenter is attached before any is shown, so during
     * onShow all the others are already attached. enterCount is raised once per successful entry.
     */
    public void enter() {
        if (started) {
            return;
        }
        gameData = storage.gameData.getValue();
        gameData.enterCount ++;
        storage.gameData.markDirtyNow(true);
        for (int i = 0; i < presenters.size; i++) {
            presenters.items[i].attach(this, storage);
        }
        for (int i = 0; i < presenters.size; i++) {
            presenters.items[i].onShow();
        }
        timeManager.requestTime();
        offlineNotifier.scheduleOfflineNotify();
        started = true;
    }

    public void logInit() {
        Utils.log("");
    }

    /**
     * A single frame triggers at most one tick. For example, deltas of 0.7 then 0.5 reach 1.2, so
     * one tick fires and 0.2 carries over. A delta of 2.5 leaves 1.5, and the next frame ticks
     * again. Events are flushed last, so anything queued during this frame is delivered before it
     * ends.
     */
    public void update(float delta) {
        timer.update(delta);
        storage.update(delta);
        // 每累计一秒触发一次秒级逻辑
        secondAccumulator += delta;
        if (secondAccumulator >= 1) {
            onSecondTick();
            secondAccumulator -= 1;
        }
        for (int i = 0; i < tickers.size; i++) {
            tickers.items[i].update(delta);
        }
        eventHub.flushQueue();
    }

    /**
     * levelUpCostTime counts started seconds. OnSecondTick is fired immediately rather than
     * queued, so its listeners run inside this tick.
     */
    private void onSecondTick() {
        if (!started) {
            return;
        }
        gameData.levelUpCostTime ++;
        storage.gameData.markDirty();
        timeManager.tick();
        for (int i = 0; i < presenters.size; i++) {
            presenters.items[i].tick();
        }
        eventHub.fire(PlayerEventType.OnSecondTick, null);
    }

    /**
     * Every presenter clears its daily state before OnNewDayComing is queued, so listeners see the
     * reset values.
     */
    public void onNewDay() {
        if(Utils.DEBUG)Utils.log(tag,"onNewDayonNewDayonNewDay",started);
        if (!started) {
            return;
        }
        for (int i = 0; i < presenters.size; i++) {
            presenters.items[i].resetDaily();
        }
        dispatchEvent(PlayerEventType.OnNewDayComing);
    }

    /**
     * Only a change from zero to non-zero resumes the presenters. Setting 0 and then a new value
     * resumes them again, while a change from one non-zero value to another does not.
     */
    public void setServerTime(long seconds) {
        long oldServerTime = serverTime;
        serverTime = seconds;
        if (oldServerTime == 0 && serverTime != 0) {
            for (int i = 0; i < presenters.size; i++) {
                presenters.items[i].onResume();
            }
        }
    }

    /**
     * Zero or negative amounts are rejected with false and change nothing. Both events are queued,
     * so if either is queued again in the same frame, only the last parameters are delivered.
     */
    public boolean addGold(BigNumber amount) {
        if (amount.greaterThan(0)) {
            gameData.gold = gameData.gold.add(amount);
            storage.gameData.markDirty();
            dispatchEvent(PlayerEventType.OnGoldChanged);
            dispatchEvent(PlayerEventType.OnAddGold);
            return true;
        }
        return false;
    }

    /**
     * Fails if the balance is short or the amount is not positive, so a cost of zero also returns
     * false. canCostGold checks only the balance.
     */
    public boolean costGold(BigNumber amount) {
        if (gameData.gold.greaterOrEqual(amount) && amount.greaterThan(0)) {
            gameData.gold = gameData.gold.subtract(amount);
            storage.gameData.markDirty();
            dispatchEvent(PlayerEventType.OnGoldChanged);
            return true;
        }
        Utils.log("costGold failed, must large than 0", amount);
        return false;
    }

    /**
     * The string is parsed into a BigNumber, so the same positive-amount rule applies.
     */
    public boolean addGoldAmount(String v) {
        return addGold(new BigNumber(v));
    }

    public boolean canCostGold(BigNumber amount) {
        return gameData.gold.greaterOrEqual(amount);
    }

    public void registerEvent(Object reg, PlayerEventType event, Runnable callback) {
        eventHub.register(reg, event, callback);
    }

    public void unregisterAll(Object reg) {
        eventHub.removeAll(reg);
    }

    public void unregisterEvent(Object reg, PlayerEventType event) {
        eventHub.unregister(reg, event);
    }

    /**
     * Delivered at the end of the current update(). If the same event type is queued again before
     * then, its parameters replace the earlier ones.
     */
    public void dispatchEvent(PlayerEventType event, Object... param) {
        eventHub.queueEvent(event, param);
    }

    /**
     * Delivered at once, unless this same event type is already being delivered, in which case the
     * call is skipped.
     */
    public void dispatchEventNow(PlayerEventType event, Object... param) {
        eventHub.fire(event, param);
    }

    /**
     * Only a completed play counts: each counter rises by one, VideoReward is queued with the ad
     * point, the SDK task action is reported, and then every presenter gets onHide.
     */
    public void onVideoReward(AdPointId id, boolean isPlayed) {
        if (isPlayed) {
            adPresenter.recordPlay(id, 1);
            adPresenter.recordDailyPlay(id, 1);
            adPresenter.addTotalVideoFinish(1);
            adPresenter.addDailyVideoFinish(1);
            dispatchEvent(PlayerEventType.VideoReward, id);
            game.sdk.reportTaskAction(TaskActionType.WatchVideo);
            Utils.log(tag, "onVideoReward", id, isPlayed);
            for (int i = 0; i < presenters.size; i++) {
                presenters.items[i].onHide();
            }
        }
    }

    /**
     * The time manager is disposed and saved before the presenters pause, and the storage write
     * comes after both so their changes are included.
     */
    public void onPause() {
        if (!started) {
            return;
        }
        if (timeManager != null) {
            timeManager.onDispose();
            timeManager.save();
        }
        for (int i = 0; i < presenters.size; i++) {
            presenters.items[i].onPause();
        }
        // The autosave writes one entry per frame; a pause may be the last chance, so all go now.
        storage.saveAll();
    }

    /**
     * onEnterForeground is fired even before enter(), whereas the time manager reset and presenter
     * onReset happen only after it.
     */
    public void onEnterForeground() {
        if (started) {
            if (timeManager != null) {
                timeManager.reset();
            }
            for (int i = 0; i < presenters.size; i++) {
                presenters.items[i].onReset();
            }
        }
        dispatchEventNow(PlayerEventType.onEnterForeground);
    }

    public void registerEventCallback(Object reg, PlayerEventType event, EventCallback callback) {
        eventHub.register(reg, event, callback);
    }

    public void listenVideoReward(Object reg, VideoRewardCallback callback) {
        eventHub.register(reg, PlayerEventType.VideoReward, callback);
    }

    public void listenGoldFromSdk(Object reg, RewardGoldCallback callback) {
        eventHub.register(reg, PlayerEventType.RewardGoldFromSdk, callback);
    }

    public void listenCoinFromSdk(Object reg, RewardCoinCallback callback) {
        eventHub.register(reg, PlayerEventType.RewardCoinFromSdk, callback);
    }

    public void listenCostCoinResult(Object reg, CostCoinCallback callback) {
        eventHub.register(reg, PlayerEventType.OnCostCoinResult, callback);
    }

    public BigNumber getGold() {
        return gameData.gold;
    }

    public String getGoldText() {
        return gameData.gold.format();
    }

    public int getPlaySeconds() {
        return timeManager.getPlaySeconds();
    }

    public int getEnterCount() {
        return gameData.enterCount;
    }

    public int getLevelUpCostTime() {
        return gameData.levelUpCostTime;
    }

    /**
     * Replaces the balance with zero rather than subtracting, so the result does not depend on the
     * current balance.
     */
    public void resetGold() {
        gameData.gold = new BigNumber("0");
        storage.gameData.markDirtyNow(true);
        dispatchEvent(PlayerEventType.OnGoldChanged);
    }

    /**
     * The contains check compares by identity, so a presenter added twice is updated only once per
     * frame.
     */
    public void addTicker(BasePresenter presenter) {
        if (!tickers.contains(presenter, true)) {
            tickers.add(presenter);
        }
    }

    public void trackEvent(int eventId, int value) {
        game.sdk.reportEvent(eventId,value);
    }

    /**
     * Held only in memory; nothing in this class writes it to storage.
     */
    private long money;

    public long getMoney() {
        return money;
    }

    public void setMoney(long money) {
        this.money = money;
    }

    public double getWithdrawal() {
        return withdrawal;
    }

    public void setWithdrawal(double withdrawal) {
        this.withdrawal = withdrawal;
    }

    /**
     * The long is boxed to Long in the parameter array, which is the type invoke casts to for
     * RewardCoinCallback.
     */
    public void dispatchCoinReward(String actionTypeID, long value) {
        dispatchEvent(PlayerEventType.RewardCoinFromSdk, actionTypeID, value);
    }

    /**
     * Answer to a gold reward from the SDK dialogs. The lucky-star and lack-gold extras have no
     * listener of their own, so they are credited here.
     */
    public void dispatchGoldReward(String actionTypeID, String value) {
        // Action ids are compared with the ad points' toString() values, so a lucky-star or
        // lack-gold reward adds gold before any event for it is queued.
        if (AdPointId.Video_LuckyStar_Gold.toString().equals(actionTypeID) || AdPointId.Video_LackGold.toString().equals(actionTypeID)) {
            addGoldAmount(value);
            if (AdPointId.Video_LackGold.toString().equals(actionTypeID)) {
                // The SDK's lack-gold dialog played the video: it counts as a watched play.
                onVideoReward(AdPointId.Video_LackGold, true);
                dispatchEvent(PlayerEventType.onLackGoldReward);
            }
        }
        // Queued for every action id, including the two credited above.
        dispatchEvent(PlayerEventType.RewardGoldFromSdk, actionTypeID, value);
    }

    /**
     * Answer to trackEvent (spending platform coins): type is the event id sent, ok whether it was paid.
     */
    public void onCostCoinResult(int type, boolean ok) {
        // type and ok are boxed to Integer and Boolean, the types invoke casts to for
        // CostCoinCallback.
        dispatchEvent(PlayerEventType.OnCostCoinResult, type, ok);
    }

    public int getTaskRedDotCount() {
        return taskRedDotCount;
    }

    /**
     * The task red-dot count from the SDK.
     */
    public void setTaskRedDotCount(int taskRedDotCount) {
        // The count is stored before the event is queued, so listeners read the new value.
        this.taskRedDotCount = taskRedDotCount;
        dispatchEvent(PlayerEventType.ShowTaskBtnRedot);
    }

/**
 * Receives the raw parameter array. invoke checks for this interface before the type-specific
 * ones, so it works with any event type.
 */
public interface EventCallback {
    void run(Object[] param);
}

    /**
     * Also used for VideoSkip and VideoClose, whose first parameter must be an AdPointId.
     */
    public interface VideoRewardCallback {
        void run(AdPointId id);
    }
    public interface RewardGoldCallback {
        void run(String actionTypeID, String value);
    }
    public interface RewardCoinCallback {
        void run(String actionTypeID, long value);
    }

    public interface CostCoinCallback {
        void run(int costCoin, boolean result);
    }
}
