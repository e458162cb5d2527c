package com.norrivex.risk.army.presenter;

import com.norrivex.risk.army.ConfigLoader;
import com.norrivex.risk.army.DataManager;
import com.norrivex.risk.army.Player;

/**
 * Shared lifecycle for presenters. Every hook here does nothing unless a subclass overrides it.
 */
public class BasePresenter {
    Player screen;
    DataManager context;
    ConfigLoader controller;

    public void attach(Player screen, DataManager context) {
        this.screen = screen;
        this.context = context;
        // screen and context are set before initData, which subclasses use to read their saved
        // data.
        this.controller = screen.configLoader;
        initData();
    }

    public void unregister() {
        screen.unregisterAll(this);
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
