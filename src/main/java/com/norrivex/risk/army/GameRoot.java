/*
 * Wires the game model into the UI runtime and routes what happens to it. The constructor builds
 * the reader, configs, Player and SDK helper; render, pause, resume and dispose forward frame time
 * and lifecycle to the Player. The stage listener list is a small event bus keyed by owner and
 * event type, and the SDK answers forward to the Player, its presenters and the SDK helper, with
 * setMoney and onTaskData also updating what the UI shows.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.utils.Array;
import com.ui.UiRoot;
import com.ui.JsonObjectReader;
import com.norrivex.risk.army.sdk.AdSdk;
import com.norrivex.risk.army.sdk.UiTaskMessage;

/**
 * The game's root: the UI runtime plus the game model. It builds the model in dependency order,
 * updates the Player every frame, passes pause and resume on, keeps the stage listeners, and holds
 * the entry points through which the SDK answers (called on the GL thread; an SDK answering from
 * another thread posts them with {@code Gdx.app.postRunnable}).
 */
public class GameRoot extends UiRoot {

    public AdSdk sdk;
    public JsonObjectReader jsonReader;
    public ConfigLoader configLoader;
    public Player player;
    public SdkHelper sdkHelper;

    /**
     * Typed with the class, so items and toArray give a real StageListener[] that the loops can
     * index.
     */
    private final Array<StageListener> stageListeners = new Array<StageListener>(StageListener.class);

    static class StageListener {
        /**
         * Compared by identity when removing, so the same object must be passed to
         * removeStageListeners.
         */
        Object owner;
        StageEventType type;
        /** A Runnable, or a Player.EventCallback that gets the event's payload. */
        Object callback;
    }

    /**
     * Each step needs the one before: the config loader takes the JSON reader, the Player reads
     * the reader and the sdk, and the SDK helper reads the Player.
     */
    public GameRoot(AdSdk sdk) {
        this.sdk = sdk;
        jsonReader = new JsonObjectReader();
        configLoader = new ConfigLoader(this);
        configLoader.loadConfigs();
        player = new Player(this);
        sdkHelper = new SdkHelper(this);
    }

    // ---- frame and lifecycle ----

    @Override
    public void render() {
        super.render();
        player.update(Gdx.graphics.getDeltaTime());
    }

    @Override
    public void pause() {
        super.pause();
        player.onPause();
        Gdx.app.log("GameRoot", "paused, game saved");
    }

    @Override
    public void resume() {
        super.resume();
        player.onEnterForeground();
    }

    @Override
    public void dispose() {
        // Everything is saved before the UI runtime is shut down.
        player.storage.saveAll();
        super.dispose();
    }

    // ---- stage events ----

    public void addStageListener(Object owner, StageEventType type, Runnable callback) {
        // Both overloads store the callback as Object; dispatchStageEvent later tells the two
        // kinds apart with instanceof.
        addListener(owner, type, callback);
    }

    public void addStageListener(Object owner, StageEventType type, Player.EventCallback callback) {
        addListener(owner, type, callback);
    }

    private void addListener(Object owner, StageEventType type, Object callback) {
        StageListener l = new StageListener();
        l.owner = owner;
        l.type = type;
        l.callback = callback;
        stageListeners.add(l);
    }

    public void removeStageListeners(Object owner) {
        // Walking backwards keeps removeIndex from shifting an unvisited entry into the slot just
        // checked.
        for (int i = stageListeners.size - 1; i >= 0; i--) {
            if (stageListeners.items[i].owner == owner) {
                stageListeners.removeIndex(i);
            }
        }
    }

    /**
     * Calls every listener of {@code type} at once. A listener may add or remove listeners; one
     * removed during the call is not reached.
     */
    public void dispatchStageEvent(StageEventType type, Object... payload) {
        // A copy of the list: listeners added during the dispatch wait for the next event.
        StageListener[] current = stageListeners.toArray();
        for (StageListener l : current) {
            // An identity lookup in the live list skips listeners removed by an earlier callback
            // of the same dispatch.
            if (l.type != type || !stageListeners.contains(l, true)) {
                continue;
            }
            // Runnables get no payload; event callbacks get all payload values as passed.
            if (l.callback instanceof Runnable) {
                ((Runnable) l.callback).run();
            } else {
                ((Player.EventCallback) l.callback).run(payload);
            }
        }
    }

    // ---- SDK answers ----

    /** The server time in seconds. */
    public void onServerTime(long seconds) {
        player.timeManager.onServerTime(seconds);
    }

    public void onVideoClosed(int result, boolean completed) {
        sdkHelper.onVideoClosed(result, completed);
    }

    public void onVideoSkipped() {
        sdkHelper.onVideoSkipped();
    }

    public void onGoldReward(String key, String amount) {
        player.dispatchGoldReward(key, amount);
    }

    public void onCoinReward(String key, long amount) {
        player.dispatchCoinReward(key, amount);
    }

    /** Whether the platform-coin payment asked for by {@code AdSdk.reportEvent(type, cost)} went through. */
    public void onCostCoinResult(int type, boolean ok) {
        player.onCostCoinResult(type, ok);
    }

    /** The platform-coin balance. */
    public void setMoney(long money) {
        player.setMoney(money);
        // The header reacts to this event in MainScene.onMoneyChanged, so the balance is stored
        // first.
        player.dispatchEvent(PlayerEventType.UpdateCoinState);
    }

    /**
     * Task page data: the game adds its own tasks and shows it; the task button's red dot counts
     * what can be collected (tasks, today's sign-in, achievements).
     */
    public void onTaskData(UiTaskMessage message) {
        // The presenter fills in the game's own tasks before counting, so they are counted too.
        player.taskPresenter.fillTaskMessage(message);
        int collectable = 0;
        // A missing section or item list counts as nothing.
        if (message.dailyTasks != null && message.dailyTasks.items != null) {
            for (UiTaskMessage.TaskItem item : message.dailyTasks.items) {
                // Daily tasks and achievements count at state 1, the sign-in at state 0: two such
                // tasks, a sign-in at 0 and one such achievement give 4.
                if (item.state == 1) {
                    collectable++;
                }
            }
        }
        if (message.signIn != null && message.signIn.state == 0) {
            collectable++;
        }
        if (message.achievements != null && message.achievements.items != null) {
            for (UiTaskMessage.Achievement item : message.achievements.items) {
                if (item.state == 1) {
                    collectable++;
                }
            }
        }
        player.setTaskRedDotCount(collectable);
    }
}
