package com.norrivex.risk.army;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.badlogic.gdx.ApplicationAdapter;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.backends.headless.HeadlessApplication;
import com.badlogic.gdx.backends.headless.HeadlessApplicationConfiguration;
import com.badlogic.gdx.utils.Array;
import com.norrivex.risk.army.sdk.DesktopAdSdk;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** The SDK stand-in's answers reach the game through GameRoot's entry points on the app loop. */
class SdkAnswerTest {
    /** Preferences go under user.home (headless "external" files); one fresh folder per test. */
    private final String prefsDir = ".prefs-test/SdkAnswerTest-" + System.nanoTime() + "/";
    private HeadlessApplication app;

    @BeforeEach
    void startApp() {
        HeadlessApplicationConfiguration config = new HeadlessApplicationConfiguration();
        config.preferencesDirectory = prefsDir;
        app = new HeadlessApplication(new ApplicationAdapter() {}, config);
    }

    @AfterEach
    void stopApp() {
        app.exit();
        Gdx.files.external(prefsDir).deleteDirectory();
    }

    /** The game as MainScene starts it: the Player attached and entered. */
    private static GameRoot startGame(DesktopAdSdk sdk) throws InterruptedException {
        GameRoot[] root = new GameRoot[1];
        onAppLoop(() -> {
            root[0] = new GameRoot(sdk);
            root[0].gameState.attach();
            root[0].gameState.enter();
        });
        return root[0];
    }

    /** Runs {@code step} on the app loop after everything posted so far (the SDK's answers). */
    private static void onAppLoop(Runnable step) throws InterruptedException {
        CountDownLatch done = new CountDownLatch(1);
        Gdx.app.postRunnable(() -> {
            step.run();
            done.countDown();
        });
        assertTrue(done.await(10, TimeUnit.SECONDS), "app loop ran the posted steps");
    }

    /** One frame of the Player: it delivers its queued events. */
    private static void nextFrame(GameRoot root) throws InterruptedException {
        onAppLoop(() -> root.gameState.update(0.016f));
    }

    @Test
    void serverTimeAnswerSetsThePlayersClock() throws InterruptedException {
        DesktopAdSdk sdk = new DesktopAdSdk();
        long before = System.currentTimeMillis() / 1000;
        // enter() asks for the server time; the stand-in answers with the machine clock.
        GameRoot root = startGame(sdk);
        nextFrame(root);

        long after = System.currentTimeMillis() / 1000;
        long serverTime = root.gameState.serverTime;
        assertTrue(serverTime >= before && serverTime <= after, "server time " + serverTime + " is the machine clock in seconds");
        assertTrue(sdk.isTimeValid());
    }

    @Test
    void buyingWithPlatformCoinsIsUnpaidUnlessAllowed() throws InterruptedException {
        DesktopAdSdk sdk = new DesktopAdSdk();
        GameRoot root = startGame(sdk);
        Array<String> results = new Array<>();
        int[] price = new int[1];
        onAppLoop(() -> {
            root.gameState.listenCostCoinResult(this, (type, ok) -> results.add(type + ":" + ok));
            // With plane 4 unlocked, the shop sells plane 1 for platform coins.
            root.gameState.rewardPresenter.unlockPlane(4);
            price[0] = root.gameState.rewardPresenter.getSdkGoldPrice(1);
            // Coins in the wallet do not make the purchase go through.
            sdk.addCoins(100000);
            root.gameState.rewardPresenter.showBuyDialog(1);
        });
        nextFrame(root);
        assertTrue(price[0] > 0);
        assertEquals("1:false", results.toString(","));
        assertEquals(100000, root.gameState.getLastTime());

        // Only the test's own call lets the stand-in take the coins.
        sdk.setCoinPaymentsAccepted(true);
        onAppLoop(() -> root.gameState.rewardPresenter.showBuyDialog(1));
        nextFrame(root);
        assertEquals("1:false,1:true", results.toString(","));
        assertEquals(100000 - price[0], root.gameState.getLastTime());
    }
}
