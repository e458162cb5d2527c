/*
 * Holds a reward the SDK keeps pending: its cost as a BigNumber and its reward as text. Both
 * fields are public and mutable.
 */
package com.norrivex.risk.army.sdk;

import com.ui.BigNumber;

/**
 * A task reward the SDK holds for the game: the gold it costs and the gold it gives.
 * {@link AdSdk#getPendingReward()} returns one on every start; with nothing pending it costs 0
 * and gives "0".
 */
public class PendingReward {
    public BigNumber cost;
    public String reward;

    public PendingReward(BigNumber cost, String reward) {
        this.cost = cost;
        this.reward = reward;
    }
}
