/*
 * Dialog that grants a speed buff either after a video ad or after a coin-cost request.
 * buildContent sets the starting bar and page states, schedules a state change at 0.5 s and an
 * endless guide shake at 1.0 s, registers the video and cost listeners, reports the ad shown and
 * pauses the scene. A Video_SpeedBuff reward activates the buff with 200, and a successful type 2
 * cost result with 60. Both count a daily activation and close the dialog. onClosed unregisters,
 * reports and resumes the scene.
 */
package unnamed;

import com.ui.Actor;
import com.ui.Button;
import com.ui.Dialog;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.AdPointId;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.ResultCode;

public class SpeedBoostPage extends Dialog {

    private final GameRoot game;
    /**
     * army holds the Player.
     */
    private final Player army;
    private Actor bar, guide, bottom;
    private boolean waitingVideo;

    public SpeedBoostPage() {
        loadComponent("speed/加速界面");
        game = (GameRoot) app;
        army = game.player;
    }

    @Override
    protected void buildContent() {
        setModalOwner(getChild(new String[]{"bg"}));
        bar = getChild(new String[]{"bar"});
        guide = getChild(new String[]{"m_guide"});
        bottom = getChild(new String[]{"bottom"});

        // Page 8 and "end2" apply at open; showBarEnd switches them to 2 and "end1" after 0.5 s.
        bar.controllers.setPage("c1", 8);
        controllers.setPage("c1", "end2");
        addTween(TweenFactory.delayCall(0.5F, this::showBarEnd));
        addTween(TweenFactory.delayCall(1.0F, this::playGuideShake));

        onOpenFinished();
        game.sdkHelper.tracker.reportAdShow(AdPointId.Video_SpeedBuff);
        ((MainScene) app.getScene()).controller.pause();
    }

    private void showBarEnd() {
        bar.controllers.setPage("c1", 2);
        controllers.setPage("c1", "end1");
    }

    private void playGuideShake() {
        Tween tiltStart = TweenFactory.rotateBy(0.1F, 2.5F);
        Tween tiltLeft = TweenFactory.rotateBy(0.1F, -5);
        Tween tiltRight = TweenFactory.rotateBy(0.1F, 5);
        // After the first tilt of 2.5, each swing goes -5 then +5, so the angle runs 0, 2.5, -2.5,
        // 2.5 and so on, centred on zero, forever.
        Tween swing = TweenFactory.sequence(tiltLeft, tiltRight).repeat(-1);
        Tween shake = TweenFactory.sequence(tiltStart, swing);
        guide.addTween(shake);
    }

    private void onOpenFinished() {
        // Both listeners are registered from buildContent and stay in place until onClosed
        // unregisters them.
        army.listenVideoReward(this, this::onAdWatched);
        army.listenCostCoinResult(this, this::onBuyResult);

    }

    private void onAdWatched(AdPointId id) {
        // Rewards for other ad points are ignored.
        if (AdPointId.Video_SpeedBuff == id) {
            army.speedBuffPresenter.activateSpeedBuff(200);
            army.speedBuffPresenter.addDailyActivate();
            // The report uses 2 for the video path here and 1 for the coin path.
            game.sdkHelper.tracker.reportAccelerateStart(2);
            close();
        }
    }

    private void onBuyResult(int type, boolean result) {
        // Only cost results of type 2 count, and only after a buy click; the shop's type 1 results
        // pass by.
        if (waitingVideo && type == 2) {
            // Cleared first, so a failure leaves the dialog open and another click can retry.
            waitingVideo = false;
            if (result) {
                army.speedBuffPresenter.activateSpeedBuff(60);
                army.speedBuffPresenter.addDailyActivate();
                game.sdkHelper.tracker.reportAccelerateStart(1);
                close();
            } else {
                ((MainScene) app.getScene()).showErrorTip(ResultCode.notEnoughCoin);
            }
        }
    }

    @Override
    protected void onClosed() {
        army.unregisterAll(this);
        game.sdkHelper.tracker.reportAdClose(AdPointId.Video_SpeedBuff);
        game.sdkHelper.tracker.reportAccelerateClose();
        ((MainScene) app.getScene()).controller.resume();
        super.onClosed();
    }

    @Override
    protected void initContent() {
        Button btn = (Button) getChild(new String[]{"close"});
        btn.addClickListener(this::onCloseClick);
        Button video = (Button) getChild(new String[]{"videoBtn"});
        video.addClickListener(this::onVideoClick);
        video = (Button) getChild(new String[]{"buyBtn"});
        video.addClickListener(this::onBuyClick);
    }

    private void onCloseClick(Button btn) {
        close();
    }

    private void onVideoClick(Button btn) {
        // The buff is not granted here; it arrives later through onAdWatched.
        game.sdkHelper.prepareVideo(AdPointId.Video_SpeedBuff);
    }

    private void onBuyClick(Button btn) {
        // The flag is set before the call, so a result delivered during the call still matches.
        waitingVideo = true;
        army.trackEvent(2, 300);
    }

    @Override
    public boolean isModal() {
        // Each call closes the dialog before reporting it as modal.
        close();
        return true;
    }
}
