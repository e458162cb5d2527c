/*
 * Turns game actions into named analytics events and hands them to the ad SDK. The seven
 * trackEvent methods pass code 512 to sdk.logEvent, and the three trackEventLater methods pass
 * 513, each forwarding a name plus optional ints, text and a parameter map. The report methods
 * choose an event name and arguments, and several attach an EventParams from createParams filled
 * either with the full set of player statistics or with g_level alone. The level is read from the
 * player's plane presenter at call time, so it reflects progress at the moment of the report.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.utils.ObjectMap;
import com.norrivex.risk.army.sdk.AdSdk;

import java.util.HashMap;

public class EventTracker {

    private final AdSdk sdk;
    private final Player player;
    private final GameRoot game;

    /**
     * game.player and game.sdk are read once here, so both must already be set on game when the
     * tracker is built; replacing either on game later is not seen by the track methods or
     * currentLevel.
     */
    EventTracker(GameRoot game) {
        this.game = game;
        this.player = game.player;
        this.sdk = game.sdk;
    }

    public void trackEvent(String eventName) {
        sdk.logEvent(512, eventName);
    }

    public void trackEventWithValue(String eventName, int value) {
        sdk.logEvent(512, eventName, value);
    }

    public void trackEventWithValues(String eventName, int value, int value2) {
        sdk.logEvent(512, eventName, value, value2);
    }

    /**
     * The ObjectMap inside params is passed itself, not a copy, and the report methods build a
     * fresh EventParams for every call.
     */
    public void trackEventWithParams(String eventName, EventTracker.EventParams params) {
        sdk.logEvent(512, eventName, params.params);
    }

    public void trackEventWithValueAndParams(String eventName, int value, EventTracker.EventParams params) {
        sdk.logEvent(512, eventName, value, params.params);
    }

    public void trackEventWithTextAndParams(String eventName, String text, EventTracker.EventParams params) {
        sdk.logEvent(512, eventName, text, params.params);
    }

    public void trackEventWithValuesAndParams(String eventName, int value, int value2, EventParams params) {
        sdk.logEvent(512, eventName, value, value2, params.params);
    }

    public void trackEventLater(String eventName, int value) {
        sdk.logEvent(513, eventName, value);
    }

    /**
     * In the ad reports the adLabel argument carries the AdPointId tag, which becomes the event's
     * int value.
     */
    public void trackEventLaterWithParams(String eventName, int adLabel, EventParams params) {
        sdk.logEvent(513, eventName, adLabel, params.params);
    }

    public void trackEventLaterWithValuesAndParams(String eventName, int adLabel, int adType, EventParams params) {
        sdk.logEvent(513, eventName, adLabel, adType, params.params);
    }

    /**
     * Each call returns a new, empty map bound to this tracker, so keys filled for one report
     * never carry into the next.
     */
    EventParams createParams() {
        return new EventTracker.EventParams();
    }

    /**
     * Builds the full statistics set and copies each key and value into a java.util HashMap, which
     * is the form setCommonParams is given; each entry is read while the ObjectMap iterator is on
     * it.
     */
    public void sendParams() {
        HashMap<String, Object> map = new HashMap<>();
        EventParams params = createParams().fillFullParams();
        for (ObjectMap.Entry<String, Object> entry : params.params) {
            map.put(entry.key, entry.value);
        }
        sdk.setCommonParams(map);
    }

    /**
     * Sets g_level as a user property rather than logging an event.
     */
    public void reportLevel() {
        HashMap<String, Object> params = new HashMap<>();
        params.put("g_level", currentLevel());
        sdk.setUserProperties(params);
    }

    /**
     * The level is the highest unlocked plane id: if plane 7 is the top unlocked one, g_level and
     * every level value reported is 7.
     */
    private int currentLevel() {
        return player.planePresenter.getMaxUnlockedPlaneId();
    }

    /**
     * Sends the current level as the first value and a fixed 0 as the second.
     */
    public void reportLevelUp() {
        trackEventLaterWithValuesAndParams("g_level_up", currentLevel(), 0, createParams().fillFullParams());
    }

    /**
     * The four ad reports differ only in event name; each sends the ad point's tag and the full
     * statistics set through the 513 path.
     */
    public void reportAdShow(AdPointId pointId) {
        this.trackEventLaterWithParams("s_ad", pointId.tag, createParams().fillFullParams());
    }

    public void reportAdClose(AdPointId pointId) {
        this.trackEventLaterWithParams("c_ad_close", pointId.tag, createParams().fillFullParams());
    }

    public void reportAdClick(AdPointId pointId) {
        this.trackEventLaterWithParams("c_ad_btn", pointId.tag, createParams().fillFullParams());
    }

    public void reportAdReward(AdPointId pointId) {
        this.trackEventLaterWithParams("c_ad_reward", pointId.tag, createParams().fillFullParams());
    }

    public void reportAdNoop(AdPointId pointId) {
    }

    public void reportGuideStart(int step) {
        // The second value is getPlaySeconds(), not the level, for both guide events.
        this.trackEventWithValues("guide_star", step, player.getPlaySeconds());
    }

    public void reportGuideEnd(int step) {
        this.trackEventWithValues("guide_end", step, player.getPlaySeconds());
    }

    /**
     * Carries both the bought plane's level and the count, with only g_level attached as a
     * parameter.
     */
    public void reportBuyPlane(int planeLevel, int count) {
        this.trackEventWithValuesAndParams("buy_plane", planeLevel, count, createParams().fillLevelParams());
    }

    /**
     * The second value is the current level, so merging level-3 planes while at level 7 sends 3
     * and 7.
     */
    public void reportSynthesis(int planeLevel) {
        this.trackEventWithValues("synthesis_plane", planeLevel, currentLevel());
    }

    public void reportRecycle(int planeLevel) {
        this.trackEventWithValues("recycle_plane", planeLevel, currentLevel());
    }

    /**
     * The order is level first and index second, the reverse of reportAccelerateStart, which puts
     * the index first.
     */
    public void reportAccelerate(int index) {
        this.trackEventWithValues("c_accelerate", currentLevel(), index);
    }

    public void reportAccelerateStart(int index) {
        // Sends a 1-based count: a getDailyActivateCount() of 0 is reported as 1.
        this.trackEventWithValues("c_accelerate_start", index, this.player.speedBuffPresenter.getDailyActivateCount() + 1);
    }

    public void reportAccelerateClose() {
        this.trackEvent("c_accelerate_close");
    }

    /**
     * Open events for help, shop and settings send the current level; their close events send no
     * value.
     */
    public void reportHelpOpen() {
        this.trackEventWithValue("c_htp", currentLevel());
    }

    public void reportHelpClose(int step) {
        this.trackEventWithValue("c_htp_close", step);
    }

    public void reportShopOpen() {
        this.trackEventWithValue("c_shop", currentLevel());
    }

    public void reportShopClose() {
        this.trackEvent("c_shop_close");
    }

    public void reportSettingsOpen() {
        this.trackEventWithValue("c_set", currentLevel());
    }

    /**
     * The flag is passed through unchanged, so the event holds whatever int the caller uses for on
     * and off.
     */
    public void reportMusicSetting(int on) {
        this.trackEventWithValue("c_set_music", on);
    }

    public void reportSoundSetting(int on) {
        this.trackEventWithValue("c_set_sound", on);
    }

    public void reportSettingsClose() {
        this.trackEvent("c_set_close");
    }

    public void reportIconClick(int step) {
        this.trackEventWithValue("click_icon", step);
    }

    public void reportWork() {
        this.trackEventWithParams("s_work", createParams().fillLevelParams());
    }

    public void reportStartWork(int step) {
        this.trackEventWithValue("c_start_work", step);
    }

    public void reportFinishWork(int step) {
        this.trackEventWithValue("c_finish_work", step);
    }

    /**
     * Maps the flag to 1 for complete and 2 otherwise, so the value is never 0.
     */
    public void reportTask(boolean complete) {
        this.trackEventWithValueAndParams("c_task", complete ? 1 : 2, createParams().fillLevelParams());
    }

    public void reportTaskPage(int step) {
        this.trackEventWithValue("c_task_page", step);
    }

    /**
     * The page name goes out as the text argument alongside g_level.
     */
    public void reportTaskReward(String pageName) {
        this.trackEventWithTextAndParams("c_task_reward", pageName, createParams().fillLevelParams());
    }

    public void reportTaskClose() {
        this.trackEvent("c_task_close");
    }

    /**
     * An inner, non-static class, so it needs a tracker instance and is made through createParams;
     * each fill method returns this so it can be chained straight into a report call.
     */
    public class EventParams {
        ObjectMap<String, Object> params = new ObjectMap();
        Player player;

        EventParams() {
            // Reads game.player when the params are built. The outer player is the one
            // captured in the tracker constructor, and g_level below comes from that outer one.
            this.player = EventTracker.this.game.player;
        }

        /**
         * Puts nine keys; calling it after fillLevelParams only overwrites g_level, since
         * ObjectMap.put replaces an existing key.
         */
        public EventParams fillFullParams() {
            params.put("g_level", currentLevel());
            params.put("g_buy_plane", player.planePresenter.getTotalBuyCount());
            params.put("g_game_time", player.getPlaySeconds());
            params.put("g_levelup_time", player.getLevelUpCostTime());
            params.put("g_open", player.getEnterCount());
            params.put("g_ad_rewards_all", player.adPresenter.getTotalPlayCount());
            // Stores the gold's value rather than the gold object itself.
            params.put("g_gold", player.getGold().getValue());
            params.put("g_money", player.getMoney());
            params.put("g_withdrawal", player.getWithdrawal());

            return this;
        }

        public EventParams fillLevelParams() {
            params.put("g_level", currentLevel());
            return this;
        }
    }

}
