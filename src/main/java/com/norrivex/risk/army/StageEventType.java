package com.norrivex.risk.army;

/**
 * Stage-level events. These are a separate enum from PlayerEventType.
 */
public enum StageEventType {

    InitSdkFinish,//初始化SDK结束
    JiTaskDialogClose,//即刻任务弹窗关闭时
    OnSplashAdShow,//开屏广告显示
    OnSplashAdClose,//开屏广告关闭
    OnDownloadWXHeadIconFinish,//微信头像下载完成
    OnCheckNewYearButtonState,//检查新春节日按钮的状态
    ;
}
