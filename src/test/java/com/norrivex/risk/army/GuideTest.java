/*
 * Plays the first guide line on screen through ScreenTestSupport. That class runs the game, reads
 * and changes its state on the game's side through get and run, and moves time with seconds and
 * frames or input with tap and drag. The overlay is found among the scene's children and its head
 * panel by its finger child, and then checked for masking, input blocking and removal. The second
 * test edits the loaded guide config before the merge to change which kind of step follows.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.math.Vector2;
import com.jsonmeta.GuideConfig;
import com.ui.Actor;
import org.junit.jupiter.api.Test;

import unnamed.GuideScreen;

/**
 * The first guide line on a new game: step 1001 highlights park0 and park1 and lets the player
 * merge them through the overlay; the "hide" steps after it sell the lowest plane and end the line.
 */
class GuideTest {

    /**
     * Gives the first GuideScreen among the scene's children, or null once the overlay has been
     * taken off. It walks the children inside game.get so the list is read on the game's side.
     */
    private static GuideScreen guideOn(ScreenTestSupport game, MainScene scene) {
        return game.get(() -> {
            for (Actor a : scene.children) {
                if (a instanceof GuideScreen) {
                    return (GuideScreen) a;
                }
            }
            return null;
        });
    }

    /** The overlay's head panel: the child holding the finger. */
    private static Actor headPanel(ScreenTestSupport game, GuideScreen guide) {
        return game.get(() -> {
            for (Actor a : guide.children) {
                // The head panel is recognised only by having a "finger" child, and null comes
                // back when no child has one.
                if (a.getChild("finger") != null) {
                    return a;
                }
            }
            return null;
        });
    }

    /**
     * Centres may differ by up to one unit on each axis.
     */
    private static void assertNear(Vector2 expected, Vector2 actual, String what) {
        assertEquals(expected.x, actual.x, 1, what + " x");
        assertEquals(expected.y, actual.y, 1, what + " y");
    }

    @Test
    void firstStepShowsTheMergeHintAndAdvancesWhenThePlayerMergesPark0OntoPark1() {
        try (ScreenTestSupport game = ScreenTestSupport.start()) {
            MainScene scene = game.enterMainScene();
            Player player = game.root.player;
            // The overlay is looked for only after 0.6 s of game time.
            game.seconds(0.6f);

            // Step 1001: the overlay on the main scene, the mask over park0 and park1, the finger on.
            GuideScreen guide = guideOn(game, scene);
            assertNotNull(guide, "the guide overlay is on the main scene");
            assertEquals(1001, game.get(() -> player.guidePresenter.getGuideId()));
            Actor head = headPanel(game, guide);
            assertNotNull(head, "step 1001 shows the head panel");
            Actor park0 = scene.getChild("park0");
            Actor park1 = scene.getChild("park1");
            assertTrue(game.get(() -> head.isVisible() && head.getChild("finger").isVisible()), "the finger shows");
            // The mask's node1 and node2 must sit on the two park slots, each within a unit.
            assertNear(game.centre(park0), game.centre(head.getChild("maskMain", "mask", "node1")), "mask on park0");
            assertNear(game.centre(park1), game.centre(head.getChild("maskMain", "mask", "node2")), "mask on park1");
            assertTrue(game.logged("setEntranceEnabled [false]"), "the SDK entrances are off while the guide shows");

            // A touch outside the mask is the overlay's: the buy button buys nothing.
            String gold = game.get(() -> player.getGold().format());
            game.tap(scene.getChild("m_buyBtn"));
            assertEquals(gold, game.get(() -> player.getGold().format()), "the buy button is covered");
            // Slot 3 stays at -1, which means no plane, so the covered tap bought nothing.
            assertEquals(-1, game.get(() -> player.parkPresenter.getPlaneId(3)));

            // The player drags park0's plane onto park1 through the highlighted slot.
            game.drag(park0, park1);
            // Two frames let the drop be handled before the state is read.
            game.frames(2);
            assertEquals(-1, game.get(() -> player.parkPresenter.getPlaneId(0)), "park0 was merged away");
            // Two planes with id 1 merged into one plane with id 2.
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(1)), "park1 holds the merged plane");
            assertEquals(2001, game.get(() -> player.guidePresenter.getGuideId()), "the merge advanced the guide");
            assertFalse(game.get(() -> head.isVisible()), "the head panel is gone after the step");

            // The "hide" steps run out: step 4001 sells the lowest plane (park2's) and only that one.
            game.seconds(3);
            assertNull(guideOn(game, scene), "the overlay is removed when the line ends");
            assertEquals(-1, game.get(() -> player.parkPresenter.getPlaneId(2)), "the lowest plane was sold");
            assertEquals(2, game.get(() -> player.parkPresenter.getPlaneId(1)), "the merged plane is kept");
            // A saved step of 0 marks the line as finished.
            assertEquals(0, game.get(() -> player.guidePresenter.getStep()), "the saved step says the line is done");
            assertTrue(game.logged("onGuideCompleted"), "the SDK hears that the guide is done");
        }
    }

    @Test
    void aHeadStepAfterAnotherShowsTheOverlayAgain() {
        try (ScreenTestSupport game = ScreenTestSupport.start()) {
            MainScene scene = game.enterMainScene();
            // Here the step after the merge, 2001, is a bare head panel.
            game.run(() -> {
                GuideConfig next = game.root.configLoader.guideConfigs.get(2001);
                next.type = "head";
                next.orderType = null;
            });
            game.seconds(0.6f);
            game.drag(scene.getChild("park0"), scene.getChild("park1"));
            game.frames(2);
            GuideScreen guide = guideOn(game, scene);
            Actor head = headPanel(game, guide);
            assertTrue(game.get(() -> guide.isVisible() && head.isVisible()), "step 2001's panel shows");
        }
    }
}
