/*
 * Opens the two full-screen panels over the main scene after the guide has been played through.
 * Each panel comes from scene.obtain and is given time to fade in. Then its rows are found by
 * actor name or by "desc" text, and their controller pages and text are read on the game's side.
 * The tests follow a drive task from start to timer end to collection through the SDK dialog. They
 * also check that the task page shows what DesktopAdSdk sends, that it answers sign-in and collect
 * taps, and that gold is paid once.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.TextField;
import org.junit.jupiter.api.Test;

import unnamed.DrivePlaneDialog;
import unnamed.TaskMainDialog;

/** The two full-screen panels: drive-plane tasks and the task page. */
class PanelsTest {

    /** A new game starts the guide over the main scene; the player plays it through (GuideTest). */
    private static MainScene mainSceneAfterGuide(ScreenTestSupport game) {
        // The same moves as in GuideTest: wait for the overlay, merge park0 onto park1, then let
        // the hide steps run out.
        MainScene scene = game.enterMainScene();
        game.seconds(0.6f);
        game.drag(scene.getChild("park0"), scene.getChild("park1"));
        game.seconds(3);
        return scene;
    }

    /** The first descendant of a with the name, depth first. */
    private static Actor find(Actor a, String name) {
        // Each child's own subtree is searched before the next sibling. This does not go through
        // game.get by itself, so callers wrap it.
        for (Actor child : a.children) {
            if (name.equals(child.name)) {
                return child;
            }
            Actor found = find(child, name);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The row of the list whose "desc" text is desc. */
    private static Actor row(ScreenTestSupport game, Actor list, String desc) {
        return game.get(() -> {
            for (Actor row : list.children) {
                // Every row is assumed to have a "desc" TextField, and a missing desc fails the
                // cast.
                if (desc.equals(((TextField) row.getChild("desc")).getText())) {
                    return row;
                }
            }
            return null;
        });
    }

    /**
     * The path is handed to getChild, which follows nested child names.
     */
    private static String text(ScreenTestSupport game, Actor root, String... path) {
        return game.get(() -> ((TextField) root.getChild(path)).getText());
    }

    /**
     * Gives the page name that the named controller is showing now.
     */
    private static String page(ScreenTestSupport game, Actor a, String controller) {
        return game.get(() -> a.controllers.get(controller));
    }

    @Test
    void driveTaskStartsRunsOutAndIsCollectedThroughTheSdkDialog() {
        try (ScreenTestSupport game = ScreenTestSupport.start()) {
            MainScene scene = mainSceneAfterGuide(game);
            Player player = game.root.player;
            DrivePlaneDialog dialog = game.get(() -> scene.obtain(DrivePlaneDialog.class));
            // The panel fades in after the clouds (0.7 s + 0.5 s); then its buttons work.
            game.seconds(1.5f);
            assertTrue(game.logged("setEntranceEnabled [false]"), "SDK entrances are off while the panel is open");

            // entry0 is the first configured task, 1001 (60 s, gold).
            Actor entry = game.get(() -> find(dialog, "entry0"));
            assertEquals("清洗飞机", text(game, entry, "title"));
            assertEquals("00:01:00", text(game, entry, "totalTime"));
            assertEquals("idle", page(game, entry, "state"));
            // reward1 is kept as the amount that collecting must pay, and the entry shows
            // totalReward.
            String reward = game.get(() -> player.drivePlanePresenter.buildInfo(1001).reward1);
            assertEquals(game.get(() -> player.drivePlanePresenter.buildInfo(1001).totalReward), text(game, entry, "reward"));

            game.tap(entry.getChild("startBtn"));
            assertEquals("doing", page(game, entry, "state"));
            assertEquals(1, (int) game.get(() -> player.drivePlanePresenter.getTaskState(1001)));
            // The scheduled notification is seen through the log, keyed by its message text.
            assertTrue(game.logged("清洗飞机 已完成！"), "a notification is scheduled for the task's end");

            // The server clock moves on by the task's time; the countdown runs out on the next second.
            game.run(() -> game.root.onServerTime(player.serverTime + 60));
            // A little over one second lets the countdown tick once and see that the time is up.
            game.seconds(1.1f);
            assertEquals("done", page(game, entry, "state"));

            BigNumber goldBefore = game.get(() -> player.getGold());
            game.tap(entry.getChild("rewardBtn"));
            game.frames(2);
            // The SDK's collect dialog answers with the reward: the task is collected and starts over.
            assertEquals(0, (int) game.get(() -> player.drivePlanePresenter.getTaskState(1001)));
            assertEquals("idle", page(game, entry, "state"));
            // Gold must rise by exactly reward1, which would not hold if the SDK's answer were
            // paid twice.
            assertEquals(goldBefore.add(new BigNumber(reward)).format(), game.get(player::getGoldText), "the reward was paid once");
        }
    }

    @Test
    void taskPageShowsWhatTheSdkSendsAndFollowsItsAnswers() {
        try (ScreenTestSupport game = ScreenTestSupport.start()) {
            MainScene scene = mainSceneAfterGuide(game);
            TaskMainDialog dialog = game.get(() -> scene.obtain(TaskMainDialog.class));
            // The SDK answers the data request; the page then opens (0.3 s) and binds its buttons (0.4 s).
            game.seconds(0.6f);
            // The panel view is the parent that holds the task list, the achievements and sign-in.
            Actor view = game.get(() -> find(dialog, "taskListView").getParent());
            assertTrue(game.get(() -> view.isVisible()));

            // Daily tasks: the SDK's seven and the game's two. The guide's merge unlocked plane 2, so
            // the SDK's unlock task can be collected and sorts first.
            Actor tasks = view.getChild("taskListView");
            // Nine rows: seven come from DesktopAdSdk and two from the game's own tasks.
            assertEquals(9, (int) game.get(() -> tasks.children.size));
            // A row that can be collected sorts before the rest, whatever order it was sent in.
            assertEquals("解锁新飞机1次", text(game, tasks.children.get(0), "desc"));
            assertEquals("collect", page(game, tasks.children.get(0), "state"));
            assertEquals("/5", text(game, row(game, tasks, "购买飞机5只"), "progress", "target"), "the game's own task has a row");
            assertNotNull(row(game, tasks, "飞机场全满了"), "and so has the other");
            Actor video = row(game, tasks, "观看视频3次");
            assertNotNull(video, "the SDK's video task has a row");
            assertEquals("+300", text(game, video, "reward"));
            assertEquals("/3", text(game, video, "progress", "target"));
            assertEquals("idle", page(game, video, "state"));
            // The reward icon is picked by the "rewardType" controller page.
            assertEquals("coin", page(game, video, "rewardType"));

            // Achievements, in the order sent.
            Actor achievements = view.getChild("achievementListView");
            assertEquals(4, (int) game.get(() -> achievements.children.size));
            assertEquals("解锁3级飞机", text(game, achievements.children.get(0), "desc"));

            // Sign-in: day 1 is today's; signing in is answered with new data.
            Actor day1 = view.getChild("signIn", "day1");
            assertEquals("normal_sign_in", page(game, day1, "state"));
            assertEquals("not_yet_sign_in", page(game, view.getChild("signIn", "day2"), "state"));
            // The streak shows 0 before signing in, and 1 after the SDK answers with new data.
            assertEquals("0", text(game, view, "signIn", "continueDayText"));
            assertEquals("200", text(game, view, "signIn", "tomorrowReward"));
            game.tap(day1.getChild("btn"));
            game.frames(2);
            assertEquals("had_sign_in", page(game, day1, "state"));
            assertEquals("1", text(game, view, "signIn", "continueDayText"));

            // Closing takes the panel off the scene.
            game.tap(view.getChild("closeBtn"));
            game.seconds(0.5f);
            // A closed panel has no parent and is not among the scene's children.
            assertNull(game.get(() -> dialog.getParent()), "the closed panel is removed");
            assertFalse(game.get(() -> scene.children.contains(dialog, true)));

            // Opened again, the page alone takes the gold the SDK sends for a task.
            TaskMainDialog again = game.get(() -> scene.obtain(TaskMainDialog.class));
            game.seconds(0.6f);
            BigNumber goldBefore = game.get(() -> game.root.player.getGold());
            // The gold difference must be exactly 1000. A closed panel still listening would pay
            // it twice.
            game.run(() -> game.root.onGoldReward("task_collect_buy_plane_in_shop", "1000"));
            game.frames(2);
            assertEquals(new BigNumber(1000).format(), game.get(() -> game.root.player.getGold().subtract(goldBefore).format()));

            // The game's own task, done and collected by tap, pays its gold once, on the SDK's answer.
            game.run(() -> game.root.player.taskPresenter.addTaskProgress("parking_full", 1));
            game.frames(2);
            Actor full = row(game, game.get(() -> find(again, "taskListView")), "飞机场全满了");
            // substring(1) drops the leading "+", as in "+300".
            String fullReward = text(game, full, "reward").substring(1);
            BigNumber gold = game.get(() -> game.root.player.getGold());
            game.tap(full.getChild("collectBtn"));
            game.frames(2);
            // The gold after the SDK's answer must equal the gold before plus this reward, taken
            // once.
            assertEquals(gold.add(new BigNumber(fullReward)).format(), game.get(() -> game.root.player.getGoldText()));
        }
    }
}
