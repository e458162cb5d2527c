/*
 * Drives the main scene of a game that starts with the first guide line done, through
 * ScreenTestSupport, and checks slot coins, periodic income and the lucky star. Each test opens
 * its own game in try-with-resources, so saves and preferences do not carry over. Timing checks
 * measure gold rises frame by frame with framesUntilIncome, first waiting for one payment so the
 * next count starts at the beginning of a cooldown. Coin and star rewards go through DesktopAdSdk,
 * whose answers land within the frames that follow and are seen through its log lines and the
 * player's money.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;

import com.jsonmeta.GameData;
import com.jsonmeta.PlaneConfig;
import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.JsonObjectReader;
import com.ui.ParticleEffect;
import org.junit.jupiter.api.Test;

import unnamed.LuckyStar;
import unnamed.PlaneSlotNode;

/**
 * The parking slots and the lucky star on the main scene: the SDK-gold coin, the income each
 * parked plane earns on its cooldown (halved by the speed buff), and the star's reward.
 */
class SlotAndStarTest {

    @Test
    void tappingTheSdkGoldCoinInASlotCollectsItThroughTheSdk() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            // Player is read after enterMainScene, when the MainScene and its presenters exist;
            // every later read of its state goes through game.get to stay on the loop thread.
            Player player = game.root.player;
            // Coins drop once plane 5 is unlocked: merging park0 onto park1 leaves a coin in park0.
            game.run(() -> player.planePresenter.unlockPlane(5));
            PlaneSlotNode park0 = scene.parkSlots.get(0);
            // Dragging park0 onto park1 merges the two level-1 planes; one second of frames lets
            // the coin drop into the freed slot.
            game.drag(park0, scene.parkSlots.get(1));
            game.seconds(1);
            assertEquals("sdkGold", game.get(() -> player.parkPresenter.getParkInfo(0).type));
            int coin = game.get(() -> player.parkPresenter.getCoin(0));
            assertTrue(coin > 0);
            // The coin is no plane: it does not move to an empty slot.
            int empty = game.get(player.parkPresenter::findEmptyPark);
            // A coin slot is not a valid source for movePlane, and the coin amount must be
            // unchanged afterwards.
            assertEquals(ResultCode.InvalidParkIndex, game.get(() -> player.parkPresenter.movePlane(0, empty).result));
            assertEquals(coin, (int) game.get(() -> player.parkPresenter.getCoin(0)));
            Actor coinButton = park0.getChild("m_sdkGoldBtn");
            assertTrue(game.get(coinButton::isVisible), "the coin landed in the slot");
            assertEquals(String.valueOf(coin), game.get(coinButton::getTitle));
            long money = game.get(player::getMoney);

            // The tap reaches the button through UiRoot; two more frames let the SDK's posted
            // reward answer run before the checks.
            game.tap(coinButton);
            game.frames(2);
            assertTrue(game.logged("coin reward [drop_coin, " + coin + "]"), "the SDK paid the coin");
            assertEquals(money + coin, (long) game.get(player::getMoney), "the SDK balance came back");
            assertEquals("empty", game.get(() -> player.parkPresenter.getParkInfo(0).type));
            assertEquals("empty", game.get(() -> park0.controllers.get("state")));
            assertFalse(game.get(coinButton::isVisible));
        }
    }

    @Test
    void parkedPlanesEarnTheirValueEachCooldownAndTheSpeedBuffHalvesIt() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            game.enterMainScene();
            Player player = game.root.player;
            PlaneConfig plane1 = game.root.configLoader.planeConfigs.get(1);
            // Cooldown in whole frames: a rewardCd of 2 s at 1/30 s a frame gives 60.
            int cooldownFrames = Math.round(plane1.rewardCd / ScreenTestSupport.FRAME);
            // The first run parks a level-1 plane in park0, park1 and park2; they earn together.
            BigNumber income = plane1.getValue().multiply(3);
            // Total income is per second: three planes each paying their value every rewardCd
            // seconds.
            assertEquals(income.getValue() / plane1.rewardCd, game.get(() -> player.planePresenter.getTotalIncome().getValue()), 1e-3);

            // This first wait only aligns the count to a payment; the next wait then spans one
            // full cooldown, allowed one frame of slack.
            framesUntilIncome(game, player, cooldownFrames + 5);
            BigNumber before = game.get(player::getGold);
            int frames = framesUntilIncome(game, player, cooldownFrames + 5);
            assertEquals(cooldownFrames, frames, 1);
            assertEquals(before.add(income).format(), game.get(player::getGoldText));

            game.run(() -> player.speedBuffPresenter.activateSpeedBuff(60));
            // The cooldown running when the buff starts may be partly shortened, so it is waited
            // out before measuring a buffed one: with 60 frames unbuffed, about 30.
            framesUntilIncome(game, player, cooldownFrames + 5);
            assertEquals(cooldownFrames / 2f, framesUntilIncome(game, player, cooldownFrames + 5), 1);
            // A second buff while one runs does not halve the time left again.
            game.run(() -> player.speedBuffPresenter.activateSpeedBuff(60));
            assertEquals(cooldownFrames / 2f, framesUntilIncome(game, player, cooldownFrames + 5), 1);
        }
    }

    @Test
    void aSlotBoundWhileTheBuffRunsStartsWithHalfTheCooldown() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            // The save the MainScene loads has a running speed buff.
            game.run(() -> {
                GameData data = new GameData();
                data.speedBuff.duration = 60;
                data.speedBuff.initDuration = 60;
                PreferenceStorage storage = new PreferenceStorage();
                storage.init(new JsonObjectReader());
                storage.save("SunnyPlane_GameData", data);
            });
            game.enterMainScene();
            Player player = game.root.player;
            assertTrue(game.get(() -> player.speedBuffPresenter.isSpeedBuffActive()));
            float rewardCd = game.root.configLoader.planeConfigs.get(1).rewardCd;
            int halfCooldownFrames = Math.round(rewardCd / 2 / ScreenTestSupport.FRAME);

            // enterMainScene ran a few frames after the slots were bound; halving twice would
            // pay after a quarter of the cooldown.
            int frames = framesUntilIncome(game, player, halfCooldownFrames + 5);
            assertTrue(frames > halfCooldownFrames - 6, "first income after " + frames + " frames");
        }
    }

    @Test
    void theLuckyStarPaysWhenTappedAndGoes() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            // The star comes once plane 3 is unlocked and its interval (here 1 s) has ticked away.
            game.run(() -> {
                player.planePresenter.unlockPlane(3);
                // The interval is set and then reset on the presenter, so the 1 s value applies
                // from now instead of waiting out the interval already counting.
                game.root.configLoader.constConfig.luckyStar_interval = 1;
                player.luckyStarPresenter.resetInterval();
            });
            game.seconds(2.5f);
            LuckyStar star = game.get(() -> scene.luckyStar);
            assertNotNull(star, "the main scene spawned the star");
            assertTrue(game.get(() -> hasParticles(scene.effectLayer)), "the star's particles show");
            // Right after the parked planes were paid, so no income lands during the tap.
            framesUntilIncome(game, player, 200);
            BigNumber gold = game.get(player::getGold);
            BigNumber bonus = game.get(() -> player.luckyStarPresenter.getBonusAmount());
            long money = game.get(player::getMoney);

            game.tap(star);
            game.frames(2);
            // The tap pays either SDK coins through the stand-in, or the gold bonus at once, which
            // the SDK's offer doubles (the stand-in's video is always watched).
            if (game.logged("coin reward [luckyStar_coin")) {
                assertTrue(game.get(player::getMoney) > money, "the SDK coins came back");
                assertEquals(gold.format(), game.get(player::getGoldText));
            } else {
                // The bonus is added twice: once at once and once more from the SDK's offer.
                assertEquals(gold.add(bonus).add(bonus).format(), game.get(player::getGoldText));
            }
            assertNull(game.get(() -> scene.luckyStar));
            assertNull(game.get(star::getParent), "the star is gone");
            assertFalse(game.get(() -> hasParticles(scene.effectLayer)), "and its particles");
            // The next star waits a whole interval again.
            assertFalse(game.get(() -> player.luckyStarPresenter.canShowLuckyStar()));
        }
    }

    /**
     * Scans only the layer's direct children.
     */
    private static boolean hasParticles(Actor layer) {
        for (Actor a : layer.children) {
            if (a instanceof ParticleEffect) {
                return true;
            }
        }
        return false;
    }

    /** Runs frames until the gold rises; returns how many it took. */
    private static int framesUntilIncome(ScreenTestSupport game, Player player, int limit) {
        double start = game.get(() -> player.getGold().getValue());
        for (int i = 1; i <= limit; i++) {
            game.frames(1);
            if (game.get(() -> player.getGold().getValue()) > start) {
                return i;
            }
        }
        fail("no income in " + limit + " frames");
        return -1;
    }
}
