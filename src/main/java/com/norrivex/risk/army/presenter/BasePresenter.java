/*
 * Holds the player, its data store and config loader for a presenter, and defines empty lifecycle
 * hooks for subclasses to override. attach stores the references, copies the player's config
 * loader and then calls initData, so subclasses can read saved data and config there.
 */
package com.norrivex.risk.army.presenter;

import com.norrivex.risk.army.ConfigLoader;
import com.norrivex.risk.army.DataManager;
import com.norrivex.risk.army.Player;

public class BasePresenter {
    Player player;
    DataManager storage;
    ConfigLoader configLoader;

    public void attach(Player player, DataManager storage) {
        this.player = player;
        this.storage = storage;
        // player and storage are set before initData, which subclasses use to read their saved
        // data.
        this.configLoader = player.configLoader;
        initData();
    }

    public void unregister() {
        player.unregisterAll(this);
    }

    void initData(){

    }

    public void update(float delta) {
    }

    public void tick() {
    }

    public void resetDaily(){

    }

    public void onReset(){

    }

    public void onShow() {
    }

    public void onHide() {
    }

    public void onPause(){
    }
    public void onResume(){
    }


}
