/*
 * Shows a finger hint actor that either plays in place or slides along a path on a looping tween.
 * It removes itself when its countdown runs out, or when a player OnFingerGuideFinish event
 * carries its name. A sliding hint waits for the end of the first loop after the countdown
 * expires. Removal resets the matching shown flag in the scene's guideHelper so the same hint can
 * be shown again. The event callback is registered in onEnter and dropped in onRemove.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.ui.Actor;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;

public class FingerGuide extends Actor {
    private float countdown = -1.0f;
    private boolean timedByTween;
    /**
     * Both fields are read when the actor is built, so app must already be a GameRoot whose
     * current scene is a MainScene.
     */
    private final Player player = ((GameRoot) app).player;
    private final MainScene scene = (MainScene) app.getScene();
    private String guideName;

    public FingerGuide(String name, float timeout) {
        this.countdown = timeout;
        this.guideName = name;
        // The speed hint loads one animation component; every other name loads the other.
        loadComponent(this.guideName.equals("speed") ? "main/指引/手指动画-下" : "main/指引/手指动画-右");
        setPivot(0.5f, 0.5f, true);
        play();
    }

    public FingerGuide(String name, int timeout, Vector2 from, Vector2 to) {
        this(name, timeout);
        controllers.stopAll();
        playGuideTween(from, to);
    }

    private void playGuideTween(Vector2 from, Vector2 to) {
        timedByTween = true;
        setPosition(from);
        // Each loop waits 0.2 s, slides 0.5 s to the target, waits 0.2 s, fades out over 0.2 s,
        // then after 0.2 s calls completeGuide, which snaps back to the start at full alpha. A
        // loop takes about 1.3 s, so with a 10 s timeout the loop ending near 10.4 s is the first
        // to remove the hint.
        Tween seq = TweenFactory.sequence(new Tween[]{TweenFactory.delay(0.2f), TweenFactory.moveTo(0.5f, to.x, to.y), TweenFactory.delay(0.2f), TweenFactory.fadeTo(0.2f, 0.0f), TweenFactory.delayCall(0.2f, () -> completeGuide(from))});
        addTween(seq.repeat(-1));
    }

    private void completeGuide(Vector2 start) {
        setPosition(start);
        setAlpha(1.0f);
        // Stopping the tweens before removal keeps the loop from firing completeGuide again.
        if (countdown < 0.0f) {
            stopTweens();
            clearGuideFlag();
        }
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        player.registerEventCallback(this, PlayerEventType.OnFingerGuideFinish, os -> onFingerGuideFinish(os));
    }

    private void onFingerGuideFinish(Object[] os) {
        if (os != null && os.length > 0) {
            String name = (String) os[0];
            if (guideName.equals(name)) {
                clearGuideFlag();
            }
        }
    }

    @Override
    protected void onRemove() {
        super.onRemove();
        player.unregisterAll(this);
    }

    @Override
    public void update(float dt) {
        super.update(dt);
        if (countdown >= 0.0f) {
            countdown -= dt;
            if (countdown < 0.0f && !timedByTween) {
                clearGuideFlag();
            }
        }
    }

    private void clearGuideFlag() {
        removeFromParent();
        switch (guideName) {
            case "turntable" -> scene.guideHelper.turntableGuideShown = false;
            case "scratchCard" -> scene.guideHelper.scratchCardGuideShown = false;
            case "speed" -> scene.guideHelper.speedGuideShown = false;
            case "recycle" -> scene.guideHelper.recycleGuideShown = false;
        }
    }
}
