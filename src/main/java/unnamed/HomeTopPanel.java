/*
 * Drives the home screen's top bar. It shows the player's money as a formatted number and as a "≈"
 * value of money divided by 10000 with two decimals. It wires the head, money, withdraw, roulette
 * and scratch-card buttons to SDK entrance clicks and tracking. The shown value either jumps at
 * once (refreshMoney) or counts toward a new value over 0.5 s (animateTo), which moves only while
 * something calls tickAnimation each frame. The WeChat head icon download is requested at once and
 * retried every 3 seconds until the finish event loads the texture. Stage listeners owned by this
 * panel are removed when the view is disposed.
 */
package unnamed;

import com.badlogic.gdx.Gdx;
import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.Button;
import com.ui.Utils;
import com.ui.TextField;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.StageEventType;
import com.norrivex.risk.army.sdk.EntranceButtonType;

public class HomeTopPanel {
    final Actor view;
    private final GameRoot game;
    private final MainScene scene;
    private final TextField titleLabel;
    private final TextField subtitleLabel;
    private final Player player;
    /**
     * Starts at -1 so that the first setDisplayedValue call in the constructor always writes the
     * labels.
     */
    private long displayedValue = -1;
    /**
     * Public counter that this class changes only by decrementing it in refreshAfterDialog.
     */
    public int pendingRefresh;
    BigNumber moneyCounter = new BigNumber(0);

    private long startValue;
    private long targetValue;
    private double elapsed;
    private double duration;
    private long delta;
    private boolean animating;

    public HomeTopPanel(MainScene screen, Actor v) {
        this.view = v;
        this.game = (GameRoot) v.app;
        this.scene = screen;
        this.player = game.player;
        // Once the view is disposed, detach() calls game.removeStageListeners with this panel as
        // owner.
        v.addDisposeListener(actor -> onViewDisposed(actor));
        titleLabel = (TextField) v.getChild("title");
        subtitleLabel = (TextField) v.getChild("title2");
        setDisplayedValue(player.getMoney());

        Button head = (Button) v.getChild("headBtn");
        head.addClickListenerWithDelay(this::onHeadClick, 1);

        Button moneyCountBgBtn = (Button) v.getChild("moneyCountBgBtn");
        moneyCountBgBtn.addClickListenerWithDelay(this::onMoneyCountClick, 1);

        Button withdrawBtn = (Button) v.getChild("withdrawBtn");
        withdrawBtn.addClickListenerWithDelay(this::onWithdrawClick, 1);

        // The roulette and scratch-card buttons are found on the scene, not inside this panel's
        // view.
        Button rouletteBtn = (Button) screen.getChild("m_rouletteBtn");
        rouletteBtn.addClickListenerWithDelay(this::onRouletteClick, 1);

        Button scratchCardBtn = (Button) screen.getChild("m_scratchCardBtn");
        scratchCardBtn.addClickListenerWithDelay(this::onScratchCardClick, 1);

        String wxHeadIconUrl = Gdx.files.getLocalStoragePath() + "wx_head_icon.png";
        game.addStageListener(this, StageEventType.OnDownloadWXHeadIconFinish, () -> applyWxHeadIcon(wxHeadIconUrl));
        // Retries the download every 3 seconds under the name that applyWxHeadIcon cancels once
        // the texture is present.
        screen.scheduler.schedule(3, () -> downloadHeadIcon(wxHeadIconUrl), "checkAndDownloadWXHeadIcon", -1);
        game.sdk.downloadWxHeadIcon(wxHeadIconUrl);
    }

    private void onViewDisposed(Actor view){
        detach();
    }

    private void onHeadClick(Button btn) {
        game.sdkHelper.tracker.sendParams();
        game.sdk.onEntranceClick(EntranceButtonType.Head );
        game.sdkHelper.tracker.reportIconClick(1);
    }

    private void onMoneyCountClick(Button clickTarget) {
        game.sdkHelper.tracker.sendParams();
        game.sdk.onEntranceClick(EntranceButtonType.MoneyCountBg);
    }

    private void onWithdrawClick(Button btn) {
        game.sdk.onEntranceClick(EntranceButtonType.Withdraw );
    }

    private void onRouletteClick(Button btn) {
        game.sdkHelper.tracker.reportIconClick(3);
        game.sdk.onEntranceClick(EntranceButtonType.Roulette);
        // The finger-guide finish event is sent only if that guide was shown.
        if (scene.guideHelper.turntableGuideShown) {
            player.dispatchEvent(PlayerEventType.OnFingerGuideFinish, "turntable");
        }
    }

    private void onScratchCardClick(Button btn) {
        game.sdkHelper.tracker.reportIconClick(4);
        game.sdk.onEntranceClick(EntranceButtonType.ScratchCard );
        if (scene.guideHelper.scratchCardGuideShown) {
            player.dispatchEvent(PlayerEventType.OnFingerGuideFinish, "scratchCard");
        }
    }

    /**
     * Does nothing while the texture store is null, and the retries stop only once
     * "main/wx_head_icon" is registered.
     */
    private void applyWxHeadIcon(String wxHeadIconUrl) {
        if(game.textures !=null){
            game.textures.loadFromFile("main", wxHeadIconUrl);
            if(game.textures.has("main/wx_head_icon")){
                scene.scheduler.cancel("checkAndDownloadWXHeadIcon");
                Actor headBtn = view.getChild("headBtn");
                headBtn.setIcon("main/wx_head_icon");
            }
        }
    }

    private void downloadHeadIcon(String wxHeadIconUrl) {
        game.sdk.downloadWxHeadIcon(wxHeadIconUrl);
    }

    public void detach(){
        game.removeStageListeners(this);
    }

    public String formatMoney() {
        // For example, 123456 gives 12.3456, which is then formatted with the pattern "0.00".
        double units = (double) (displayedValue) / 10000.0;
        return Utils.format("0.00", units);
    }

    void setDisplayedValue(long value) {
        // Equal values are skipped, so the per-frame ticks don't rewrite unchanged labels.
        if (displayedValue == value) {
            return;
        }
        displayedValue = value;
        moneyCounter.set(value);
        titleLabel.setText("" + moneyCounter.format());
        subtitleLabel.setText("≈" + formatMoney());
    }

    /**
     * Starts from the value on screen, so a call during an animation continues from the current
     * count. If the new value equals the shown value, the call leaves any running animation alone.
     */
    public void animateTo(long newValue) {
        if(displayedValue != newValue){
            animating = true;
            startValue = displayedValue;
            targetValue = newValue;
            delta = targetValue - startValue;
            duration = 0.5;
            elapsed = 0;
        }
    }

    public void tickAnimation(float dt) {
        if (animating) {
            elapsed += dt;
            // On the final tick the value snaps exactly to the target, so floor rounding can't
            // leave it short.
            if (elapsed >= duration) {
                elapsed = duration;
                animating = false;
                setDisplayedValue(targetValue);
            } else {
                // Linear step: from 1000 to 2000, with 0.25 s of 0.5 s elapsed, t is 0.5 and the
                // shown value is 1500.
                double t = elapsed / duration;
                long value = (long) Math.floor(startValue + delta * t);
                setDisplayedValue(value);
            }
        }
    }
    public void refreshAfterDialog() {
        animateTo(player.getMoney());
        pendingRefresh--;
    }

    /**
     * Jumps without animating but doesn't stop a running animation, so the next tick overwrites
     * this value.
     */
    public void refreshMoney(){
        setDisplayedValue(player.getMoney());
    }
}
