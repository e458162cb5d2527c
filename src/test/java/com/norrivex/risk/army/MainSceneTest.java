/*
 * Drives the main airfield the way the program reaches it, from LoadingScene.
 * ScreenTestSupport.startAfterGuide plays on a game whose start never shows the guide overlay over
 * these slots. Drags and taps go through real actors, and the model is read on the game's side.
 * The tests check that slot nodes mirror ParkPresenter, that merges, swaps, moves and sales land,
 * that the buy button and the lack-gold offer pay what they should, and that the header follows
 * what DesktopAdSdk sends.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Gdx;
import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.TextField;
import org.junit.jupiter.api.Test;

import unnamed.PlaneSlotNode;

/** The main airfield as the program reaches it: from the LoadingScene, with the SDK stand-in. */
class MainSceneTest {

    @Test
    void loadingSceneSwitchesToTheMainSceneWithTheGameEntered() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            // Before enterMainScene the program is still on LoadingScene.
            assertTrue(game.scene() instanceof LoadingScene);

            MainScene scene = game.enterMainScene();
            // The consent was stored on the way, so the next start skips it.
            assertTrue(game.get(() -> Gdx.app.getPreferences("start_page").getBoolean("has_allowed")));
            // Every slot node is bound to its slot and shows what the save holds.
            assertEquals(12, scene.parkSlots.size);
            for (int i = 0; i < scene.parkSlots.size; i++) {
                PlaneSlotNode slot = scene.parkSlots.get(i);
                // Node i must be bound to slot i and show the same plane id that the presenter
                // holds for that slot.
                assertEquals(i, slot.slot);
                assertEquals(game.root.player.parkPresenter.getPlaneId(i), slot.planeId, "slot " + i);
            }
            // The Player was entered: the SDK's server time arrived.
            assertTrue(game.get(() -> game.root.player.serverTime) > 0);
        }
    }

    @Test
    void draggingAPlaneOntoAnEqualOneMergesThemAndOntoTheRecycleButtonSellsIt() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            PlaneSlotNode park0 = scene.parkSlots.get(0), park1 = scene.parkSlots.get(1), park2 = scene.parkSlots.get(2);

            // Both slots hold plane 1 at the start, so the drop merges them into plane 2.
            game.drag(park0, park1);
            // Half a second lets the drop animation finish before the state is read.
            game.seconds(0.5f);
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(1)));
            assertEquals(-1, game.get(() -> player.parkPresenter.getPlaneId(0)));
            assertEquals(2, park1.planeId, "park1 shows the merged plane");
            assertEquals(-1, park0.planeId);
            assertEquals(2, game.get(() -> player.planePresenter.getMaxUnlockedPlaneId()), "the merge unlocked plane 2");

            // Unequal planes swap; a plane dropped on an empty slot moves there.
            game.drag(park1, park2);
            game.seconds(0.5f);
            assertEquals(1, game.get(() -> player.parkPresenter.getPlaneId(1)));
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(2)));
            // park0 is empty, so park2's plane 2 simply moves there.
            game.drag(park2, park0);
            game.seconds(0.5f);
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(0)));
            assertEquals(2, park0.planeId);
            assertEquals(-1, park2.planeId);

            String goldBefore = game.get(() -> player.getGoldText());
            // park1 holds plane 1 after the swap, so the expected gold is the current gold plus
            // plane 1's sell price, taken before the sale.
            BigNumber expected = game.get(() -> player.getGold().add(player.planePresenter.getSellPrice(1)));
            game.drag(park1, scene.getChild("m_recycleBtn"));
            game.seconds(0.5f);
            // A sold slot's info type becomes "empty".
            assertEquals("empty", game.get(() -> player.parkPresenter.getParkInfo(1).type));
            assertEquals(-1, park1.planeId);
            assertEquals(expected.format(), game.get(() -> player.getGoldText()));
            // This guards against a zero sell price, which would let the checks above pass without
            // anything being paid.
            assertNotEquals(goldBefore, expected.format());
            // The merged plane stayed where it was.
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(0)));
        }
    }

    @Test
    void buyButtonParksAPlaneAndShortOfGoldAsksTheSdkForTheLackGoldOffer() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            int slot = game.get(() -> player.parkPresenter.findEmptyPark());
            // The bought plane is the best unlocked plane, not always plane 1.
            int planeId = game.get(() -> player.planePresenter.getBestUnlockPlane());

            game.tap(scene.getChild("m_buyBtn"));
            assertEquals(planeId, game.get(() -> player.parkPresenter.getPlaneId(slot)));
            assertEquals(planeId, scene.parkSlots.get(slot).planeId, "the slot shows the bought plane");

            // The next one costs 100 x 1.07 (a float factor): 232 - 107 shows 125.
            game.run(() -> {
                player.resetGold();
                player.addGold(new BigNumber(232));
            });
            assertEquals("107", game.get(() -> player.planePresenter.getPlanePrice(planeId).format()));
            game.tap(scene.getChild("m_buyBtn"));
            // The label itself is read, so this checks the displayed gold and not only the model.
            assertEquals("125", game.get(((TextField) scene.getChild("gold"))::getText));

            // With no gold the SDK's lack-gold offer is asked for; its answer pays the gold, and
            // each watched offer of the day steps the reward down, up to 10 a day.
            game.run(() -> player.resetGold());
            // Each offer pays a multiple of plane 1's price, which is read while gold is 0.
            BigNumber price = game.get(() -> player.planePresenter.getPlanePrice(1));
            game.tap(scene.getChild("m_buyBtn"));
            game.frames(2);
            // The payout is 2 − 0.1 × plays made today. The first offer pays 2.0× the price and
            // the second pays 1.9×. Seven more plays make nine, so the next offer pays 1.1×.
            assertEquals(price.multiply(2f).format(), game.get(() -> player.getGoldText()));
            game.run(() -> player.resetGold());
            game.tap(scene.getChild("m_buyBtn"));
            game.frames(2);
            assertEquals(price.multiply(1.9f).format(), game.get(() -> player.getGoldText()));
            game.run(() -> {
                player.resetGold();
                player.adPresenter.recordDailyPlay(AdPointId.Video_LackGold, 7);
            });
            game.tap(scene.getChild("m_buyBtn"));
            game.frames(2);
            assertEquals(price.multiply(1.1f).format(), game.get(() -> player.getGoldText()), "the 10th offer");
            game.run(() -> player.resetGold());
            game.tap(scene.getChild("m_buyBtn"));
            game.frames(2);
            // After ten plays no offer is made, and gold stays at "0".
            assertEquals("0", game.get(() -> player.getGoldText()), "no 11th offer");
            // The newest child of the notifier holds the refusal message.
            assertEquals("飞机币不足", game.get(() -> ((TextField) scene.controller.notifier.children.peek()).getText()));
        }
    }

    @Test
    void headerFollowsTheSdkNewYearStateAndBalanceAndTheNewYearClickReachesIt() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();

            // The stand-in answers the New-Year check with "show".
            Actor newYear = scene.getChild("newYearButton");
            // The button's "state" controller shows the page that DesktopAdSdk chose.
            assertEquals("show", game.get(() -> newYear.controllers.get("state")));
            assertTrue(game.get(() -> newYear.getChild("bg").isVisible()));
            // The log is checked first, so the later entry can only come from this tap.
            assertFalse(game.logged("onEntranceClick [NewYear]"));
            game.tap(newYear);
            assertTrue(game.logged("onEntranceClick [NewYear]"), "the click reached the SDK");
            // Hidden, it takes no click.
            game.seconds(1.5f);
            game.run(() -> newYear.controllers.setPage("state", "hide"));
            // Clearing the log makes the next check see only the tap on the hidden button.
            game.log.clear();
            game.tap(newYear);
            assertFalse(game.logged("onEntranceClick [NewYear]"));

            // The balance the SDK sends (1/10000 units) shows in the money header.
            TextField title = (TextField) scene.getChild("realMoneyHead", "title");
            TextField title2 = (TextField) scene.getChild("realMoneyHead", "title2");
            // 12345 units of 1/10000 are shown as 12345 in title and as 1.2345 in title2, which is
            // rounded to "≈1.23".
            game.run(() -> game.sdk.addCoins(12345));
            game.seconds(1);
            assertEquals(new BigNumber(12345).format(), game.get(title::getText));
            assertEquals("≈1.23", game.get(title2::getText));
        }
    }
}
