package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.jsonmeta.GameData;
import com.jsonmeta.ParkData;
import com.jsonmeta.PlaneConfig;
import com.norrivex.risk.army.presenter.ParkPresenter;
import com.norrivex.risk.army.sdk.DesktopAdSdk;
import com.norrivex.risk.army.sdk.UiTaskMessage;
import com.ui.BigNumber;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.Arrays;

/**
 * The game rules as a player meets them, through a GameRoot made with the SDK stand-in and a
 * Player started the way MainScene starts it.
 */
class GameplayTest {

    /** Preferences go under user.home (headless "external" files); one fresh folder per test. */
    private final String prefsDir = ".prefs-test/GameplayTest-" + System.nanoTime() + "/";
    private HeadlessApplication app;

    /** The app loop never runs: the test thread drives the game and runs the SDK's posted answers. */
    @BeforeEach
    void startApp() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        config.preferencesDirectory = prefsDir;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }

    @AfterEach
    void deletePrefs() {
        Gdx.files.external(prefsDir).deleteDirectory();
    }

    private static Player startGame() {
        GameRoot root = new GameRoot(new DesktopAdSdk());
        root.gameState.attach();
        root.gameState.enter();
        return root.gameState;
    }

    private static void assertGold(double expected, Player player) {
        assertEquals(expected, player.getGold().getValue(), 1e-3);
    }

    @Test
    void newPlayerStartsWithConfiguredGoldAndSlots() {
        Player player = startGame();
        assertEquals(new GameData().gold.getValue(), player.getGold().getValue());
        ParkData configured = new ParkData();
        assertEquals(configured.parkList.size, player.shopPresenter.getParkCount());
        for (int i = 0; i < configured.parkList.size; i++) {
            assertEquals(configured.parkList.get(i).planeId, player.shopPresenter.getPlaneId(i), "slot " + i);
        }
        assertEquals(1, player.rewardPresenter.getMaxUnlockedPlaneId());
    }

    @Test
    void buyingAPlaneCostsItsPriceAndFillsTheFirstFreeSlot() {
        Player player = startGame();
        int firstFree = player.shopPresenter.findEmptyPark();
        double gold = player.getGold().getValue();
        double price = player.rewardPresenter.getPlanePrice(1).getValue();
        assertEquals(100, price, 1e-3, "the first purchase costs the configured price");

        ParkPresenter.BuyResult bought = player.shopPresenter.buyRandomPlane();
        assertEquals(ResultCode.Ok, bought.result);
        assertEquals(firstFree, bought.parkIndex);
        assertEquals(1, player.shopPresenter.getPlaneId(firstFree));
        assertGold(gold - price, player);

        // The next one costs more; buy until the gold runs short: refused, nothing changes.
        while (player.canCostGold(player.rewardPresenter.getPlanePrice(1))) {
            assertTrue(player.shopPresenter.buyRandomPlane().result.isOk());
        }
        gold = player.getGold().getValue();
        int free = player.shopPresenter.findEmptyPark();
        assertEquals(ResultCode.notEnoughGold, player.shopPresenter.buyRandomPlane().result);
        assertGold(gold, player);
        assertEquals(-1, player.shopPresenter.getPlaneId(free));

        // Rich but with every slot taken: refused, nothing paid.
        player.addGold(new BigNumber(1000000));
        while (player.shopPresenter.findEmptyPark() != -1) {
            assertTrue(player.shopPresenter.buyRandomPlane().result.isOk());
        }
        gold = player.getGold().getValue();
        assertEquals(ResultCode.LackEmptyPark, player.shopPresenter.buyRandomPlane().result);
        assertGold(gold, player);
    }

    @Test
    void planesMergeSwapAndMove() {
        Player player = startGame();
        ParkPresenter park = player.shopPresenter;
        // A new game has level-1 planes in slots 0, 1 and 2.
        ParkPresenter.MergeResult merged = park.mergePlane(0, 1);
        assertEquals(ResultCode.Ok, merged.result);
        assertEquals(2, park.getPlaneId(1));
        assertTrue(park.isParkEmpty(0));
        assertTrue(merged.isNewMax);
        assertEquals(2, player.rewardPresenter.getMaxUnlockedPlaneId());

        // Unequal planes do not merge; they swap.
        assertEquals(ResultCode.PlaneIdDiff, park.mergePlane(1, 2).result);
        assertEquals(ResultCode.Ok, park.swapPlane(1, 2).result);
        assertEquals(1, park.getPlaneId(1));
        assertEquals(2, park.getPlaneId(2));

        // A plane moves to an empty slot.
        assertEquals(ResultCode.Ok, park.movePlane(2, 0).result);
        assertEquals(2, park.getPlaneId(0));
        assertTrue(park.isParkEmpty(2));
    }

    @Test
    void sellingPaysTheSellPrice() {
        Player player = startGame();
        double gold = player.getGold().getValue();
        double sellPrice = player.rewardPresenter.getSellPrice(1).getValue();
        assertTrue(sellPrice > 0);

        ParkPresenter.SellResult sold = player.shopPresenter.sellPlane(0);
        assertEquals(ResultCode.Ok, sold.result);
        assertGold(gold + sellPrice, player);
        assertTrue(player.shopPresenter.isParkEmpty(0));

        // An empty slot has nothing to sell.
        assertTrue(player.shopPresenter.sellPlane(0).result.isFailed());
        assertGold(gold + sellPrice, player);
    }

    @Test
    void incomeAccruesPerPlane() {
        Player player = startGame();
        PlaneConfig plane = ((ConfigLoader) player.context.configLoader).planeConfigs.get(1);
        double value = plane.getValue().getValue();
        // Three level-1 planes earn their value once per reward cooldown each.
        assertEquals(3 * value / plane.rewardCd, player.rewardPresenter.getTotalIncome().getValue(), 1e-3);

        // Each cooldown tick of a slot collects the plane's value into the gold.
        double gold = player.getGold().getValue();
        player.rewardPresenter.getPlaneValue(1);
        player.rewardPresenter.getPlaneValue(1);
        assertGold(gold + 2 * value, player);
    }

    @Test
    void speedBuffFromAVideoRunsOutWithItsTime() {
        Player player = startGame();
        assertEquals(0, player.signInPresenter.getBuffProgress(), "no buff yet");
        int[] changes = new int[1];
        player.registerEvent(this, PlayerEventType.OnSpeedBuffChanged, () -> changes[0]++);
        // The speed page's answer to its video.
        player.listenVideoReward(this, id -> {
            if (id == AdPointId.Video_SpeedBuff) {
                player.signInPresenter.activateSpeedBuff(200);
                player.signInPresenter.addDailyActivate();
            }
        });

        player.context.stageHelper.prepareVideo(AdPointId.Video_SpeedBuff);
        app.executeRunnables(); // the stand-in reports the video watched
        player.update(0.016f);
        player.update(0.016f);
        assertTrue(player.signInPresenter.isSpeedBuffActive());
        assertEquals(2, player.signInPresenter.getRemainingActivates());
        assertEquals(1, changes[0]);

        for (int i = 0; i < 9; i++) {
            player.update(20f);
        }
        assertTrue(player.signInPresenter.isSpeedBuffActive());
        player.update(20f);
        assertFalse(player.signInPresenter.isSpeedBuffActive());
        assertEquals(2, changes[0]);
    }

    @Test
    void lackGoldVideoGoldIsCredited() {
        Player player = startGame();
        int[] rewards = new int[1];
        player.registerEvent(this, PlayerEventType.onLackGoldReward, () -> rewards[0]++);
        double gold = player.getGold().getValue();
        double reward = player.rewardPresenter.getLackGoldReward().getValue();
        assertTrue(reward > 0);

        player.context.stageHelper.lackGoldClick();
        app.executeRunnables(); // the stand-in grants the gold it was asked for
        player.update(0.016f);
        assertGold(gold + reward, player);
        assertEquals(1, rewards[0]);

        // Other keys belong to the dialogs that asked for them.
        player.context.onGoldReward("task_collect_merge_plane", "500");
        assertGold(gold + reward, player);
    }

    @Test
    void taskPageDataReachesItsListenerOnTheNextFrame() {
        Player player = startGame();
        UiTaskMessage[] received = new UiTaskMessage[1];
        player.taskPresenter.register(this, msg -> received[0] = msg);

        player.taskPresenter.refreshView();
        app.executeRunnables(); // the stand-in answers with its task page
        assertEquals(null, received[0]);
        player.update(0.016f);
        // The SDK's tasks plus the game's own, sorted.
        UiTaskMessage.TaskItem[] items = received[0].dailyTasks.items;
        assertTrue(Arrays.stream(items).anyMatch(item -> "buy_plane_in_shop".equals(item.key) && item.target == 5));
        assertTrue(Arrays.stream(items).allMatch(item -> item.sortOrder > 0));
    }

    @Test
    void anEventFiredByAListenerLeavesTheRestOfTheDeliveryIntact() {
        Player player = startGame();
        StringBuilder heard = new StringBuilder();
        Object a = new Object(), b = new Object(), c = new Object();
        player.registerEvent(a, PlayerEventType.OnGoldChanged, () -> {
            heard.append("a");
            player.dispatchEventNow(PlayerEventType.OnGuideFinish);
        });
        player.registerEvent(b, PlayerEventType.OnGoldChanged, () -> {
            heard.append("b");
            player.unregisterAll(b);
        });
        player.registerEvent(c, PlayerEventType.OnGoldChanged, () -> heard.append("c"));
        player.registerEvent(c, PlayerEventType.OnGuideFinish, () -> heard.append("g"));

        player.addGold(new BigNumber(1));
        player.update(0.016f);
        player.addGold(new BigNumber(1));
        player.update(0.016f);
        assertEquals("agbcagc", heard.toString());
    }

    /** The reward the second game offers when it starts {@code seconds} after the first paused. */
    private static BigNumber offlineRewardAfter(int seconds, Player[] seen) {
        long now = System.currentTimeMillis() / 1000;
        Player first = startGame();
        first.context.onServerTime(now);
        first.onPause();

        Player second = startGame();
        boolean[] shown = new boolean[1];
        second.registerEvent(second, PlayerEventType.ShowOfflineDialog, () -> shown[0] = true);
        second.context.onServerTime(now + seconds);
        second.update(1.01f);
        seen[0] = second;
        return shown[0] ? second.bonusPresenter.getRewardValue(1) : null;
    }

    @Test
    void offlineTimeOver600SecondsPaysIncomeUpToTheCap() {
        Player[] player = new Player[1];
        assertEquals(null, offlineRewardAfter(600, player));

        BigNumber reward = offlineRewardAfter(700, player);
        assertEquals(player[0].rewardPresenter.getTotalIncome().multiply(700).getValue(), reward.getValue(), 1e-3);

        reward = offlineRewardAfter(9000, player);
        assertEquals(player[0].bonusPresenter.getMaxReward().getValue(), reward.getValue(), 1e-3);
        double gold = player[0].getGold().getValue();
        player[0].bonusPresenter.showReward(1);
        assertGold(gold + reward.getValue(), player[0]);
    }

    @Test
    void aNewDayResetsTheDailyCounters() {
        Player player = startGame();
        // Noon, so the seconds ticked below stay within the day.
        long now = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        player.context.onServerTime(now);
        int[] newDays = new int[1];
        player.registerEvent(this, PlayerEventType.OnNewDayComing, () -> newDays[0]++);

        player.signInPresenter.addDailyActivate();
        player.adPresenter.recordDailyPlay(AdPointId.Video_LackGold, 3);
        player.levelPresenter.markSpeedGuideUsed();
        // The lucky star shows its configured number of times a day, once its cooldown has passed.
        ConfigLoader configs = (ConfigLoader) player.context.configLoader;
        player.rewardPresenter.unlockPlane(configs.constConfig.luckyStar_unlockPlaneId);
        for (int i = 0; i < configs.constConfig.luckyStar_interval; i++) {
            player.update(1f);
        }
        for (int i = 0; i < configs.constConfig.luckyStar_dailyCount; i++) {
            assertTrue(player.chestPresenter.canShowLuckyStar(), "show " + (i + 1));
            player.chestPresenter.showLuckyStar();
        }
        assertFalse(player.chestPresenter.canShowLuckyStar());
        assertFalse(player.levelPresenter.canSpeedGuide());
        player.update(0.016f);
        newDays[0] = 0;

        player.context.onServerTime(now + 86400);
        player.update(0.016f);
        assertEquals(1, newDays[0]);
        assertEquals(3, player.signInPresenter.getRemainingActivates());
        assertEquals(0, player.adPresenter.getDailyPlayCount(AdPointId.Video_LackGold));
        assertTrue(player.levelPresenter.canSpeedGuide());
        assertTrue(player.chestPresenter.canShowLuckyStar());
    }
}
