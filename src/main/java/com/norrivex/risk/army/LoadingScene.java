/*
 * Shows the loading and consent screen, loads the main scene in the background and switches to it
 * once. The consent click, SDK init finish, main scene load completion and the filled progress bar
 * all call tryEnterMainScene, which checks in turn that consent is ticked and saved, resources are
 * loaded, the load time has passed and no switch has happened yet. The bar and its percentage
 * label run over loadDuration, which a closing splash ad can shorten. Splash ads pause the stage
 * and their close resumes it, with a 15 second timer that resumes it regardless.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.Application;
import com.badlogic.gdx.Gdx;
import com.badlogic.gdx.Input.Keys;
import com.badlogic.gdx.Preferences;
import com.ui.Button;
import com.ui.Utils;
import com.ui.UiRoot;
import com.ui.ProgressBar;
import com.ui.Stage;
import com.ui.TextField;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

public class LoadingScene extends Stage {

    private String logTag = "LoadingScene";

    private GameRoot game;
    private Preferences prefs;
    private TextField titleLabel;
    private Tween barTween;

    /**
     * Seconds the bar takes to fill and the least time before the switch; onCreate and
     * onSplashClose may change it.
     */
    private float loadDuration = 3f;
    private float elapsed;

    /**
     * Consent starts ticked; clicking toggles it, and only the click that ticks it again saves
     * consent.
     */
    private boolean allowed = true;

    private boolean resourcesLoaded;
    private boolean switchedScene;
    private UiRoot.KeyListener backKeyListener;
    private boolean initSdkDone;


    public LoadingScene() {
        loadComponent("loading/加载界面");
    }

    @Override
    protected void onCreate() {
        game = (GameRoot) app;

        if (game.sdk.getConfigBoolean("isShowSplashAd", true)) {
            loadDuration = 3f;
        } else {
            loadDuration = 3f;
        }

        // 桌面端缩短加载时间
        if (Gdx.app.getType() == Application.ApplicationType.Desktop) {
            loadDuration = 1f;
        }

        getChild("bg").setSize(app.getWidth(), app.getHeight());

        // loadDuration must be final before this call, since the bar tween takes its duration when
        // it is created; that is why the desktop override comes first.
        initProgressBar();
        scheduleMainSceneLoad();

        applyLayout();

        // If no splash close arrives, this resumes the stage after 15 seconds; onDestroy cancels
        // it by this name.
        app.timers.schedule(15f, this::forceResume, "ForceResumeStage");

        game.addStageListener(this, StageEventType.OnSplashAdShow, this::onSplashShow);
        game.addStageListener(this, StageEventType.OnSplashAdClose, this::onSplashClose);

        prefs = Gdx.app.getPreferences("start_page");
        boolean hasAllowed = prefs.getBoolean("has_allowed", false);

        Button allowButton = (Button) getChild("m_btn");
        allowButton.addClickListener(clicked -> this.onConsentClick(allowButton, clicked));
        Button textButton = (Button) getChild("m_textBtn");
        textButton.addClickListener(this::onTextButtonClick);

        // Returning players who already consented never see the checkbox or the policy button.
        if (hasAllowed) {
            allowButton.setVisible(false);
            textButton.setVisible(false);
        }

        backKeyListener = app.addKeyListener(LoadingScene::isBackKey);
        game.addStageListener(this, StageEventType.InitSdkFinish, this::onSdkInitFinish);
        // The scheduler only runs from update, so the SDK starts 0.2 seconds of updates after
        // creation.
        scheduler.schedule(0.2f, this::onDelayElapsed);

        game.sdk.setBannerVisible(false);
    }

    private void forceResume() {
        app.resumeStage();
    }

    private void onSplashShow() {
        Utils.log("LoadingScene", "OnSplashAdShow");
        app.pauseStage();
    }

    private void onSplashClose() {
        Utils.log("LoadingScene", "OnSplashAdClose");
        // Shortens both the tween and the time gate to 2 seconds while elapsed is under 6: a close
        // at elapsed 1.5 lets the switch happen at elapsed 2 instead of 3.
        if (elapsed < 6f && barTween != null) {
            barTween.setDuration(2f);
            loadDuration = 2f;
        }
        app.resumeStage();
    }

    /**
     * The first click unticks (page "no"); the next ticks again, saves consent, hides both buttons
     * and tries the switch.
     */
    private void onConsentClick(Button allowButton, Button clicked) {
        if (!allowed) {
            allowed = true;
            allowButton.controllers.setPage("state", "ok");
            saveConsent();
            hideButtons();
            tryEnterMainScene();
        } else {
            allowed = false;
            allowButton.controllers.setPage("state", "no");
        }
    }

    private void onTextButtonClick(Button clicked) {
        game.sdk.openPrivacyPolicy();
    }

    // The back key (Android) or escape (desktop) quits.
    private static boolean isBackKey(int keyCode) {
        if (keyCode == Keys.BACK || keyCode == Keys.ESCAPE) {
            Gdx.app.exit();
            return true;
        }
        return false;
    }

    private void onSdkInitFinish() {
        initSdkDone = true;
        tryEnterMainScene();
    }

    private void onDelayElapsed() {
        this.game.sdk.initSdk();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        this.game.removeStageListeners(this);
        if (this.backKeyListener != null) {
            this.game.removeKeyListener(this.backKeyListener);
        }
        // Cancelling by name stops the 15 second timer from resuming the stage after this scene is
        // gone.
        app.timers.cancel("ForceResumeStage");
    }

    private void scheduleMainSceneLoad() {
        // The main scene load starts 0.1 seconds after creation through a tween, not inside
        // onCreate itself.
        addTween(TweenFactory.delayCall(0.1f, this::loadMainScene));
    }

    private void loadMainScene() {
        app.loadScene("MainScene", this::onMainSceneLoaded);
    }

    private void onMainSceneLoaded(float progress, boolean complete) {
        if (complete) {
            resourcesLoaded = true;
            tryEnterMainScene();
        }
    }

    private void initProgressBar() {
        ProgressBar bar = (ProgressBar) getChild("m_bar");
        bar.setValue(0.0f);
        barTween = TweenFactory.valueTo(loadDuration, 1f, EaseType.QuadOut);
        bar.addTween(TweenFactory.sequence(barTween, TweenFactory.call(this::onBarFull)));
        titleLabel = (TextField) bar.getChild("m_title");
    }

    private void onBarFull(Tween tween) {
        tryEnterMainScene();
    }

    @Override
    public void update(float delta) {
        // Advancing scheduler here is what fires the initSdk call delayed by 0.2 seconds.
        scheduler.update(delta);
        elapsed += delta;
        // The label stops changing once elapsed passes loadDuration; with a 3 second load, elapsed
        // 1.5 shows 50%, and tryEnterMainScene sets the final 100%.
        if (elapsed <= loadDuration) {
            float progress = elapsed / loadDuration;
            titleLabel.setText((int) (progress * 100.0f) + "%");
        }
    }

    private void hideButtons() {
        getChild("m_textBtn").setVisible(false);
        getChild("m_btn").setVisible(false);
    }

    private void saveConsent() {
        prefs.putBoolean("has_allowed", true);
        prefs.flush();
    }

    private void tryEnterMainScene() {
        if (!allowed) {
            Utils.log(logTag, "没点勾");
            return;
        }
        // A ticked box without the saved flag writes the flag and returns, so the switch waits for
        // the next trigger; on a first launch with the box untouched, the first trigger only saves
        // consent.
        if (!prefs.getBoolean("has_allowed", false)) {
            Utils.log(logTag, "未打钩gdpr");
            saveConsent();
            return;
        }
        if (!resourcesLoaded) {
            Utils.log(logTag, "没加载完资源");
            return;
        }
        if (elapsed < loadDuration) {
            return;
        }
        // Several triggers can pass the earlier checks, so this flag keeps the switch to one.
        if (switchedScene) {
            Utils.log(logTag, "已切换场景");
            return;
        }
        switchedScene = true;
        getChild("logo").addTween(TweenFactory.fadeTo(0.5f, 0f));
        getChild("m_bar").addTween(TweenFactory.fadeTo(0.5f, 0f));
        titleLabel.setText("100%");
        // The logo and bar fade over 0.5 seconds while the scene switch uses a 0.4 second
        // transition.
        game.switchScene(MainScene::new, 0.4f, null);
        Utils.log(logTag, "切换主场景");
    }
}
