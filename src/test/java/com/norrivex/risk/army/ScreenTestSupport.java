/*
 * Runs the real game headless and steps it frame by frame from a test thread. Every step is posted
 * to the headless app loop and waited on, so test code, the game and the answers DesktopAdSdk
 * posts with Gdx.app.postRunnable all run on one thread in posting order. start builds the loop,
 * swaps in fixed-step graphics, a mocked GL20 and a recording logger, optionally writes a save,
 * and only then creates GameApplication. The game advances only through frames, which calls
 * GameApplication.render once per loop turn. close disposes the game, stops the loop and deletes
 * the per-run preferences folder.
 */
package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertTrue;
import static org.junit.jupiter.api.Assertions.fail;
import static org.mockito.ArgumentMatchers.any;
import static org.mockito.ArgumentMatchers.anyInt;
import static org.mockito.ArgumentMatchers.eq;
import static org.mockito.Mockito.doAnswer;
import static org.mockito.Mockito.when;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.ApplicationLogger;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.backends.headless.mock.graphics.MockGraphics;
import com.badlogic.gdx.graphics.GL20;
import com.badlogic.gdx.math.Vector2;
import com.jsonmeta.GuideData;
import com.norrivex.risk.army.sdk.DesktopAdSdk;
import com.ui.Actor;
import com.ui.JsonObjectReader;
import com.ui.Stage;

import java.nio.IntBuffer;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.Supplier;

import org.mockito.Mockito;
import org.mockito.stubbing.Answer;

/**
 * The program as the desktop launcher starts it, headless: {@code new GameApplication(new DesktopAdSdk())}
 * created on the app loop (so GameRoot, the config GameApplication builds and the LoadingScene start scene
 * are the real ones), GL20 mocked, preferences in a fresh folder, and frames of a fixed length.
 * <p>
 * Everything that touches the game runs on the app loop thread, where the SDK stand-in's answers
 * ({@code Gdx.app.postRunnable}) run too: {@link #run}, {@link #get}, {@link #frames}, {@link #tap} and
 * {@link #drag} post their step and wait for it, so an answer posted before a step is delivered before it.
 * The stand-in's log lines ({@code Gdx.app.log}) are kept in {@link #log}.
 * <pre>
 * try (ScreenTestSupport game = ScreenTestSupport.start()) {
 *     MainScene scene = game.enterMainScene();
 *     game.tap(scene.getChild("m_buyBtn"));
 * }
 * </pre>
 */
public final class ScreenTestSupport implements AutoCloseable {
    /** Length of one frame, in seconds. */
    public static final float FRAME = 1 / 30f;

    /**
     * Handed to GameApplication in start, so a test can reach the same SDK object the game calls.
     */
    public final DesktopAdSdk sdk = new DesktopAdSdk();
    /** Every log line written through Gdx.app, as "tag: message". */
    public final List<String> log = new CopyOnWriteArrayList<>();
    /**
     * Both are set on the loop thread inside start; root is whatever Actor.app holds once create
     * has run, cast to GameRoot, and stays null if create throws.
     */
    public GameApplication game;
    public GameRoot root;

    /** Preferences go under user.home (headless "external" files); one fresh folder per run. */
    private final String prefsDir = ".prefs-test/ScreenTestSupport-" + System.nanoTime() + "/";
    /**
     * Owns the loop thread that runs every posted step; close exits it.
     */
    private HeadlessApplication app;
    private final FixedGraphics graphics = new FixedGraphics();

    /** Headless graphics whose frame time is {@link #FRAME}, so frames are the same on every run. */
    static final class FixedGraphics extends MockGraphics {
        /**
         * Package-visible and not final, so a test in this package can change the step; both delta
         * getters return it, so game timers advance exactly this much per render.
         */
        float delta = FRAME;

        @Override
        public float getDeltaTime() {
            return delta;
        }

        @Override
        public float getRawDeltaTime() {
            return delta;
        }
    }

    private ScreenTestSupport() {
    }

    /** Starts a new game (the first guide line runs on the MainScene) and runs its first frame. */
    public static ScreenTestSupport start() {
        return start(false);
    }

    /**
     * Starts a game whose save has the first guide line finished, so no guide overlay comes up on
     * the MainScene, and runs its first frame. The parking slots are the first run's: a level-1
     * plane in park0, park1 and park2.
     */
    public static ScreenTestSupport startAfterGuide() {
        return start(true);
    }

    /**
     * The order matters: Gdx.app must exist before the logger, graphics and GL are swapped in, and
     * any save must be written before GameApplication.create reads the preferences.
     */
    private static ScreenTestSupport start(boolean guideDone) {
        ScreenTestSupport s = new ScreenTestSupport();
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = s.prefsDir;
        config.updatesPerSecond = 1000;
        // The adapter renders nothing, so the loop only runs posted steps and the game moves only
        // when frames calls render; 1000 updates a second keeps the wait for each posted step
        // short.
        s.app = new HeadlessApplication(new ApplicationAdapter() {}, config);
        // Set after the HeadlessApplication constructor, which installs its own Gdx.app,
        // Gdx.graphics and Gdx.gl; replacing them here means the game created below sees the fixed
        // delta, the mocked GL and the recording logger.
        Gdx.app.setApplicationLogger(s.new RecordingLogger());
        Gdx.graphics = s.graphics;
        Gdx.gl = Gdx.gl20 = mockGl();
        if (guideDone) {
            // Written in its own step before the game exists, so the first load of the guide data
            // finds this record instead of a fresh one.
            s.run(() -> {
                // Saved as the game saves it: guide line 1 (steps 1001-5001) done, no step pending.
                GuideData guide = new GuideData();
                guide.step = 0;
                guide.linkId = 5;
                guide.finishIdList.addAll(1, 2, 4, 5);
                PreferenceStorage storage = new PreferenceStorage();
                storage.init(new JsonObjectReader());
                storage.save("SunnyPlane_GuideData", guide);
            });
        }
        s.run(() -> {
            s.game = new GameApplication(s.sdk);
            s.game.create();
            s.root = (GameRoot) Actor.app;
        });
        // One render before returning, so the start scene has had a first frame when the test
        // begins.
        s.frames(1);
        return s;
    }

    /** A GL20 that hands out ids and reports every shader compiled and linked. */
    public static GL20 mockGl() {
        // An unstubbed Mockito int method returns 0; these return 1 so the created buffers,
        // textures, shaders and programs get nonzero ids.
        GL20 gl = Mockito.mock(GL20.class);
        when(gl.glGenBuffer()).thenReturn(1);
        when(gl.glGenTexture()).thenReturn(1);
        when(gl.glCreateShader(anyInt())).thenReturn(1);
        when(gl.glCreateProgram()).thenReturn(1);
        // Argument 2 of glGetShaderiv and glGetProgramiv is the IntBuffer the status is written
        // to; putting 1 (GL_TRUE) at index 0 makes every compile and link check pass.
        Answer<Void> ok = call -> {
            call.<IntBuffer>getArgument(2).put(0, 1);
            return null;
        };
        doAnswer(ok).when(gl).glGetShaderiv(anyInt(), eq(GL20.GL_COMPILE_STATUS), any(IntBuffer.class));
        doAnswer(ok).when(gl).glGetProgramiv(anyInt(), eq(GL20.GL_LINK_STATUS), any(IntBuffer.class));
        return gl;
    }

    // ---- the app loop ----

    /** Runs {@code step} on the app loop after everything posted so far; its failure fails the caller. */
    public void run(Runnable step) {
        get(() -> {
            step.run();
            return null;
        });
    }

    /** Computes {@code step} on the app loop after everything posted so far. */
    public <T> T get(Supplier<T> step) {
        // One-element arrays because the lambda can only capture effectively final locals; the
        // latch's countDown and await order the writes before the reads on this thread.
        Object[] result = new Object[1];
        Throwable[] error = new Throwable[1];
        CountDownLatch done = new CountDownLatch(1);
        // The app's runnable queue runs in posting order, so this step runs after everything
        // posted earlier, including SDK answers posted during the last frame.
        Gdx.app.postRunnable(() -> {
            try {
                result[0] = step.get();
            } catch (Throwable t) {
                error[0] = t;
            }
            done.countDown();
        });
        try {
            // A step that does not finish within 30 seconds fails the caller through this
            // assertion; the step itself stays queued on the loop.
            assertTrue(done.await(30, TimeUnit.SECONDS), "the app loop ran the step");
        } catch (InterruptedException e) {
            throw new AssertionError(e);
        }
        // Unchecked failures are rethrown as they are, so a test's assertion errors surface
        // unchanged; a checked Throwable is wrapped in an AssertionError.
        if (error[0] instanceof RuntimeException) {
            throw (RuntimeException) error[0];
        }
        if (error[0] instanceof Error) {
            throw (Error) error[0];
        }
        if (error[0] != null) {
            throw new AssertionError(error[0]);
        }
        @SuppressWarnings("unchecked")
        T value = (T) result[0];
        return value;
    }

    /** Runs {@code n} frames of the program ({@code GameApplication.render}), one loop turn each. */
    public void frames(int n) {
        // One post per frame, so a runnable posted during frame i runs before frame i + 1 renders.
        for (int i = 0; i < n; i++) {
            run(() -> game.render());
        }
    }

    /** Runs frames for about {@code seconds} of game time. */
    public void seconds(float seconds) {
        // Rounded to whole frames at FRAME: 1 s is 30 frames and 2.5 s is 75; 0.01 s rounds to 0
        // and is raised to 1.
        frames(Math.max(1, Math.round(seconds / FRAME)));
    }

    public Stage scene() {
        return get(() -> root.getScene());
    }

    /**
     * Runs the LoadingScene until the program switches to the MainScene (consent, SDK init, the
     * MainScene resources and the bar), then a few frames more so the SDK's first answers land.
     */
    public MainScene enterMainScene() {
        // 1800 checks with one frame between them is 60 seconds of game time at 30 frames a
        // second.
        for (int i = 0; i < 30 * 60; i++) {
            if (scene() instanceof MainScene) {
                frames(3);
                return (MainScene) scene();
            }
            frames(1);
        }
        // fail throws, so the null return is never reached.
        fail("the LoadingScene did not switch to the MainScene in 60 s, scene: " + scene());
        return null;
    }

    // ---- touches, in stage coordinates, through UiRoot.touchDown/touchMove/touchUp ----

    /** The centre of {@code a} in stage coordinates. */
    public Vector2 centre(Actor a) {
        return get(() -> a.localToStage(0.5f, 0.5f));
    }

    /** Presses and releases at the centre of {@code a}, a frame apart, then runs a frame. */
    public void tap(Actor a) {
        Vector2 p = centre(a);
        tap(p.x, p.y);
    }

    public void tap(float x, float y) {
        // Pointer 0 throughout; the frame between press and release lets the scene update while
        // the press is held.
        run(() -> root.touchDown(x, y, 0));
        frames(1);
        run(() -> root.touchUp(x, y, 0));
        frames(1);
    }

    /** Presses at the centre of {@code from}, moves in steps to the centre of {@code to} and releases there. */
    public void drag(Actor from, Actor to) {
        Vector2 a = centre(from);
        Vector2 b = centre(to);
        drag(a.x, a.y, b.x, b.y);
    }

    public void drag(float fromX, float fromY, float toX, float toY) {
        run(() -> root.touchDown(fromX, fromY, 0));
        frames(1);
        // Five equal moves, the last on the target: from (0, 0) to (100, 50) the moves land at
        // (20, 10), (40, 20), (60, 30), (80, 40) and (100, 50).
        int steps = 5;
        for (int i = 1; i <= steps; i++) {
            float x = fromX + (toX - fromX) * i / steps;
            float y = fromY + (toY - fromY) * i / steps;
            // x and y are new locals each pass, so each posted lambda keeps its own point.
            run(() -> root.touchMove(x, y, 0));
            frames(1);
        }
        run(() -> root.touchUp(toX, toY, 0));
        frames(1);
    }

    // ---- the log ----

    /** Whether a log line contains {@code text}. */
    public boolean logged(String text) {
        // Iterates a snapshot of the copy-on-write list, so lines the loop thread adds meanwhile
        // do not disturb the scan; a plain substring match.
        for (String line : log) {
            if (line.contains(text)) {
                return true;
            }
        }
        return false;
    }

    /** Keeps every line and prints it as the headless logger does. */
    private final class RecordingLogger implements ApplicationLogger {
        /**
         * Inner, not static, so it reaches the outer instance's log list.
         */
        private void keep(String tag, String message) {
            log.add(tag + ": " + message);
        }

        @Override
        public void log(String tag, String message) {
            keep(tag, message);
            System.out.println("[" + tag + "] " + message);
        }

        @Override
        public void log(String tag, String message, Throwable exception) {
            // Delegates to the two-argument form, so the line is kept once and then the stack
            // trace is printed.
            log(tag, message);
            exception.printStackTrace(System.out);
        }

        @Override
        public void error(String tag, String message) {
            keep(tag, message);
            System.err.println("[" + tag + "] " + message);
        }

        @Override
        public void error(String tag, String message, Throwable exception) {
            error(tag, message);
            exception.printStackTrace(System.err);
        }

        @Override
        public void debug(String tag, String message) {
            keep(tag, message);
            System.out.println("[" + tag + "] " + message);
        }

        @Override
        public void debug(String tag, String message, Throwable exception) {
            debug(tag, message);
            exception.printStackTrace(System.out);
        }
    }

    /** Stops the program (GameApplication.dispose saves), the app loop, and removes the preferences. */
    @Override
    public void close() {
        // The finally block stops the loop and removes the folder even if dispose throws; dispose
        // is skipped when create never assigned game.
        try {
            if (game != null) {
                run(() -> game.dispose());
            }
        } finally {
            app.exit();
            // A path relative to the headless external root, which the prefsDir comment places
            // under user.home.
            Gdx.files.external(prefsDir).deleteDirectory();
        }
    }
}
