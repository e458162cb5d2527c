/*
 * Puts a column of buttons on screen, each of which either changes the player's currency, plane
 * unlocks or running tasks directly, or opens something on the main scene such as an effect, a
 * dialog or a guide. The constructor loads the layout and caches the game, scene and player, and
 * buildContent finds the list and adds one button per action through addCheatButton. Handlers that
 * open something, and the one that completes running tasks, close this dialog afterwards. The
 * others leave it open, so the same button can be pressed again.
 */
package unnamed;

import com.ui.Button;
import com.ui.Dialog;
import com.ui.ListView;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;

public class CheatDialog extends Dialog {

    private final Player player;
    private final GameRoot game;
    private final MainScene scene;
    private ListView listView;

    public CheatDialog(){
        loadComponent("main/测试功能界面");
        game = (GameRoot) app;
        scene = (MainScene) app.getScene();
        player = game.player;
    }

    @Override
    protected void buildContent() {
        // The list child found here is the one addCheatButton appends to, so it must be assigned
        // before the first addCheatButton call.
        listView = (ListView) getChild("list");
        setModalOwner(listView);
        // Each call appends one button, in the order written, with its handler bound as a method
        // reference.
        addCheatButton("+飞机币100s", this::addPlaneCoins);
        addCheatButton("清空飞机币", this::clearPlaneCoins);
        addCheatButton("掉落金币+10", this::dropCoins);
        addCheatButton("解锁飞机+1", this::addOneUnlock);
        addCheatButton("解锁飞机+5", this::addFiveUnlocks);
        addCheatButton("清空解锁飞机", this::clearUnlocks);
        addCheatButton("幸运星", this::openLuckyStar);
        addCheatButton("离线", this::openOfflineDialog);
        addCheatButton("免费升级", this::openFreeUpgradeDialog);
        addCheatButton("完成开飞机", this::completeAllFlights);
        addCheatButton("+金币1000", this::addCoins1000);
        addCheatButton("+金币10000", this::addCoins10000);
        addCheatButton("+金币100000", this::addCoins100000);
    	addCheatButton("速度指引", this::showSpeedGuide);
		addCheatButton("刮刮卡指引", this::showScratchCardGuide);
		addCheatButton("转盘指引", this::showWheelGuide);
    }

    private void addPlaneCoins(Button source) {
        player.addGoldAmount("100s");
    }

    private void clearPlaneCoins(Button source) {
        player.resetGold();
    }

    private void dropCoins(Button source) {
        // Refills the drop presenter's pool of droppable coins instead of changing the gold
        // balance itself.
        player.dropSdkGoldPresenter.refillDropable();
    }

    private void addOneUnlock(Button source) {
        // Asks for the plane id one past the highest unlocked. For example, a highest unlocked id
        // of 4 gives unlockPlane(5).
        player.planePresenter.unlockPlane(player.planePresenter.getMaxUnlockedPlaneId() + 1);
    }

    private void addFiveUnlocks(Button source) {
        // Passes the highest unlocked id plus 5. For example, a highest id of 4 gives
        // unlockPlane(9).
        player.planePresenter.unlockPlane(player.planePresenter.getMaxUnlockedPlaneId() + 5);
    }

    private void clearUnlocks(Button source) {
        player.planePresenter.resetUnlock();
    }

    private void openLuckyStar(Button source) {
        // The effect is added to the scene's effect layer, so it stays after this dialog closes.
        scene.effectLayer.addChild(new LuckyStar());
        close();
    }

    private void openOfflineDialog(Button source) {
        scene.obtain(OfflineAdDialog.class);
        close();
    }

    private void openFreeUpgradeDialog(Button source) {
        scene.obtain(FreeUpgradeDialog.class, 1);
        close();
    }
    
    private void completeAllFlights(Button source) {
        player.drivePlanePresenter.completeRunningTasks();
        close();
    }
    
    private void addCoins1000(Button source) {
        // Coins go through the sdk, and the money header is redrawn 0.3 s later on the scene
        // scheduler rather than immediately.
        player.game.sdk.addCoins(1000);
        scene.scheduler.schedule(0.3f, () -> {
            scene.controller.moneyHeadView.refreshMoney();
        });
    }
    
    private void addCoins10000(Button source) {
        player.game.sdk.addCoins(10000);
        scene.scheduler.schedule(0.3f, () -> {
            scene.controller.moneyHeadView.refreshMoney();
        });
    }
    
    private void addCoins100000(Button source) {
        player.game.sdk.addCoins(100000);
        scene.scheduler.schedule(0.3f, () -> {
            scene.controller.moneyHeadView.refreshMoney();
        });
    }
    

	@Override
	protected void initContent() {
	}
    
    private void showSpeedGuide(Button source) {
        scene.guideHelper.showSpeedGuide();
        close();
    }

    private void showScratchCardGuide(Button source) {
		scene.guideHelper.showScratchCardGuide();
		close();
	}

	private void showWheelGuide(Button source) {
		scene.guideHelper.showTurntableGuide();
		close();
	}

    private void addCheatButton(String title, Button.ClickListener listener) {
        // Each button is a fresh instance of the shared common button template, with its listener
        // and title set before it is added to the list.
        Button button = (Button) game.createObject("common/btn_通用");
        button.addClickListener(listener);
        button.setTitle(title);
        listView.addItem(button);
    }
}
