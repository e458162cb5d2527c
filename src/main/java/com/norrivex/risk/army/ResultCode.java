/*
 * Lists outcomes of game actions; only Ok means success.
 */
package com.norrivex.risk.army;

public enum ResultCode
{

    Invalid,
    Ok,
    No,
    Error,
    notFree,
    notUnlocked,
    notEnoughGold,
    notEnoughDiamond,
    notEnoughCoin,
    PlaneIdDiff,//不是同类型飞机，不能合并
    PlaneIdEqual,//不能合并跟自己的等级一样的飞机
    MaxConfigPlaneLimit,//达到机型上限
    InvalidParkIndex,
    TargetParkNotEmpty,
    LackEmptyPark,//没有空位置
    InvalidTime,
    InvalidKey,
    AlreadyDoingAnotherTask,
    TaskDoneLimit,
    TaskNotDone,
    SamePark,
    IsGuiding,
    WaitForCostCoinResult,
    NoNetWork,;

    public boolean isFailed()
    {
        // Every value other than Ok counts as failed, including Invalid and No, so isFailed is
        // always the negation of isOk.
        return this != Ok;
    }

    public boolean isOk()
    {
        return this == Ok;
    }

}
