/*
 * Exercises the game rules straight through Player and its presenters, with no scene drawn. Each
 * test starts a headless app whose loop never runs, builds a GameRoot on DesktopAdSdk, and
 * attaches and enters its Player. Time moves only when the test calls Player.update or feeds a
 * server time through game.onServerTime. Saves go to a preferences folder that belongs to one test
 * and is deleted after it. Within a test, every game started reads and writes that same folder, so
 * a second game sees what the first one saved.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.norrivex.risk.army.presenter.ParkPresenter;
import com.norrivex.risk.army.sdk.DesktopAdSdk;
import com.ui.BigNumber;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.time.LocalDate;
import java.time.ZoneId;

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
        // The folder name carries System.nanoTime, so a save left by one test is never read by a
        // later one.
        config.preferencesDirectory = prefsDir;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config);
    }

    @AfterEach
    void deletePrefs() {
        // Removes whatever the games saved, including what onPause wrote, so folders do not pile
        // up under user.home.
        Gdx.files.external(prefsDir).deleteDirectory();
    }

    /**
     * Each call builds a whole new GameRoot over the shared preferences, and attach always runs
     * before enter.
     */
    private static Player startGame() {
        GameRoot root = new GameRoot(new DesktopAdSdk());
        root.player.attach();
        root.player.enter();
        return root.player;
    }

    /**
     * The 1e-3 tolerance absorbs rounding when BigNumber is read back as a double.
     */
    private static void assertGold(double expected, Player player) {
        assertEquals(expected, player.getGold().getValue(), 1e-3);
    }

    @Test
    void buyingAPlaneCostsItsPriceAndFillsTheFirstFreeSlot() {
        Player player = startGame();
        // findEmptyPark gives -1 once every slot is taken, which the last loop below relies on.
        int firstFree = player.parkPresenter.findEmptyPark();
        double gold = player.getGold().getValue();
        double price = player.planePresenter.getPlanePrice(1).getValue();
        assertEquals(100, price, 1e-3, "the first purchase costs the configured price");

        // The result carries both a ResultCode and the slot index the plane went to.
        ParkPresenter.BuyResult bought = player.parkPresenter.buyRandomPlane();
        assertEquals(ResultCode.Ok, bought.result);
        assertEquals(firstFree, bought.parkIndex);
        assertEquals(1, player.parkPresenter.getPlaneId(firstFree));
        assertGold(gold - price, player);

        // The next one costs more; buy until the gold runs short: refused, nothing changes.
        while (player.canCostGold(player.planePresenter.getPlanePrice(1))) {
            assertTrue(player.parkPresenter.buyRandomPlane().result.isOk());
        }
        gold = player.getGold().getValue();
        // The free slot is noted so the test can show that a refused buy leaves it empty (-1).
        int free = player.parkPresenter.findEmptyPark();
        assertEquals(ResultCode.notEnoughGold, player.parkPresenter.buyRandomPlane().result);
        assertGold(gold, player);
        assertEquals(-1, player.parkPresenter.getPlaneId(free));

        // Rich but with every slot taken: refused, nothing paid.
        player.addGold(new BigNumber(1000000));
        while (player.parkPresenter.findEmptyPark() != -1) {
            assertTrue(player.parkPresenter.buyRandomPlane().result.isOk());
        }
        gold = player.getGold().getValue();
        assertEquals(ResultCode.LackEmptyPark, player.parkPresenter.buyRandomPlane().result);
        assertGold(gold, player);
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

        // Each addGold is followed by an update, so one round of listeners ends before the next
        // begins.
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
        first.game.onServerTime(now);
        first.onPause();

        Player second = startGame();
        boolean[] shown = new boolean[1];
        second.registerEvent(second, PlayerEventType.ShowOfflineDialog, () -> shown[0] = true);
        second.game.onServerTime(now + seconds);
        second.update(1.01f);
        seen[0] = second;
        return shown[0] ? second.offlineRewardPresenter.getRewardValue(1) : null;
    }

    @Test
    void offlineTimeOver600SecondsPaysIncomeUpToTheCap() {
        Player[] player = new Player[1];
        // Exactly 600 seconds offline gives no dialog, so the limit is strict.
        assertEquals(null, offlineRewardAfter(600, player));

        BigNumber reward = offlineRewardAfter(700, player);
        // 700 seconds is under the cap, so the reward is total income × 700.
        assertEquals(player[0].planePresenter.getTotalIncome().multiply(700).getValue(), reward.getValue(), 1e-3);

        reward = offlineRewardAfter(9000, player);
        // 9000 seconds of income is over the cap, so the reward equals getMaxReward.
        assertEquals(player[0].offlineRewardPresenter.getMaxReward().getValue(), reward.getValue(), 1e-3);
        double gold = player[0].getGold().getValue();
        // Collecting with 1 pays the same value that getRewardValue(1) reported.
        player[0].offlineRewardPresenter.collectReward(1);
        assertGold(gold + reward.getValue(), player[0]);
    }

    @Test
    void aNewDayResetsTheDailyCounters() {
        Player player = startGame();
        // Noon, so the seconds ticked below stay within the day.
        long now = LocalDate.now().atTime(12, 0).atZone(ZoneId.systemDefault()).toEpochSecond();
        player.game.onServerTime(now);
        int[] newDays = new int[1];
        // The test object owns this listener, so it is kept apart from the game's own
        // registrations.
        player.registerEvent(this, PlayerEventType.OnNewDayComing, () -> newDays[0]++);

        player.speedBuffPresenter.addDailyActivate();
        player.adPresenter.recordDailyPlay(AdPointId.Video_LackGold, 3);
        player.guidePresenter.markSpeedGuideUsed();
        // The lucky star shows its configured number of times a day, once its cooldown has passed.
        ConfigLoader configs = player.game.configLoader;
        // The lucky star becomes eligible only once this configured plane is unlocked.
        player.planePresenter.unlockPlane(configs.constConfig.luckyStar_unlockPlaneId);
        // One-second updates, luckyStar_interval of them, carry the star past its cooldown.
        for (int i = 0; i < configs.constConfig.luckyStar_interval; i++) {
            player.update(1f);
        }
        // Each showing is counted with addDailyShow, and after dailyCount showings
        // canShowLuckyStar turns false.
        for (int i = 0; i < configs.constConfig.luckyStar_dailyCount; i++) {
            assertTrue(player.luckyStarPresenter.canShowLuckyStar(), "show " + (i + 1));
            player.luckyStarPresenter.addDailyShow();
        }
        assertFalse(player.luckyStarPresenter.canShowLuckyStar());
        assertFalse(player.guidePresenter.canSpeedGuide());
        // This update delivers anything queued so far, and the counter is then zeroed, so only the
        // day change below is counted.
        player.update(0.016f);
        newDays[0] = 0;

        // 86400 seconds later is noon on the next day.
        player.game.onServerTime(now + 86400);
        player.update(0.016f);
        assertEquals(1, newDays[0]);
        // Three activates remain, so the one used above was given back.
        assertEquals(3, player.speedBuffPresenter.getRemainingActivates());
        assertEquals(0, player.adPresenter.getDailyPlayCount(AdPointId.Video_LackGold));
        assertTrue(player.guidePresenter.canSpeedGuide());
        assertTrue(player.luckyStarPresenter.canShowLuckyStar());
    }
}
