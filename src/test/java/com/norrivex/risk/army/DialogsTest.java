/*
 * Plays the main scene's dialogs as a user would. Each test starts a game already past its guide
 * through ScreenTestSupport, enters the main scene and taps buttons. It lets simulated seconds or
 * frames pass, then checks both the dialog actors on the scene and the Player's presenters. Every
 * read of game state goes through game.get and every change through game.run. Calls to the
 * platform SDK are checked through game.logged, and its coin payments are switched through
 * game.sdk.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ui.Actor;
import com.ui.Dialog;
import com.ui.ListView;
import com.ui.TextField;
import org.junit.jupiter.api.Test;

import unnamed.CheatDialog;
import unnamed.FreeUpgradeDialog;
import unnamed.IntroduceDialog;
import unnamed.OfflineAdDialog;
import unnamed.SettingPage;
import unnamed.ShopItemNode;
import unnamed.ShopPage;
import unnamed.SpeedBoostPage;

/**
 * The dialogs of the main scene, opened the way the game opens them (the main panel's buttons, the
 * Player's events, Stage.obtain) and clicked through touches.
 */
class DialogsTest {

    /** The open dialog of that class on the scene, or null. */
    private static <T extends Dialog> T dialog(ScreenTestSupport game, MainScene scene, Class<T> type) {
        // Only direct children of the scene are searched, and the first instance of the class
        // wins. A dialog counts as closed once it is removed from the scene.
        return game.get(() -> {
            for (Actor child : scene.children) {
                if (type.isInstance(child)) {
                    return type.cast(child);
                }
            }
            return null;
        });
    }

    private static String text(ScreenTestSupport game, Actor root, String... path) {
        // path names nested children from root down, and the actor found is cast to TextField.
        return game.get(() -> ((TextField) root.getChild(path)).getText());
    }

    private static double gold(ScreenTestSupport game) {
        return game.get(() -> game.root.player.getGold().getValue());
    }

    @Test
    void shopListsOneRowPerPlaneAndBuysOne() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            ConfigLoader configs = game.root.configLoader;

            game.tap(scene.getChild("m_shopBtn"));
            // Half a second lets the opening run its course before the dialog is looked up.
            game.seconds(0.5f);
            ShopPage shop = dialog(game, scene, ShopPage.class);
            assertNotNull(shop, "the shop button opens the shop");
            // Opening the shop hides the banner ad; closing it shows the banner again, as checked
            // at the end.
            assertTrue(game.logged("setBannerVisible [false]"));
            ListView list = (ListView) shop.getChild("list");
            // There is one row per configured plane, and row i is titled Lv.(i+1), so row 0 reads
            // Lv.1.
            assertEquals(configs.planeConfigs.size, list.children.size, "one row per configured plane");
            for (int i = 0; i < list.children.size; i++) {
                assertEquals("Lv." + (i + 1), text(game, list.getItem(i), "title"));
            }
            // The shop title must carry the player's gold text in exactly the form shown.
            assertEquals("(飞机币:" + game.get(() -> player.getGoldText()) + ")", text(game, shop, "title"));

            // Row 1 (plane 1) is bought with gold: it lands in the first free slot, and the row
            // shows the next, higher price.
            ShopItemNode row = (ShopItemNode) list.getItem(0);
            Actor buy = row.getChild("buyBtn");
            // The slot and the price are read before the tap, so they describe the state the
            // purchase starts from.
            int slot = game.get(() -> player.parkPresenter.findEmptyPark());
            String price = game.get(() -> player.planePresenter.getPlanePrice(1).format());
            assertEquals(price, game.get(buy::getTitle));
            game.tap(buy);
            // Checked straight after the tap with no frames passed, so the purchase shows at once
            // in both the presenter and the scene's slot.
            assertEquals(1, game.get(() -> player.parkPresenter.getPlaneId(slot)));
            assertEquals(1, scene.parkSlots.get(slot).planeId, "the slot shows the bought plane");
            String next = game.get(() -> player.planePresenter.getPlanePrice(1).format());
            // Each purchase raises the next price, and the button title follows it.
            assertNotEquals(price, next);
            assertEquals(next, game.get(buy::getTitle));

            game.tap(shop.getChild("close"));
            game.seconds(0.5f);
            assertNull(dialog(game, scene, ShopPage.class), "the close button closes the shop");
            assertTrue(game.logged("setBannerVisible [true]"));
        }
    }

    @Test
    void aCoinPurchaseRefusedForWantOfASlotDoesNotBlockTheNextOne() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            // With plane 5 unlocked, plane 2 is sold for platform coins.
            game.run(() -> {
                // Unlocking plane 5 puts plane 2's row on the platform-coin price. The large gold
                // grant then buys planes until every slot is full, which is when findEmptyPark
                // returns -1.
                player.planePresenter.unlockPlane(5);
                player.addGold(new com.ui.BigNumber(100000000));
                while (player.parkPresenter.findEmptyPark() != -1) {
                    player.parkPresenter.buyRandomPlane();
                }
            });
            // The platform balance is filled separately from the player's gold.
            game.run(() -> game.sdk.addCoins(10000));

            game.tap(scene.getChild("m_shopBtn"));
            game.seconds(0.5f);
            ShopPage shop = dialog(game, scene, ShopPage.class);
            Actor buy = ((ListView) shop.getChild("list")).getItem(1).getChild("buyBtn");
            // The c1 controller state sdkGold marks a row priced in platform coins.
            assertEquals("sdkGold", game.get(() -> buy.controllers.get("c1")));

            game.tap(buy);
            game.frames(2);
            assertFalse(game.logged("reportEvent (spend coins)"), "no free slot: nothing is charged");

            // Unpaid, the player gets no plane and the tip; paid, the plane.
            game.run(() -> player.parkPresenter.sellPlane(0));
            game.tap(buy);
            game.frames(3);
            // The SDK is not yet accepting payments, so this purchase fails. Slot 0 stays empty
            // (-1), and the notifier's latest child shows the tip text.
            assertEquals(-1, game.get(() -> player.parkPresenter.getPlaneId(0)));
            assertEquals("金币不足", game.get(() -> ((TextField) scene.controller.notifier.children.peek()).getText()));
            game.sdk.setCoinPaymentsAccepted(true);
            // 1.5 s pass before the third tap, which succeeds, showing that neither the refusal
            // for want of a slot nor the unpaid attempt blocks it.
            game.seconds(1.5f);
            game.tap(buy);
            game.frames(3);
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(0)));
        }
    }

    @Test
    void speedPageVideoStartsTheBuff() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            // The buff starts off, so the later assert shows that the video turned it on.
            assertFalse(game.get(() -> player.speedBuffPresenter.isSpeedBuffActive()));

            game.tap(scene.getChild("m_speedBtn"));
            game.seconds(0.5f);
            SpeedBoostPage page = dialog(game, scene, SpeedBoostPage.class);
            assertNotNull(page, "the speed button opens the speed page");

            game.tap(page.getChild("videoBtn"));
            game.frames(3);
            assertTrue(game.get(() -> player.speedBuffPresenter.isSpeedBuffActive()), "the video started the buff");
            // getRemainingActivates reports 2 once this first activation is used.
            assertEquals(2, game.get(() -> player.speedBuffPresenter.getRemainingActivates()));
            game.seconds(0.5f);
            assertNull(dialog(game, scene, SpeedBoostPage.class), "the page closed");

            // The speed button counts the buff down each second.
            Actor speed = scene.getChild("m_speedBtn");
            // The title is read now and again 2 s later; the countdown must change it in between.
            String shown = game.get(speed::getTitle);
            game.seconds(2);
            assertNotEquals(shown, game.get(speed::getTitle));

            // The buff runs out with its time, and the button shows it.
            game.run(() -> player.update(200));
            game.frames(2);
            assertFalse(game.get(() -> player.speedBuffPresenter.isSpeedBuffActive()));
            // The button's c1 controller goes to off once the buff ends.
            assertEquals("off", game.get(() -> speed.controllers.get("c1")));
        }
    }

    @Test
    void offlineDialogClaimsOnceOrThriceWithTheVideo() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            // The game goes to the background and comes back two hours later (by the server's
            // clock): the Player asks for the offline dialog.
            long later = System.currentTimeMillis() / 1000 + 2 * 3600;
            game.run(() -> {
                game.root.pause();
                game.root.resume();
                game.root.onServerTime(later);
            });
            game.seconds(1.5f);
            OfflineAdDialog offline = dialog(game, scene, OfflineAdDialog.class);
            assertNotNull(offline, "the offline dialog opened");
            // getRewardValue(1) is the plain claim and getRewardValue(3) the video claim; gold1
            // and gold2 show them formatted.
            double reward = game.get(() -> player.offlineRewardPresenter.getRewardValue(1).getValue());
            assertTrue(reward > 0);
            assertEquals(game.get(() -> player.offlineRewardPresenter.getRewardValue(1).format()), text(game, offline, "gold1"));
            assertEquals(game.get(() -> player.offlineRewardPresenter.getRewardValue(3).format()), text(game, offline, "gold2"));

            // Claim: the base amount, then the full-screen ad.
            double before = gold(game);
            game.tap(offline.getChild("refuseBtn"));
            double gained = gold(game) - before;
            // Gold is a double, so it is compared within 1% of the reward: a reward of 500 allows
            // 5 either way.
            assertEquals(reward, gained, reward / 100);
            assertTrue(game.logged("showFullAd"));
            game.seconds(0.5f);
            assertNull(dialog(game, scene, OfflineAdDialog.class));

            // Opened again (as the test panel does): the video pays three times the amount.
            game.run(() -> scene.obtain(OfflineAdDialog.class));
            game.seconds(0.5f);
            offline = dialog(game, scene, OfflineAdDialog.class);
            before = gold(game);
            game.tap(offline.getChild("videoBtn"));
            game.frames(3);
            gained = gold(game) - before;
            // Tripled: with a base of 500 the video must add 1500, give or take 5.
            assertEquals(3 * reward, gained, reward / 100);
            assertTrue(game.logged("showRewardVideo"));
            game.seconds(0.5f);
            assertNull(dialog(game, scene, OfflineAdDialog.class));
        }
    }

    @Test
    void settingsToggleSoundAndMusicAndShowTheTestButtonInTestMode() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            com.ui.UiRoot.Audio audio = game.root.audio;
            boolean sound = game.get(audio::isSoundOn);
            boolean music = game.get(audio::isMusicOn);

            game.tap(scene.getChild("m_settingBtn"));
            game.seconds(0.4f);
            SettingPage settings = dialog(game, scene, SettingPage.class);
            assertNotNull(settings, "the setting button opens the settings");
            Actor effectBtn = settings.getChild("effectBtn");
            Actor musicBtn = settings.getChild("musicBtn");
            // The switch controller mirrors the setting, on while sound is on.
            assertEquals(sound ? "on" : "off", game.get(() -> effectBtn.controllers.get("switch")));

            game.tap(effectBtn);
            assertEquals(!sound, game.get(audio::isSoundOn));
            assertEquals(sound ? "off" : "on", game.get(() -> effectBtn.controllers.get("switch")));
            // Each button changes only its own setting.
            assertEquals(music, game.get(audio::isMusicOn), "music stays as it was");
            game.tap(musicBtn);
            assertEquals(!music, game.get(audio::isMusicOn));
            assertEquals(music ? "off" : "on", game.get(() -> musicBtn.controllers.get("switch")));
            assertFalse(game.get(() -> settings.getChild("testBtn").isVisible()), "no test button outside test mode");

            // A tap beside the panel closes it.
            game.tap(game.root.getWidth() - 50, game.root.getHeight() * 0.5f);
            game.seconds(0.4f);
            assertNull(dialog(game, scene, SettingPage.class));

            // The property is set before the page is opened again, and the finally clears it so
            // later tests run outside test mode.
            System.setProperty("testmode", "true");
            try {
                game.tap(scene.getChild("m_settingBtn"));
                game.seconds(0.4f);
                SettingPage testSettings = dialog(game, scene, SettingPage.class);
                Actor testBtn = testSettings.getChild("testBtn");
                assertTrue(game.get(testBtn::isVisible), "test mode shows the test button");
                game.tap(testBtn);
                game.seconds(0.5f);
                assertNotNull(dialog(game, scene, CheatDialog.class), "the test button opens the test panel");
                // The test button swaps the settings for the test panel: the test panel opens and
                // the settings close.
                assertNull(dialog(game, scene, SettingPage.class));
            } finally {
                System.clearProperty("testmode");
            }
        }
    }

    @Test
    void helpDialogOpensAndClosesAndReportsHowLongItWasOpen() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            game.tap(scene.getChild("m_introduceBtn"));
            // No wait is needed: the help dialog is on the scene right after the tap.
            IntroduceDialog help = dialog(game, scene, IntroduceDialog.class);
            assertNotNull(help, "the help button opens the help");

            // The help is open 2.5 s, and the close event must report the whole number 2.
            game.seconds(2.5f);
            game.tap(help.getChild("close"));
            game.seconds(0.5f);
            assertNull(dialog(game, scene, IntroduceDialog.class));
            assertTrue(game.logged("c_htp_close, 2]"), "the help reports the seconds it was open");
        }
    }

    @Test
    void freeUpgradeDialogUpgradesThePlaneWithTheVideoAndRefuseLeavesIt() {
        try (ScreenTestSupport game = ScreenTestSupport.startAfterGuide()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;

            // Slot 1 holds a level-1 plane: the offer shows lv.1 -> lv.2; refusing changes nothing.
            game.run(() -> scene.obtain(FreeUpgradeDialog.class, 1));
            game.seconds(0.5f);
            FreeUpgradeDialog upgrade = dialog(game, scene, FreeUpgradeDialog.class);
            assertEquals("lv.1", text(game, upgrade, "lv1"));
            assertEquals("lv.2", text(game, upgrade, "lv2"));
            game.tap(upgrade.getChild("refuseBtn"));
            game.seconds(0.5f);
            assertNull(dialog(game, scene, FreeUpgradeDialog.class));
            assertEquals(1, game.get(() -> player.parkPresenter.getPlaneId(1)));

            game.run(() -> scene.obtain(FreeUpgradeDialog.class, 1));
            game.seconds(0.5f);
            upgrade = dialog(game, scene, FreeUpgradeDialog.class);
            game.tap(upgrade.getChild("videoBtn"));
            game.frames(3);
            // Three frames after the tap the presenter already holds plane 2; the slot's view is
            // checked only after the dialog closes, 1 s later.
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(1)), "the video upgraded the plane");
            game.seconds(1);
            assertNull(dialog(game, scene, FreeUpgradeDialog.class));
            assertEquals(2, scene.parkSlots.get(1).planeId, "the slot shows the upgraded plane");
        }
    }
}
