/*
 * Manages the parking slots in ParkData.parkList. Each slot has a type (0 empty, 1 plane, 2 a coin
 * drop, which getParkInfo calls sdkGold), a planeId that is -1 when no plane is there, and a coin
 * amount. Merge, move, swap and buy first get a ResultCode from a check, and they change slots
 * only when it is not failed; changes mark the park entry dirty. Prices, unlocking and income come
 * from player.planePresenter, which reads this slot list back through getParkList.
 */
package com.norrivex.risk.army.presenter;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.utils.Array;
import com.ui.BigNumber;
import com.norrivex.risk.army.DataEntry;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.sdk.TaskActionType;
import com.jsonmeta.ParkData;

public class ParkPresenter extends BasePresenter {
    
    private DataEntry dataEntry;
    private ParkData parkData;

    @Override
    void initData() {
        dataEntry = storage.parkData;
        parkData = dataEntry.getValue();
    }

    private ParkData.ParkItemData getParkItem(int index) {
        // Only the upper bound is checked here, and an index at or past the end gives null, which
        // callers report as an invalid index or treat as empty.
        if(index < parkData.parkList.size) {
            return parkData.parkList.get(index);
        }
        return null;
    }


    public int getPlaneId(int index){
        ParkData.ParkItemData data = getParkItem(index);
        if(data != null){
            return data.planeId;
        }
        // A missing slot reports -1, the same value as a slot with no plane.
        return -1;
    }

    public boolean isFull() {
        for (int i = 0; i < parkData.parkList.size; i++) {
            // Only type 0 counts as free, so a slot holding a coin drop counts as filled.
            if (parkData.parkList.get(i).type == 0) return false;
        }
        return true;
    }

    public boolean isParkEmpty(int i){
        ParkData.ParkItemData data = getParkItem(i);
        if(data != null){
            // A slot is empty when it holds no plane and no coin drop; an index past the end also
            // counts as empty.
            return data.planeId == -1 && data.type != 2;
        }
        return true;
    }

    private void clearPark(int index) {
        ParkData.ParkItemData data = getParkItem(index);
        if(data != null){
            // Resets all three fields, so a cleared slot looks like a new empty one, coins
            // included.
            data.type = 0;
            data.planeId = -1;
            data.coin = 0;
            dataEntry.markDirtyNow(true);
        }
    }

    private void setPlane(int index, int planeId) {
        ParkData.ParkItemData data = getParkItem(index);
        if(data != null){
            data.planeId = planeId;
            data.type = 1;
            dataEntry.markDirtyNow(true);
        }
    }

    public int getParkCount() {
        return parkData.parkList.size;
    }

    /**
     * Returns the live list, which PlanePresenter reads to sum income and unlock progress.
     */
    Array<ParkData.ParkItemData> getParkList() {
        return parkData.parkList;
    }

    public int getCoin(int index){
        ParkData.ParkItemData data = getParkItem(index);
         // Coins are reported only for coin-drop slots, and every other slot gives 0.
         if (data != null && data.type == 2) {
                return data.coin;
         }
        return 0;
    }

    public ResultCode upgradePlane(int index,int value){
        ParkData.ParkItemData data = getParkItem(index);
        // Only a plane slot whose id is still below the highest configured id is raised, and never
        // past it. A new highest id is unlocked, as a merge does.
        if(data != null && data.type == 1 && data.planeId < player.planePresenter.getMaxPlaneId()){
                // Example: id 8 raised by 3 with a highest configured id of 10 ends at 10.
                data.planeId = Math.min(data.planeId + value, player.planePresenter.getMaxPlaneId());
                if (data.planeId > player.planePresenter.getMaxUnlockedPlaneId()) {
                    player.planePresenter.unlockPlane(data.planeId);
                }
                dataEntry.markDirtyNow(true);
                return ResultCode.Ok;
        }
        return ResultCode.Error;
    }

    /**
     * Levels a free upgrade adds to a plane of startLevel: two, but never past the highest
     * unlocked id, and at least one.
     */
    public int getFreeUpgradeLevels(int startLevel) {
        // With a highest unlocked id of 7, a start of 3 gives 2, 6 gives 1, and 7 or above still
        // gives 1.
        int maxLevel = player.planePresenter.getMaxUnlockedPlaneId();
        return Math.max(1, Math.min(2, maxLevel - startLevel));
    }

    /**
     * A view of one slot. For an index past the end, type stays null and planeId stays -1.
     */
    public class ParkInfo {
        public int planeId = -1;
        public String type;
        public int coin;
    }

    public ParkInfo getParkInfo(int index){
        ParkInfo info = new ParkInfo();
        ParkData.ParkItemData data = getParkItem(index);
        if(data == null) return info;
        if(data.type == 0) {
            info.type = "empty";
        }
        else if(data.type == 2) {
            info.type = "sdkGold";
            info.coin = data.coin;
        }else{
            info.type = "plane";
            info.planeId = data.planeId;
        }
        return info;
    }
    
    /**
     * Outcome of a merge; newPlaneId and isNewMax are set only on success.
     */
    public class MergeResult {
        public boolean isNewMax;
        public int newPlaneId;
        public ResultCode result;
    }

    /**
     * On success the source slot is emptied, the target's id rises by one, and the emptied source
     * may then turn into a coin drop.
     */
    public MergeResult mergePlane(int fromIndex, int toIndex) {
        MergeResult result = new MergeResult();
        result.result = checkMerge(fromIndex, toIndex);
        if (result.result.isFailed()){
            return result;
        }

        ParkData.ParkItemData toData = getParkItem(toIndex);
        // The source is cleared first, so dropSdkGold below finds it empty and can turn it into a
        // coin drop.
        clearPark(fromIndex);
        // Two planes of id 4 make one plane of id 5 in the target slot.
        toData.planeId += 1;
        result.newPlaneId = toData.planeId;
        // isNewMax is true only when the merge passes the highest unlocked id, which is then
        // raised.
        if (toData.planeId > player.planePresenter.getMaxUnlockedPlaneId()) {
            player.planePresenter.unlockPlane(toData.planeId);
            result.isNewMax = true;
        }
        dropSdkGold(fromIndex);
        player.dispatchEvent(PlayerEventType.OnPlaneChanged);
        dataEntry.markDirtyNow(true);
        //合并飞机任务计数
        player.game.sdk.reportTaskAction(TaskActionType.MergePlane);
        return result;
    }

    public ResultCode checkMerge(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return ResultCode.SamePark;
        ParkData.ParkItemData fromData = getParkItem(fromIndex);
        ParkData.ParkItemData toData = getParkItem(toIndex);
        if (fromData == null || toData == null) return ResultCode.InvalidParkIndex;
        // An empty slot on either side yields No, before the plane checks.
        if (fromData.type == 0 || toData.type == 0)return ResultCode.No ;
        // Both slots must hold planes; a coin drop on either side yields InvalidParkIndex.
        if (fromData.type == 1 && toData.type == 1) {
            if(fromData.planeId != toData.planeId) return ResultCode.PlaneIdDiff;
            // A target already at the highest configured id cannot be merged any higher.
            if(toData.planeId >= player.planePresenter.getMaxPlaneId()) return ResultCode.MaxConfigPlaneLimit;
            
        }else{
            return ResultCode.InvalidParkIndex;
        }
        return ResultCode.Ok;
    }
    
    public class MoveResult {
        public ResultCode result;
        public int planeId;
    }

    /**
     * On success the plane moves to the empty target and the source becomes empty.
     */
    public MoveResult movePlane(int fromIndex, int toIndex) {
        MoveResult result = new MoveResult();
        result.result = checkMove(fromIndex, toIndex);
        if (result.result.isFailed()){
            return result;
        }

        ParkData.ParkItemData data = getParkItem(fromIndex);
        result.planeId = data.planeId;
        // Must run before clearPark, which resets planeId on this same object; clearing first
        // would copy -1 into the target.
        setPlane(toIndex, data.planeId);
        clearPark(fromIndex);
        dataEntry.markDirtyNow(true);
        return result;
    }

    /**
     * The checks run in a fixed order, which decides the code returned: same slot, bad index,
     * a source with no plane, occupied target, then the guide lock.
     */
    public ResultCode checkMove(int fromIndex, int toIndex) {
        if (fromIndex == toIndex)return ResultCode.SamePark;
        ParkData.ParkItemData fromData = getParkItem(fromIndex);
        ParkData.ParkItemData toData = getParkItem(toIndex);
        if (fromData == null || toData == null)return ResultCode.InvalidParkIndex;
        // The source must hold a plane; an empty slot or a coin drop is refused.
        if (fromData.type != 1)return ResultCode.InvalidParkIndex;
        // A coin drop also blocks the target, since only type 0 is empty here.
        if (toData.type != 0)return ResultCode.TargetParkNotEmpty;
        // guide steps 2001 and 4001 lock the parking slots
        if (player.guidePresenter.getGuideId() == 2001 || player.guidePresenter.getGuideId() == 4001) return ResultCode.IsGuiding;
        return ResultCode.Ok;
    }
    
    public class SwapResult {
        public ResultCode result;
        public int fromPlaneId;
        public int toPlaneId;
    }

    /**
     * Only the ids are exchanged; both slots stay type 1 and keep their coin fields.
     */
    public SwapResult swapPlane(int fromPark, int toPark) {
        SwapResult result = new SwapResult();
        result.result = checkSwap(fromPark, toPark);
        if (result.result.isFailed()){
            return result;
        }

        ParkData.ParkItemData fromData = getParkItem(fromPark);
        ParkData.ParkItemData toData = getParkItem(toPark);
        result.fromPlaneId = fromData.planeId;
        result.toPlaneId =  toData.planeId;
        int temp = toData.planeId;
        toData.planeId = fromData.planeId;
        fromData.planeId = temp;

        dataEntry.markDirtyNow(true);
        return result;
    }

    public ResultCode checkSwap(int fromIndex, int toIndex) {
        if (fromIndex == toIndex)return ResultCode.SamePark;
        ParkData.ParkItemData fromData = getParkItem(fromIndex);
        ParkData.ParkItemData toData = getParkItem(toIndex);
        if (fromData == null || toData == null) return ResultCode.InvalidParkIndex;
        else if (fromData.type == 0 || toData.type == 0) return ResultCode.InvalidParkIndex;
        else if (fromData.type == 1 && toData.type == 1) {
            // Equal ids give PlaneIdEqual rather than a swap, since such a pair is a merge; the
            // guide lock is checked only for different ids.
            if (fromData.planeId != toData.planeId) {
                if (player.guidePresenter.getGuideId() == 2001 || player.guidePresenter.getGuideId() == 4001) return ResultCode.IsGuiding;
                return ResultCode.Ok;
            }else {
                return ResultCode.PlaneIdEqual;
            }
        }else {
            return ResultCode.InvalidParkIndex;
        }
    }
    
    /**
     * On failure only result is set, and planeId stays 0 and reward stays null.
     */
    public class SellResult {
        public ResultCode result;
        public int planeId;
        public BigNumber reward;
    }

    /**
     * Pays the sale price for the slot's planeId, then empties the slot. Only a plane slot sells.
     */
    public SellResult sellPlane(int parkIndex) {
        SellResult result = new SellResult();
        ParkData.ParkItemData data = getParkItem(parkIndex);
        if(data == null || data.type != 1){
            result.result = ResultCode.InvalidParkIndex;
            return result;
        }
        result.planeId = data.planeId;
        // The price is 0.8 of the plane's configured value.
        BigNumber price = player.planePresenter.getSellPrice(data.planeId);
        player.addGold(price);
        clearPark(parkIndex);
        dataEntry.markDirtyNow(true);
        result.result = ResultCode.Ok;
        result.reward = price;
        player.dispatchEvent(PlayerEventType.OnPlaneChanged);
        return result;
    }

    /**
     * Returns the first slot of type 0 or -1 if none; slots holding coin drops are skipped.
     */
    public int findEmptyPark() {
        for (int i = 0; i < parkData.parkList.size; i++) {
            ParkData.ParkItemData parkItem = parkData.parkList.get(i);
            if(parkItem.type == 0) return i;
        }
        return -1;
    }

    /**
     * Defaults describe a failed purchase: Invalid, no plane, no slot and a zero price.
     */
    public static class BuyResult {
        public ResultCode result = ResultCode.Invalid;
        public int planeId = -1;
        public int parkIndex = -1;
        public BigNumber price = new BigNumber(0);
    }

    /**
     * Buys the id planePresenter ranks best value for money, not a random one, into the first free
     * slot.
     */
    public BuyResult buyRandomPlane() {
        int planeId = player.planePresenter.getBestUnlockPlane();
        BuyResult result = new BuyResult();
        result.price = player.planePresenter.getPlanePrice(planeId);
        // Gold is checked before free space, so a player short of both gets notEnoughGold; the
        // price is returned either way.
        if (!player.canCostGold(result.price)) {
            result.result = ResultCode.notEnoughGold;
            return result;
        }
        int parkIndex = findEmptyPark();
        if (parkIndex == -1) {
            result.result = ResultCode.LackEmptyPark;
            return result;
        }
        // planePresenter.buyPlane spends the gold and raises the id's purchase count, so it runs
        // only after both checks passed.
        result.result = player.planePresenter.buyPlane(planeId);
        if(result.result.isOk()){
            ParkData.ParkItemData data = getParkItem(parkIndex);
            data.planeId = planeId;
            result.planeId = planeId;
            result.parkIndex = parkIndex;
            placePlane(parkIndex, planeId);
            dataEntry.markDirtyNow(true);
            player.taskPresenter.addTaskProgress("buy_plane_in_shop",1);
        }
        return result;
    }

    //购买飞机
    public BuyResult buyPlane(int planeId) {
        BuyResult result = new BuyResult();
        int parkIndex = findEmptyPark();
        if (parkIndex == -1) {
            result.result = ResultCode.LackEmptyPark;
            return result;
        }
        result.result = player.planePresenter.buyPlane(planeId);
        if(result.result.isOk()){
            player.taskPresenter.addTaskProgress("buy_plane_in_shop",1);
            placePlane(parkIndex, planeId);
        }
        result.planeId = planeId;
        return result;
    }

    //至尊飞机购买
    public BuyResult buyPlaneByCoin(int planeId) {
        BuyResult result = new BuyResult();
        int parkIndex = findEmptyPark();
        if (parkIndex == -1) {
            result.result = ResultCode.LackEmptyPark;
            return result;
        }
        player.planePresenter.showBuyDialog(planeId);
        result.result = ResultCode.WaitForCostCoinResult;
        return result;
    }

    /**
     * Places the plane without charging anything; with no free slot, nothing happens and no task
     * progress is added.
     */
    public void autoBuyPlane(int planeId) {
        int parkIndex = findEmptyPark();
        if (parkIndex != -1) {
            player.taskPresenter.addTaskProgress("buy_plane_in_shop",1);
            placePlane(parkIndex, planeId);
        }
    }

    /**
     * Adds parking_full task progress when this placement leaves no type 0 slot, and coin drops
     * count as filled for this.
     */
    private void placePlane(int index, int planeId) {
        setPlane(index, planeId);
        player.dispatchEvent(PlayerEventType.OnPlaneChanged);
        if(isFull()){
            player.taskPresenter.addTaskProgress("parking_full",1);
        }
    }

    /**
     * True only for two distinct plane slots of the same id; unlike checkMerge it ignores the
     * highest configured id.
     */
    public boolean isSamePlane(int fromIndex, int toIndex) {
        if (fromIndex == toIndex) return false;
        ParkData.ParkItemData fromData = getParkItem(fromIndex);
        ParkData.ParkItemData toData = getParkItem(toIndex);
        if (fromData == null || toData == null) return false;
        return fromData.planeId == toData.planeId && fromData.type == 1 && toData.type == 1;
    }

    /**
     * When dropSdkGoldPresenter allows, turns the slot into a coin drop of 30 to 50 coins, both
     * ends included, whatever it held.
     */
    public void dropSdkGold(int parkIndex){
        if(player.dropSdkGoldPresenter.canDrop()){
            ParkData.ParkItemData data = getParkItem(parkIndex);
            if(data != null){
                data.coin = MathUtils.random(30, 50);
                data.type = 2;
                player.dropSdkGoldPresenter.recordDrop();
                dataEntry.markDirtyNow(true);
                player.dispatchEvent(PlayerEventType.OnSdkGoldDrop,parkIndex);
            }
        }
    }

    /**
     * Only empties the slot; it adds no gold or coins itself, and an index past the end is
     * ignored.
     */
    public void collectPark(int index){
        ParkData.ParkItemData data = getParkItem(index);
        if(data == null ) {
            return;
        }
        clearPark(index);
        dataEntry.markDirtyNow(true);
    }


    /**
     * Returns the index of the lowest planeId other than -1, the first one on ties, or -1. For ids
     * -1, 3, 2, 2 it returns 2.
     */
    public int findLowestPark(){
        int lowestPlaneId = -1;
        int lowestIndex = -1;
        for (int i = 0; i < parkData.parkList.size; i++) {
            int planeId = parkData.parkList.get(i).planeId;
            if(planeId != -1 && (lowestIndex == -1 || planeId < lowestPlaneId) ) {
                lowestIndex = i;
                lowestPlaneId = planeId;
            }
        }
        return lowestIndex;
    }




    /**
     * Every slot costs 1, whatever the index.
     */
    public int getSlotCost(int parkIndex) {
        return 1;
    }
}
