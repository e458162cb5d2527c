/*
 * Settings panel that slides in from the left and turns sound effects and music on and off, with a
 * test button shown only in test mode. The constructor loads the package and component.
 * buildContent hides the scene's settings button and sets the switch pages. animateOpen slides the
 * panel in, and only after the slide does onEnterDone run initContent, which attaches the click
 * handlers, and then onContentReady. animateClose slides the panel out, shows the settings button
 * again and removes the panel.
 */
package unnamed;

import com.ui.Actor;
import com.ui.Button;
import com.ui.Dialog;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;

public class SettingPage extends Dialog {
    private final GameRoot game;
    private final MainScene scene;
    private final Player player;

    public SettingPage() {
        app.loadPackage("res/setting.fui");
        loadComponent("setting/设置界面");
        game = (GameRoot) app;
        scene = (MainScene) app.getScene();
        player = game.player;
        // The panel keeps its own width but takes the app's full height.
        setSize(getWidth(), app.getHeight());
    }

    @Override
    protected void buildContent() {
        setModalOwner(getChild(new String[]{"bg"}));
        scene.getChild(new String[]{"m_settingBtn"}).setVisible(false);
        // The switches show the current audio state before any click handler exists.
        refreshSwitches();
    }

    @Override
    protected void onClosed() {
        // The close is reported before the dialog's own close handling.
        game.sdkHelper.tracker.reportSettingsClose();
        super.onClosed();
    }

    @Override
    protected void initContent() {
        Button effectBtn = (Button) getChild(new String[]{"effectBtn"});
        effectBtn.addClickListener(this::onEffectToggle);

        Button musicBtn = (Button) getChild(new String[]{"musicBtn"});
        musicBtn.addClickListener(this::onMusicToggle);

        Button testBtn = (Button) getChild(new String[]{"testBtn"});
        // When the "testmode" key is absent, the default is false and the button stays hidden.
        boolean testMode = game.sdk.getConfigBoolean("testmode", false);
        testBtn.setVisible(testMode);
        testBtn.addClickListener(this::openCheatDialog);
    }

    private void onEffectToggle(Button btn) {
        // enableCode is the state before the click, and XOR with 1 flips it: 1 gives false, 0
        // gives true. The report receives the old code.
        int enableCode = app.audio.isSoundOn() ? 1 : 0;
        boolean toggle = (enableCode ^ 1) != 0;
        app.audio.setSoundOn(toggle);
        game.sdkHelper.tracker.reportSoundSetting(enableCode);
        refreshSwitches();
    }

    private void onMusicToggle(Button btn) {
        int enableCode = app.audio.isMusicOn() ? 1 : 0;
        boolean toggle = (enableCode ^ 1) != 0;
        app.audio.setMusicOn(toggle);
        game.sdkHelper.tracker.reportMusicSetting(enableCode);
        refreshSwitches();
    }

    private void openCheatDialog(Button btn) {
        scene.obtain(CheatDialog.class, new Object[0]);
        close();
    }

    private void refreshSwitches() {
        boolean soundOn = app.audio.isSoundOn();
        Actor effectBtn = getChild(new String[]{"effectBtn"});
        effectBtn.controllers.setPage("switch", soundOn ? "on" : "off");
        boolean musicOn = app.audio.isMusicOn();
        Actor musicBtn = getChild(new String[]{"musicBtn"});
        musicBtn.controllers.setPage("switch", musicOn ? "on" : "off");
    }

    @Override
    protected void animateOpen() {
        float w = getWidth();
        setPivot(0, 0, true);
        // The panel starts one full width to the left and moves to x = 0 in 0.2 s.
        setPosition(-w, 0);
        Tween tween = TweenFactory.sequence(new Tween[]{TweenFactory.moveTo(0.2F, 0, 0), TweenFactory.run(this::onEnterDone)});
        addTween(tween);
    }

    private void onEnterDone() {
        initContent();
        onContentReady();
    }

    @Override
    protected void animateClose() {
        // The settings button comes back after the slide-out and before removal.
        Tween tween = TweenFactory.sequence(new Tween[]{TweenFactory.moveTo(0.2F, -getWidth(), 0), TweenFactory.run(this::enableSettingBtn), TweenFactory.removeAfter(0)});
        addTween(tween);
    }

    private void enableSettingBtn() {
        scene.getChild(new String[]{"m_settingBtn"}).setVisible(true);
    }

    @Override
    public boolean isModal() {
        // Each call closes the panel before reporting it as modal.
        close();
        return true;
    }
}
