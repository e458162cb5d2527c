/*
 * One shop row, bound to a plane index, showing its name, icon, lock state and price and buying it
 * in one of two ways picked by info.level. Mode 1 buys at once through ParkPresenter.buyPlane and
 * shows the outcome. Mode 2 asks buyPlaneByCoin, then waits for an asynchronous cost result that
 * reaches onCostCoinResult through the listener registered in bind. bind must run before any
 * click. onRemove unregisters the row from the Player.
 */
package unnamed;

import com.ui.Actor;
import com.ui.Button;
import com.ui.TextField;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.ResultCode;
import com.norrivex.risk.army.presenter.ParkPresenter;
import com.norrivex.risk.army.presenter.PlanePresenter;

public class ShopItemNode extends Actor {
    /**
     * army is the GameRoot, player the MainScene and presenter the Player.
     */
    private final GameRoot army;
    private final MainScene player;
    private final Player presenter;
    private int itemIndex;
    private Button buyBtn;
    private int mode;  //1: 普通购买, 2: 机币购买
    private boolean buyPending; //机币购买等待扣费结果

    public ShopItemNode() {
        loadComponent("shop/商店Item");
        this.army = (GameRoot) app;
        this.player = (MainScene) app.getScene();
        presenter = army.player;
    }

    public void bind(int index) {
        this.itemIndex = index;
        buyBtn = (Button) getChild(new String[]{"buyBtn"});
        PlanePresenter.PlaneView info = presenter.planePresenter.getPlaneInfo(index);
        // level decides the purchase mode and the price source in refreshPrice.
        mode = info.level;
        this.setTitle(info.title);
        getChild(new String[]{"icon"}).setIcon(info.iconUrl);
        controllers.setPage("state", info.status);
        ((TextField) getChild(new String[]{"name"})).setText(info.name);
        // A locked plane gets the "sketch" effect on its icon.
        if (info.status.equals("lock")) {
            getChild(new String[]{"icon"}).setEffect("sketch");
        }
        buyBtn.controllers.setPage("c1", info.priceType);
        refreshPrice();
        bindClickHandler();
        buyBtn.addClickListener(this::onBuyClick);
    }

    private void onBuyClick(Button btn) {
        if (mode == 1) {
            ParkPresenter.BuyResult buyResult = presenter.parkPresenter.buyPlane(this.itemIndex);
            if (buyResult.result.isOk()) {
                player.showToast("购买成功");
                player.stopAllPlanes();
                // The report receives the bought plane id with code 2.
                army.sdkHelper.tracker.reportBuyPlane(buyResult.planeId, 2);
            } else {
                player.showErrorTip(buyResult.result);
            }
            // The price is redrawn after every attempt, whether it succeeded or failed.
            refreshPrice();
        } else if (mode == 2) {
            // While a coin request is pending, further clicks are ignored, so at most one request
            // is outstanding.
            if (!buyPending) {
                ParkPresenter.BuyResult buyResult = presenter.parkPresenter.buyPlaneByCoin(this.itemIndex);
                buyPending = buyResult.result == ResultCode.WaitForCostCoinResult;
                if (buyResult.result != ResultCode.WaitForCostCoinResult) {
                    player.showErrorTip(buyResult.result);
                }
            }
        }

    }

    private void bindClickHandler() {
        presenter.listenCostCoinResult(this, this::onCostCoinResult);
    }

    private void onCostCoinResult(int type, boolean result) {
        //1: 商店类型
        if (buyPending && type == 1) {
            buyPending = false;
            if (result) {
                presenter.parkPresenter.autoBuyPlane(itemIndex);
                player.showToast("购买成功");
                // The report receives the row index, not a plane id, with code 3.
                army.sdkHelper.tracker.reportBuyPlane(itemIndex, 3);
                player.stopAllPlanes();
            } else {
                player.showErrorTip(ResultCode.notEnoughCoin);
            }
        }
    }

    @Override
    protected void onRemove() {
        super.onRemove();
        presenter.unregisterAll(this);
    }

    private void refreshPrice() {
        // Any mode other than 1 or 2 leaves the button title empty.
        String price = "";
        if (mode == 1) {
            price = presenter.planePresenter.getPlanePrice(this.itemIndex).format();
        } else if (mode == 2) {
            price = presenter.planePresenter.getSdkGoldPrice(this.itemIndex) + "";
        }
        buyBtn.setTitle(price);
    }
}
