/*
 * Player actions as enum constants; SdkHelper reports ClickFloatCoin on every drop-coin click.
 */
package com.norrivex.risk.army.sdk;

/**
 * Player actions that count towards the SDK's daily tasks, reported through
 * {@link AdSdk#reportTaskAction(TaskActionType)}.
 */
public enum TaskActionType {
    WatchVideo,
    ClickFloatCoin,
    UnlockNewPlane,
    MergePlane,
    GetSpeedBuff,
    DrivePlane,
    WatchOfflineVideo,
}
