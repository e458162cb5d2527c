/*
 * Keeps one ordered listener map per PlayerEventType, keyed by registrant, so a registrant holds
 * at most one callback per event. Events are either fired at once or queued, and a queued event of
 * the same type replaces the earlier parameters. flushQueue later delivers them all in the order
 * they were first queued. While delivery runs, registrations and removals are recorded and applied
 * only after it ends, so no listener map changes while being iterated. Callbacks can be Runnables,
 * generic EventCallbacks, or typed interfaces chosen by event id.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.OrderedMap;

import java.util.Iterator;

/**
 * 事件分发器，使用标识符分发事件通知
 *
 */
public class PlayerEventHub {
    /**
     * The event now being delivered. fire() skips a request for this same event, which stops a
     * listener from re-entering its own event.
     */
    private PlayerEventType currentEvent;
    final int eventCount = PlayerEventType.values().length;
    private boolean dispatching;
    private Array<Object> pendingRemoves;

    /**
     * A deferred register or unregister. value is the callback for an add and stays null for an
     * unregister.
     */
    class EventEntry {
        int type;
        Object target;
        Object value;

        EventEntry(int type, Object target) {
            this.type = type;
            this.target = target;
        }

        EventEntry(int type, Object target, Object value) {
            this.type = type;
            this.target = target;
            this.value = value;
        }
    }

    private Array<PlayerEventHub.EventEntry> pendingAdds;
    private Array<PlayerEventHub.EventEntry> pendingUnregs;
    /**
     * Both maps are keyed by event ordinal. Queued events move to flushingEvents before delivery,
     * so events a listener queues land in queuedEvents and wait for the next flush.
     */
    private OrderedMap<Integer, Object[]> queuedEvents;
    private OrderedMap<Integer, Object[]> flushingEvents;
    /**
     * Indexed by PlayerEventType ordinal, one map per event type.
     */
    private OrderedMap<Object, Object>[] listeners;


    PlayerEventHub() {
        pendingRemoves = new Array<Object>(Object.class);
        pendingAdds = new Array<PlayerEventHub.EventEntry>(PlayerEventHub.EventEntry.class);
        pendingUnregs = new Array<PlayerEventHub.EventEntry>(PlayerEventHub.EventEntry.class);
        queuedEvents = new OrderedMap<Integer, Object[]>();
        flushingEvents = new OrderedMap<Integer, Object[]>();
        listeners = new OrderedMap[eventCount];
        for (int i = 0; i < listeners.length; i++) {
            listeners[i] = new OrderedMap<Object, Object>();
        }
    }

    /**
     * 监听事件
     *
     * @param reg   通知
     * @param event 事件
     */
    public void register(Object reg, PlayerEventType event, Object callback) {
        // Registering the same reg again for an event replaces its callback.
        if (dispatching) {
            pendingAdds.add(new PlayerEventHub.EventEntry(event.ordinal(), reg, callback));
        } else {
            listeners[event.ordinal()].put(reg, callback);
        }
    }

    public void removeAll(Object reg) {
        if (dispatching) {
            pendingRemoves.add(reg);
            // An add deferred earlier in this delivery is dropped, so the later removal wins.
            for (int i = pendingAdds.size - 1; i >= 0; i--) {
                if (reg.equals(pendingAdds.items[i].target)) pendingAdds.removeIndex(i);
            }
        } else {
            for (int i = 0; i < eventCount; i++) {
                listeners[i].remove(reg);
            }
        }
    }

    /**
     * 取消监听事件
     *
     * @param reg   通知
     * @param event 事件
     */
    public void unregister(Object reg, PlayerEventType event) {
        // A deferred add of this same reg and event type is also dropped, so the removal wins,
        // matching removeAll.
        if (dispatching) {
            pendingUnregs.add(new PlayerEventHub.EventEntry(event.ordinal(), reg));
            for (int i = pendingAdds.size - 1; i >= 0; i--) {
                if (reg.equals(pendingAdds.items[i].target) && pendingAdds.items[i].type == event.ordinal()) pendingAdds.removeIndex(i);
            }
        } else {
            listeners[event.ordinal()].remove(reg);
        }
    }

    /**
     * 队列事件，延迟回调，最后一个事件会覆盖掉前面的事件
     */
    public void queueEvent(PlayerEventType event, Object[] param) {
        // If the same event type is already queued, only its parameters are replaced.
        queuedEvents.put(event.ordinal(), param);
    }

    /**
     * Each queued event is delivered once per flush. An empty queue does nothing, so the pending
     * changes wait for the next delivery that ends.
     */
    void flushQueue() {
        if (!queuedEvents.isEmpty()) {
            flushingEvents.putAll(queuedEvents);

            queuedEvents.clear();
            dispatching = true;
            PlayerEventType[] enums = PlayerEventType.values();
            Iterator<OrderedMap.Entry<Integer, Object[]>> iter = flushingEvents.iterator();
            while (iter.hasNext()) {
                OrderedMap.Entry<Integer, Object[]> evtEntry = iter.next();
                currentEvent = enums[evtEntry.key];
                invoke(evtEntry.key, evtEntry.value);
            }
            dispatching = false;
            currentEvent = null;
            flushingEvents.clear();
            // Unregisters and removeAll run before adds, so a registrant that removes and
            // re-registers during delivery ends up registered; one that registers and then
            // removes had its add dropped at the removal.
            applyPending();
        }
    }

    /**
     * Applied in this order: single unregisters, then removeAll, then adds.
     */
    void applyPending() {
        int i;
        if (pendingUnregs.size > 0) {
            for (i = 0; i < pendingUnregs.size; i++) {
                PlayerEventHub.EventEntry evt = pendingUnregs.items[i];
                listeners[evt.type].remove(evt.target);
            }
            pendingUnregs.clear();
        }

        if (pendingRemoves.size > 0) {
            for (i = 0; i < pendingRemoves.size; i++) {
                for (int j = 0; j < eventCount; j++) {
                    listeners[j].remove(pendingRemoves.items[i]);
                }

            }
            pendingRemoves.clear();
        }

        if (pendingAdds.size > 0) {
            for (i = 0; i < pendingAdds.size; i++) {
                PlayerEventHub.EventEntry evt = pendingAdds.items[i];
                listeners[evt.type].put(evt.target, evt.value);
            }
            pendingAdds.clear();
        }
    }

    /**
     * With no listener it returns before touching any state. Outside any delivery, pending changes
     * are applied as soon as this call finishes.
     */
    public void fire(PlayerEventType event, Object[] param) {
        if (listeners[event.ordinal()].isEmpty()) {
            return;
        }
        if (currentEvent == event) {
            return;
        }
        // Called from a listener during flushQueue, the outer delivery is still running: its
        // state is restored and the pending changes wait for it.
        boolean wasDispatching = dispatching;
        PlayerEventType previousEvent = currentEvent;
        dispatching = true;
        currentEvent = event;
        invoke(event.ordinal(), param);
        currentEvent = previousEvent;
        dispatching = wasDispatching;
        if (!wasDispatching) {
            applyPending();
        }
    }

    /**
     * Runnables are called without parameters and EventCallbacks get the array, while other
     * callbacks are cast by event id. For example, VideoReward with {Video_LackGold} calls
     * VideoRewardCallback.run(Video_LackGold). A callback of any other kind on any other event is
     * not called.
     */
    void invoke(int eventId, Object[] param) {
        OrderedMap<Object, Object> keyValue = listeners[eventId];
        if (keyValue.isEmpty()) {
            return;
        }
        Iterator<OrderedMap.Entry<Object, Object>> iter = keyValue.iterator();
        while (iter.hasNext()) {
            OrderedMap.Entry<Object, Object> evtEntry = iter.next();
            if (evtEntry.value instanceof Runnable) {
                ((Runnable) evtEntry.value).run();
            } else {
                if (evtEntry.value instanceof Player.EventCallback) {
                    ((Player.EventCallback) evtEntry.value).run(param);
                } else if(eventId == PlayerEventType.VideoReward.ordinal()){
                    ((Player.VideoRewardCallback) evtEntry.value).run((AdPointId) param[0]);
                } else if(eventId == PlayerEventType.VideoSkip.ordinal()){
                    ((Player.VideoRewardCallback) evtEntry.value).run((AdPointId) param[0]);
                } else if(eventId == PlayerEventType.VideoClose.ordinal()){
                    ((Player.VideoRewardCallback) evtEntry.value).run((AdPointId) param[0]);
                } else if(eventId == PlayerEventType.RewardGoldFromSdk.ordinal()){
                    ((Player.RewardGoldCallback) evtEntry.value).run((String) param[0], (String) param[1]);
                } else if(eventId == PlayerEventType.RewardCoinFromSdk.ordinal()){
                    ((Player.RewardCoinCallback) evtEntry.value).run((String) param[0], (Long) param[1]);
                } else if(eventId == PlayerEventType.OnCostCoinResult.ordinal()){
                    ((Player.CostCoinCallback) evtEntry.value).run((Integer) param[0], (Boolean) param[1]);
                }
            }
        }
    }
}
