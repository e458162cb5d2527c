/*
 * Boots the game headless to check two things: the bundled config files load through GameRoot with
 * the cross-references other code relies on, and save data survives a restart. Each test starts
 * its own HeadlessApplication with its own preferences folder and a chosen platform type. That
 * keeps the files written, and the save format picked, separate per test. The restart test builds
 * a second application and GameRoot on the same folder to read back what onPause stored. A small
 * JSON case also checks that JsonObjectReader fills arrays nested in Array and ObjectMap fields.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.Application.ApplicationType;
import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.JsonReader;
import com.badlogic.gdx.utils.ObjectMap;
import com.jsonmeta.DrivePlaneConfig;
import com.jsonmeta.GuideConfig;
import com.jsonmeta.PlaneConfig;
import com.norrivex.risk.army.sdk.DesktopAdSdk;
import com.ui.JsonObjectReader;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.params.ParameterizedTest;
import org.junit.jupiter.params.provider.EnumSource;

/**
 * The config files as GameRoot loads them, and the save data round trip through
 * PreferenceStorage across a restart (a new application and a new GameRoot).
 */
class ConfigSaveTest {

    /** Preferences go under user.home (headless "external" files); one fresh folder per test. */
    private final String prefsDir = ".prefs-ConfigSaveTest-" + System.nanoTime() + "/";

    /**
     * Replaced by each startApp call; the restart test starts two applications in one test.
     */
    private HeadlessApplication app;

    /**
     * A headless application whose loop never runs, so the test thread is the only one touching
     * the game; {@code type} is what {@code Gdx.app.getType()} answers.
     */
    private void startApp(ApplicationType type) {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.updatesPerSecond = -1;
        // Every preference file of the test goes into this folder, which deletePrefs removes
        // afterwards.
        config.preferencesDirectory = prefsDir;
        app = new HeadlessApplication(new ApplicationAdapter() {
        }, config) {
            @Override
            public ApplicationType getType() {
                return type;
            }
        };
    }

    @AfterEach
    void deletePrefs() {
        // Removes what the test saved, so no save reaches the next test's GameRoot.
        Gdx.files.external(prefsDir).deleteDirectory();
    }

    /** Started as MainScene starts it: saved data loaded, then every presenter attached. */
    private static GameRoot startGame() {
        GameRoot root = new GameRoot(new DesktopAdSdk());
        root.player.attach();
        root.player.enter();
        return root;
    }

    @Test
    void configsLoadAndHoldTheirRules() {
        startApp(ApplicationType.HeadlessDesktop);
        // Only the configs are read here, so no player is attached or entered.
        ConfigLoader configs = new GameRoot(new DesktopAdSdk()).configLoader;

        IntMap<PlaneConfig> planes = configs.planeConfigs;
        assertTrue(planes.size >= 2);
        // Plane ids must run exactly from 1 to size: with 5 planes, each of ids 1 to 5 is present,
        // and each icon path follows from its id, as in plane/icon/plane_3.
        for (int id = 1; id <= planes.size; id++) {
            PlaneConfig plane = planes.get(id);
            assertNotNull(plane, "plane ids 1..N without gaps, missing " + id);
            assertEquals(id, plane.id);
            assertEquals("plane/icon/plane_" + id, plane.iconUrl);
            assertTrue(plane.rewardCd > 0);
        }

        // A lack-gold coefficient must exist for every count from 0 to 9 inclusive.
        for (int count = 0; count <= 9; count++) {
            assertTrue(configs.lackGoldConfigs.get(count).coef > 0, "lack-gold key " + count);
        }

        DrivePlaneConfig drive = configs.drivePlaneConfig;
        // Every task listed by id must be in the tasks map with a positive time.
        for (int key : drive.taskIdList) {
            assertTrue(drive.tasks.get(key).time > 0, "drive task " + key);
        }
        assertTrue(configs.constConfig.luckyStar_interval > 0);

        IntMap<GuideConfig> guides = configs.guideConfigs;
        assertEquals("park0", guides.get(1001).order1);
        assertTrue(guides.containsKey(2001) && guides.containsKey(4001));
        // Every step's next is either 0, which ends a line, or another existing step.
        for (IntMap.Entry<GuideConfig> step : guides) {
            GuideConfig guide = step.value;
            assertTrue(guide.next == 0 || guides.containsKey(guide.next), "next of " + step.key);
            // GuideScreen reads orderType of a "hide" step without a null check.
            assertTrue(guide.type.equals("head") || "Delay".equals(guide.orderType), "step " + step.key);
        }
        // The line started at 1001 ends.
        int id = 1001;
        // A line that ends visits each step at most once, so taking more than guides.size steps
        // can only mean a loop.
        for (int steps = 0; id != 0; steps++) {
            assertTrue(steps < guides.size, "guide line loops");
            id = guides.get(id).next;
        }
    }

    /**
     * Target type for JsonObjectReader: int arrays nested inside an Array and inside an ObjectMap.
     */
    static class Rows {
        Array<int[]> rows;
        ObjectMap<String, int[]> byName;
    }

    @Test
    void arraysInArrayAndMapFieldsReadBack() {
        Rows read = (Rows) new JsonObjectReader().readValue(Rows.class, null,
                new JsonReader().parse("{\"rows\": [[1, 2], [3]], \"byName\": {\"a\": [4]}}"));
        // The second, shorter row and the map's one entry must both come back as int arrays.
        assertArrayEquals(new int[] {3}, read.rows.get(1));
        assertArrayEquals(new int[] {4}, read.byName.get("a"));
    }

    /** Plain JSON on desktop, encrypted on every other platform; both load back equal. */
    @ParameterizedTest
    @EnumSource(value = ApplicationType.class, names = {"Desktop", "Android"})
    void savedGameLoadsBackEqualAfterRestart(ApplicationType platform) {
        startApp(platform);
        GameRoot first = startGame();
        Player player = first.player;

        // The purchase and the merge change the park, the highest unlocked plane and the gold, so
        // all of these are in the save.
        assertTrue(player.parkPresenter.buyRandomPlane().result.isOk());
        assertTrue(player.parkPresenter.mergePlane(0, 1).result.isOk());
        player.adPresenter.recordDailyPlay(AdPointId.Video_LackGold, 2);
        // Setting 1001 and then 0 leaves that line recorded as finished, which the last assert
        // reads back.
        player.guidePresenter.setGuideId(1001);
        player.guidePresenter.setGuideId(0);
        // onPause writes the save, and the preferences are read straight afterwards with no frame
        // in between.
        player.onPause();

        String stored = Gdx.app.getPreferences("SunnyPlane_ParkData").getString("data");
        // Desktop stores plain JSON starting with "{"; Android stores something that does not.
        assertEquals(platform == ApplicationType.Desktop, stored.startsWith("{"), stored);

        String gold = player.getGoldText();
        double goldValue = player.getGold().getValue();
        // A snapshot of every slot before the restart, compared slot by slot afterwards.
        int[] slots = new int[player.parkPresenter.getParkCount()];
        for (int i = 0; i < slots.length; i++) {
            slots[i] = player.parkPresenter.getPlaneId(i);
        }
        // Plane 1's price depends on its buy count, so equal formatted prices show the count came
        // back.
        String price = player.planePresenter.getPlanePrice(1).format();

        // A second application on the same preferences folder stands in for the restart.
        startApp(platform);
        Player loaded = startGame().player;

        assertEquals(gold, loaded.getGoldText());
        assertEquals(goldValue, loaded.getGold().getValue());
        // 12 slots after loading, the same length as the snapshot taken before.
        assertEquals(12, loaded.parkPresenter.getParkCount());
        for (int i = 0; i < slots.length; i++) {
            assertEquals(slots[i], loaded.parkPresenter.getPlaneId(i), "slot " + i);
        }
        // The merge left plane 2 as the highest unlocked, and that holds after the restart.
        assertEquals(2, loaded.planePresenter.getMaxUnlockedPlaneId());
        // ObjectMap fields: buy counts (the price grows with them) and ad counters.
        assertEquals(price, loaded.planePresenter.getPlanePrice(1).format());
        assertEquals(2, loaded.adPresenter.getDailyPlayCount(AdPointId.Video_LackGold));
        // Array field: the finished guide line.
        assertTrue(loaded.guidePresenter.isFinished(player.guidePresenter.getLinkId()));
    }
}
