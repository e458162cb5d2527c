/*
 * Tracks plane progress, meaning the highest unlocked id and a purchase count per id in PlaneData.
 * From the plane configs it derives the prices, sale values, income and unlock states that
 * ParkPresenter and other presenters use. A price grows with each purchase of its id, and income
 * sums value over rewardCd across the plane slots read from the park list. Unlocking a higher id
 * saves it, fires events and reports to the sdk and tracker. Which ids can be bought with gold or
 * sdk gold follows from the highest unlocked id.
 */
package com.norrivex.risk.army.presenter;

import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.ObjectMap;
import com.ui.BigNumber;
import com.ui.Utils;
import com.norrivex.risk.army.AdPointId;
import com.norrivex.risk.army.DataEntry;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.sdk.TaskActionType;
import com.jsonmeta.LackGoldConfig;
import com.jsonmeta.ParkData;
import com.jsonmeta.PlaneConfig;
import com.jsonmeta.PlaneData;

import java.util.Iterator;

public class PlanePresenter extends BasePresenter {

    private DataEntry dataEntry;
    private PlaneData planeData;

    @Override
    void initData() {
        dataEntry= storage.planeData;
        planeData  = dataEntry.getValue();
    }

    /**
     * Keyed by the id as a string. The first lookup of an id stores a new empty item, so even
     * reading a price adds an entry without flagging the data.
     */
    private PlaneData.PlaneItemData getPlaneItem(int planeId){
        String key = String.valueOf(planeId);
        if (planeData.planeList.containsKey(key)) {
            return planeData.planeList.get(key);
        }
        planeData.planeList.put(key, new PlaneData.PlaneItemData());
        return planeData.planeList.get(key);
    }

    /**
     * Searches ids from six below the base level, at least 1, up to the base level; the base level
     * is four below the highest unlocked id. With 12 unlocked this is ids 2 to 8.
     */
    public int getBestUnlockPlane(){
        int bestPlaneId = 1;
        BigNumber bestValue = null;
        int baseLevel = getBaseLevel();
        int minPlane = Math.max(1, baseLevel > 6 ? baseLevel-6 : 1);

        for (int i = minPlane; i <= baseLevel; i++) {
            BigNumber priceValue = getPlanePrice(i);
            // Divides each price by 2 to the power i, since two planes of one id merge into the
            // next, so ids are compared on price per doubling. A tie keeps the lower id.
            priceValue = priceValue.divide(new BigNumber("1").multiplyPow(2,i));
            if (bestValue == null || priceValue.isLessThan(bestValue)) {
                bestValue = priceValue;
                bestPlaneId = i;
            }
        }
        return bestPlaneId;
    }


    public boolean isUnlocked(int planeId){
        return planeId <= planeData.maxUnlockPlaneId;
    }

    /**
     * Only raises the highest unlocked id, never past the highest configured id; a lower, equal or
     * too high id returns false and changes nothing.
     */
    public boolean unlockPlane(int maxUnlockId){
        if(maxUnlockId > planeData.maxUnlockPlaneId && maxUnlockId <= getMaxPlaneId()) {
            planeData.maxUnlockPlaneId = maxUnlockId;
            dataEntry.markDirtyNow(true);
            player.dispatchEvent(PlayerEventType.OnUnlockNewPlane);
            // Tracked with the seconds since the last unlock, before they are reset.
            player.game.sdkHelper.tracker.reportLevelUp();

            // Restarts the saved time-since-last-unlock counter and flags the game-data entry.
            player.gameData.levelUpCostTime = 0;
            player.storage.gameData.markDirty();

            player.game.sdk.setTaskProgress(maxUnlockId, getPlaneName(maxUnlockId));
            player.game.sdk.reportTaskAction(TaskActionType.UnlockNewPlane);

            //成就，刷新windows
            player.taskPresenter.refreshView();

            player.game.audio.playSound("common/sound/升级新飞机");
            return true;
        }
        return false;
    }

    public int getMaxUnlockedPlaneId(){
        return planeData.maxUnlockPlaneId;
    }

    /**
     * Looks up entries size down to 1 with the same get used with plane ids elsewhere and keeps
     * the largest id found, at least 1.
     */
    public int getMaxPlaneId(){
        int maxId = 1;
        for (int i = configLoader.planeConfigs.size; i > 0; i--) {
            int id = configLoader.planeConfigs.get(i).id;
            if(id > maxId) maxId = id;
        }
        return maxId;
    }



    /**
     * costGold returning false means nothing is bought; on success buyCount rises, which raises
     * this id's next price.
     */
    public ResultCode buyPlane(int planeId) {
        final BigNumber price = getPlanePrice(planeId);
        if (!player.costGold(price)) return ResultCode.notEnoughGold;
        getPlaneItem(planeId).buyCount++;
        dataEntry.markDirtyNow(true);
        return ResultCode.Ok;
    }

    /**
     * Only passes the id's sdk gold price to player.trackEvent with 1.
     */
    public void showBuyDialog(int planeId) {
        int price = getSdkGoldPrice(planeId);
        player.trackEvent(1,price);
    }

    /**
     * Only ids three or two below the highest unlocked have a price: with 10 unlocked, id 7 costs
     * the configured amount, id 8 twice that, and others 0.
     */
    public int getSdkGoldPrice(int planeId) {
        int price = 0;
        PlaneConfig config = configLoader.planeConfigs.get(planeId);
        int maxPlaneId = getMaxUnlockedPlaneId();

        if(planeId == maxPlaneId-3) {
            price = config.sdkGoldPrice;
        }else if(planeId == maxPlaneId-2) {
            price = config.sdkGoldPrice * 2;
        }
        return price;
    }

    public BigNumber getPlanePrice(int planeId){
        PlaneConfig config = configLoader.planeConfigs.get(planeId);
        // Example: a configured price of 100, a coefficient of 1.1 and two earlier purchases give
        // 121.
        int buyCount = getPlaneItem(planeId).buyCount;
        // Rises with each purchase of the same id, through goldPriceCoef raised to buyCount: the
        // first purchase costs the configured price.
        return config.getPrice().multiplyPow(config.goldPriceCoef,buyCount);
    }

    public BigNumber getSellPrice(int planeId){
        // Example: a base value of 500 sells for 400.
        return getPlaneBaseValue(planeId).multiply(0.8f);
    }

    /**
     * Pays the full configured value, unlike getSellPrice's 0.8.
     */
    public BigNumber collectPlaneValue(int planeId){
        BigNumber value = getPlaneBaseValue(planeId);
        player.addGold(value);
        return value;
    }

    private BigNumber getPlaneBaseValue(int planeId){
        return configLoader.planeConfigs.get(planeId).getValue();
    }

    /**
     * Adds value divided by rewardCd for each plane slot. Two planes of value 50 with a rewardCd
     * of 5 give 20.
     */
    public BigNumber getTotalIncome(){
        Array<ParkData.ParkItemData> list = player.parkPresenter.getParkList();
        BigNumber reward = new BigNumber("0");
        PlaneConfig config;
        for (int i = 0; i < list.size; i++) {
            ParkData.ParkItemData data = list.get(i);
            if(data.type == 1){
                config = configLoader.planeConfigs.get(data.planeId);
                reward = reward.add(config.getValue().multiply(1.0f / config.rewardCd));
            }
        }
        // An empty park, or one of zero-value planes, reports 100, so rewards built on income are
        // never zero.
        if(reward.isZero()) reward = new BigNumber("100");
        return reward;
    }

    /**
     * Computes the type-101 rewards of tasks and drive-plane jobs: n seconds of the total income.
     */
    public RewardCalculator getRewardCalculator(){
        return seconds -> getTotalIncome().multiply(seconds);
    }

    public interface RewardCalculator {
        BigNumber calculate(int seconds);
    }

    /**
     * Builds "LV.", the highest unlocked id, two spaces and that plane's configured name.
     */
    public String getLevelTitle(){
        int planeId = getMaxUnlockedPlaneId();
        return "LV." + planeId + "  "+configLoader.planeConfigs.get(planeId).name;
    }

    //升级进度
    public float getUnlockProgress(){
        int targetPlaneId = getMaxUnlockedPlaneId();
        if(targetPlaneId < getMaxPlaneId()) targetPlaneId++;
        
        BigNumber totalValue = new BigNumber("0");
        Array<ParkData.ParkItemData> parkList = player.parkPresenter.getParkList();
        for (int i = 0; i < parkList.size; i++) {
            ParkData.ParkItemData data = parkList.get(i);
            if(data.planeId != -1){
                totalValue = totalValue.add(new BigNumber("1").multiplyPow(2,data.planeId));
            }
        }
        BigNumber targetValue = new BigNumber("1").multiplyPow(2,targetPlaneId);
        if(totalValue.greaterOrEqual(targetValue)) {
            return 1;
        }else {
            float progress = targetValue.multiply(10000).ratio(totalValue.multiply(10000));
            Utils.log("飞机等级进度",totalValue, targetValue,progress);
            return progress;
        }
    }

    public class PlaneView{
        public String title;
        public String iconUrl;
        public String status = "lock";
        public String priceType = "lock";
        public String name;
        public int level;
    }

    //飞机信息
    public PlaneView getPlaneInfo(int planeId){
        PlaneView view = new PlaneView();
        PlaneConfig config = configLoader.planeConfigs.get(planeId);

        view.iconUrl = config.iconUrl;
        view.title = "Lv."+planeId;
        view.name = config.name;
        if(isUnlocked(planeId)){
            if(canBuyPlane(planeId)){
                if(isBaseUnlocked(planeId)){
                    view.priceType = "gold";
                    view.level = 1;
                }else if(isSdkGoldUnlock(planeId)){
                    view.priceType = "sdkGold";
                    view.level = 2;
                }
                view.status = "unlock";
            }else{
                view.status = "lockBuy";
            }
        }else {
            view.status = "lock";
            view.priceType = "lock";
        }
        return view;
    }

    public String getIconUrl(int planeId) {
        PlaneConfig config = configLoader.planeConfigs.get(planeId);
        if (config!=null){
            return config.iconUrl;
        }
        return "";
    }

    private String getPlaneName(int planeId){
        PlaneConfig config = configLoader.planeConfigs.get(planeId);
        if(config!=null){
            return config.name;
        }
        // A missing config falls back to a title built from the id.
        return planeId+"级飞机";
    }

    public boolean canBuyPlane(int planeId){
        return isBaseUnlocked(planeId) || isSdkGoldUnlock(planeId);
    }
    
    //基础4中飞机是否解锁
    public boolean isBaseUnlocked(int planeId) {
        return planeId == 1 || planeId <= getBaseLevel();
    }
    

    /**
     * True only for ids exactly two or three below the highest unlocked, so with 9 unlocked, ids 7
     * and 6.
     */
    public boolean isSdkGoldUnlock(int planeId) {
        int levelNow = getMaxUnlockedPlaneId();
        if(planeId == levelNow - 2) return true;
        if(planeId == levelNow - 3) return true;
        return false;
    }

    /**
     * Never below 1, so with 4 or fewer unlocked, only id 1 is a base id.
     */
    private int getBaseLevel(){
        int baseLevel = getMaxUnlockedPlaneId() - 4;
        return Math.max(1, baseLevel);
    }


    public BigNumber getLackGoldReward(){
        int planeId = getBaseLevel();
        int adCount = player.adPresenter.getDailyPlayCount(AdPointId.Video_LackGold);
        // Today's video count, capped at the number of configs, picks the config; with none found
        // the coefficient stays 0 and the reward is 0.
        adCount = Math.min(adCount,configLoader.lackGoldConfigs.size);
        LackGoldConfig config = configLoader.lackGoldConfigs.get(adCount);
        float coef = 0;
        if(config != null) coef = config.coef;
        return getPlanePrice(planeId).multiply(coef);
    }

    //钱price百分比，核心购买飞机
    public float getIncomeRatio(){
        int planeId = getBestUnlockPlane();
        return getPlanePrice(planeId).ratio(player.getGold());
    }



    /**
     * Drops back to id 1 without any of the events or reports unlockPlane sends.
     */
    public void resetUnlock(){
        planeData.maxUnlockPlaneId = 1;
        dataEntry.markDirtyNow(true);
    }

    /**
     * Sums over every stored id, including ones added by lookups, which count 0.
     */
    public int getTotalBuyCount(){
        int count = 0;
        Iterator<ObjectMap.Entry<String, PlaneData.PlaneItemData>> iterator = planeData.planeList.iterator();
        while (iterator.hasNext()){
            ObjectMap.Entry<String, PlaneData.PlaneItemData> entry = iterator.next();
            count += entry.value.buyCount;
        }
        return count;
    }
}
