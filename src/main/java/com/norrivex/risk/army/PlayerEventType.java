package com.norrivex.risk.army;

/**
 * RewardGoldFromSdk and RewardCoinFromSdk share a comment but are separate constants. A handler
 * must listen for each one it needs.
 */
public enum PlayerEventType {

    OnAddGold,
    OnGoldChanged,
    OnDiamondChanged,
    OnSecondTick,//1秒回调
    OnNewDayComing,
    VideoReward,
    VideoSkip,
    VideoClose,
    RewardGoldFromSdk,//从SDK获取金币
    RewardCoinFromSdk,//从SDK获取金币
    OnPlaneChanged,//飞机变化
    OnUnlockNewPlane,
    OnSpeedBuffChanged,
    ShowOfflineDialog,//获取离线奖励
    OnSdkGoldDrop,//sdk掉落金币
    OnPlaneMerge,//合并飞机
    OnGuideFinish,
    OnPlaneRecycle,//已经变卖了飞机
    PlayCoinFlyAnimation,//播放金币飞行特效
    PlayGoldFlyAnimation,
    UpdateCoinState,
    OnCostCoinResult,//花费金币后结果返回
    onEnterForeground,//重新进入前台；
    onLackGoldReward,//看完广告获得金币后
    DrivePlaneTaskChange,//空中飞行任务改变，例如刷新或者完成
    ShowTaskBtnRedot,//显示或者隐藏空中任务的红点
    DrivePlaneFinishCountChange,//完成空中任务后，数量发生改变
    onCloseLackGoldDialog,//看福利弹窗关闭时；
    onCloseUnlockNewPlaneDialog,//解锁新机型弹窗关闭；
    OnFingerGuideFinish,//单个飞机拖动指导结束
    onClickNotificaition,//通知栏消息被点击一次
}
