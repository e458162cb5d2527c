/*
 * Runs a step-by-step tutorial as a full-screen overlay that reads one GuideConfig per step id.
 * setStep hides or disposes the previous step's visuals, then builds the new one according to
 * config.type. A step advances through nextStep in one of four ways: a "Delay" timer, a click on a
 * bound Button, a player event chosen by the config tag, or a skip touch. nextStep reports the end
 * of the step and calls setStep with config.next. While active, the overlay accepts every point
 * and key, and the only touches it declines are those inside maskTarget. Step 0 re-enables the SDK
 * entrance and disposes the overlay.
 */
package unnamed;

import com.badlogic.gdx.math.MathUtils;
import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;
import com.jsonmeta.GuideConfig;
import com.jsonmeta.GuideTagType;
import com.ui.Actor;
import com.ui.Button;
import com.ui.Utils;
import com.ui.UiRoot;
import com.ui.Scheduler;
import com.ui.TextField;
import com.ui.TouchEvent;
import com.ui.TouchListener;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.TweenFactory;

public class GuideScreen extends Actor implements TouchListener {
    private final GameRoot game;
    private final Player player;
    private int stepId;
    private final Scheduler timer = new Scheduler();
    private final IntMap<GuideConfig> guideConfigs;
    private Actor headGuide;
    private Actor halfGuide;
    private Actor fullGuide;
    private GuideConfig currentConfig;
    private boolean canSkip;
    private TextField guideLabel;
    private Actor handPointer;
    private Actor maskTarget;
    private Runnable pendingAction;


    /**
     * Sized to the whole app so that hitTest, which always answers true, covers the full screen.
     */
    public GuideScreen() {
        game = (GameRoot) app;
        player = game.player;
        guideConfigs = player.configLoader.guideConfigs;
        setSize(app.getWidth(), app.getHeight());
    }

    @Override
    protected void onEnter() {
        super.onEnter();
        setSortingOrder(1001);
        addTouchListener(this, true);
        addToRoot();

        game.sdk.setEntranceEnabled(false);
    }


    @Override
    protected void onRemove() {
        super.onRemove();
        player.unregisterAll(this);
    }

    /**
     * Holds the listeners created in bindButton so each lambda can detach the others. completion
     * is nulled after its first run, so a button completes a step only once.
     */
    static class GuideBinding {
        Actor.NodeListener onRelease;
        Actor.NodeListener onDispose;
        Actor.NodeListener onRestore;
        Runnable completion;
    }

    /**
     * Moves the guide to stepId. A repeated id is ignored, so nothing is saved or reset twice.
     * Step 0 ends the guide. Any other id must have an entry in guideConfigs, because config.type
     * is read without a null check.
     */
    public void setStep(int stepId) {
        if (this.stepId == stepId) {
            return;
        }
        // The presenter is told the id before the step-0 exit below, so the end of the guide is
        // recorded too.
        player.guidePresenter.setGuideId(stepId);
        this.stepId = stepId;
        if (this.stepId == 4001) {
            MainScene mainScene = (MainScene) app.getScene();
            mainScene.recycleLowestPlane();
        }

        // Per-step state is cleared here; only the show methods below set it again.
        maskTarget = null;
        canSkip = false;
        guideLabel = null;
        boolean skipFade = false;
        // If a head or full panel was already showing, the next background appears straight at
        // alpha 0.5 instead of fading up from 0. This keeps the dim between consecutive steps.
        // headGuide and fullGuide are only hidden so they can be reused; halfGuide and handPointer
        // are disposed.
        if (headGuide != null) {
            skipFade = headGuide.isVisible();
            headGuide.setVisible(false);
            if (headGuide.getParent() != null) {
                headGuide.getParent().setVisible(false);
            }
        }
        if (halfGuide != null) {
            halfGuide.dispose();
            halfGuide = null;
        }
        if (fullGuide != null) {
            if (fullGuide.isVisible()) {
                skipFade = true;
            }
            fullGuide.setVisible(false);
        }
        if (handPointer != null) {
            handPointer.dispose();
            handPointer = null;
        }

        if (this.stepId == 0) {
            game.sdk.setEntranceEnabled(true);
            dispose();
            return;
        }
        // Everything below needs a config, so any id other than 0 must be present in guideConfigs.
        player.game.sdkHelper.tracker.reportGuideStart(stepId);
        GuideConfig config = guideConfigs.get(stepId);
        currentConfig = config;

        Actor fadeActor = null;
        if (config.type.equals("full")) {
            showFullGuide();
            fadeActor = fullGuide.getChild(new String[]{"bg"});
        } else if (config.type.equals("half")) {
            showHalfGuide();
            fadeActor = halfGuide.getChild(new String[]{"bg"});
        } else if (config.type.equals("head")) {
            showHeadGuide();
            fadeActor = headGuide.getChild(new String[]{"maskMain", "bg"});
        } else if (config.type.equals("hide")) {
            // A hidden step with orderType "Delay" reads order1 as seconds. For example, "1.5"
            // calls nextStep 1.5 s later, once update has fed the scheduler that much time.
            if (config.orderType.equals("Delay")) {
                timer.schedule(Float.parseFloat(config.order1), this::nextStep);
            }
        }

        // The fade takes 0.2 s to reach half alpha. Types without a bg child leave fadeActor null
        // and skip this.
        if(fadeActor != null) {
            if (!skipFade) {
                fadeActor.stopTweens();
                fadeActor.setAlpha(0f);
                fadeActor.addTween(TweenFactory.fadeTo(0.2f, 0.5f));
            } else {
                fadeActor.setAlpha(0.5f);
            }
        }
    }

    private static void onMoveLoopTouched() {
    }

    private void showHeadGuide() {
        // Created once and reused by later head steps, because setStep only hides it.
        if (headGuide == null) {
            headGuide = createChild("main/指引/头像-指引节点");
            headGuide.setSize(getWidth(), getHeight());
        }
        GuideConfig cfg = currentConfig;
        // The finger is shown only by the MoveLoop cases, so it starts hidden on every head step.
        Actor fingerIcon = headGuide.getChild(new String[]{"finger"});
        fingerIcon.setVisible(false);

        headGuide.setVisible(true);
        // The step change hid the overlay with the panel.
        setVisible(true);
        // Without an orderType the step shows just the panel: no mask, no pass-through area and no
        // tag listener.
        if (cfg.orderType != null) {
            // order1 is a comma-separated child path looked up from the scene root.
            String[] nodes = cfg.order1.split(",");
            Actor target = app.getScene().getChild(nodes);
            if (target == null) {
                Utils.log("guide", "could not found:" + cfg.order1);
                // 跳过引导
                nextStep();
                return;
            }

            // Centre of the target in headGuide coordinates. Both masks and the finger are placed
            // with these points.
            Vector2 pos = headGuide.localPointOf(target, 0.5f, 0.5f);

            Actor maskActor = headGuide.getChild(new String[]{"maskMain", "mask", "node1"});
            Actor maskActor2 = headGuide.getChild(new String[]{"maskMain", "mask", "node2"});
            maskActor2.setVisible(false);
            maskTarget = maskActor;
            maskActor.setPosition(pos);
            if (cfg.maskOffset != null) {
                maskActor.moveBy(cfg.maskOffset[0], cfg.maskOffset[1]);
            }
            // maskSize[0..1] overrides the target's own size for node1. The MoveLoop case reads
            // indices 2..3 for node2, as it does for maskOffset.
            float maskWidth = target.getWidth();
            float maskHeight = target.getHeight();
            if (cfg.maskSize != null) {
                maskWidth = cfg.maskSize[0];
                maskHeight = cfg.maskSize[1];
            }
            headGuide.getChild(new String[]{"maskMain", "mask"}).setVisible(true);
            maskActor.stopTweens();
            // The hole grows from zero to full size over 0.3 s with a BackOut ease, restarting on
            // each step.
            maskActor.setSize(0, 0);
            maskActor.setRotation(0);
            maskActor.addTween(TweenFactory.sizeTo(0.3f, maskWidth, maskHeight, EaseType.BackOut));

            switch (cfg.orderType) {
                case "MoveLoop": {
                    Actor target2 = app.getScene().getChild(cfg.order2.split(","));
                    Vector2 endPos = headGuide.localPointOf(target2, 0.5f, 0.5f);
                    maskActor2.setVisible(true);
                    maskActor2.setPosition(endPos);
                    if (cfg.maskSize != null && cfg.maskSize.length > 2) {
                        maskActor2.setSize(cfg.maskSize[2], cfg.maskSize[3]);
                    }
                    if (cfg.maskOffset != null && cfg.maskOffset.length > 2) {
                        maskActor2.moveBy(cfg.maskOffset[2], cfg.maskOffset[3]);
                    }

                    fingerIcon.setVisible(true);
                    fingerIcon.stopTweens();
                    fingerIcon.setPosition(maskActor.getX(), maskActor.getY());
                    fingerIcon.setAlpha(0);
                    // Loops forever: wait 0.2 s, snap to the start, fade in over 0.1 s, slide to
                    // target2 in 0.5 s, hold 1 s, fade out over 0.1 s. One cycle lasts about 1.9
                    // s.
                    fingerIcon.addTween(TweenFactory.sequence(
                            TweenFactory.delay(0.2f),
                            TweenFactory.moveTo(0.001f, fingerIcon.getX(), fingerIcon.getY()),
                            TweenFactory.fadeTo(0.1f, 1f),
                            TweenFactory.moveTo(0.5f, endPos.x, endPos.y),
                            TweenFactory.delay(1f),
                            TweenFactory.fadeTo(0.1f, 0f)
                    ).repeat(-1));
                    // Runs once, on the first touch that lands inside maskTarget; onTouchBegin
                    // then clears it.
                    pendingAction = GuideScreen::onMoveLoopTouched;
                    break;
                }
                case "MoveLoop2": {
                    Actor target2 = app.getScene().getChild(cfg.order2.split(","));
                    fingerIcon.setVisible(true);
                    fingerIcon.stopTweens();
                    fingerIcon.setPosition(maskActor.getX(), maskActor.getY());
                    fingerIcon.setAlpha(0);
                    Vector2 beginPos = headGuide.localPointOf(target, 0.5f, 0.5f);
                    Vector2 endPos = headGuide.localPointOf(target2, 0.5f, 0.5f);
                    // Rotates the mask along the line from the second target to the first.
                    // Example: end to the right of begin gives atan2(0,-dx) = 180°, so 270° is
                    // applied; end directly left gives 0, so 90°. Two targets at one point leave
                    // the earlier reset of 0 in place.
                    float rotation = MathUtils.atan2(beginPos.y - endPos.y, beginPos.x - endPos.x);
                    if (!beginPos.equals(endPos)) {
                        maskActor.setRotation(rotation * MathUtils.radiansToDegrees + 90);
                    }
                    // Every 2 s the outer tween restarts the finger at the first target and plays
                    // the single move-to-target2 sequence again.
                    fingerIcon.addTween(TweenFactory.delayCall(0.2f, v -> {
                        v.setDuration(2f);
                        fingerIcon.setPosition(beginPos.x, beginPos.y);
                        fingerIcon.setAlpha(0);
                        fingerIcon.addTween(TweenFactory.sequence(
                                TweenFactory.delay(0.2f),
                                TweenFactory.moveTo(0.001f, fingerIcon.getX(), fingerIcon.getY()),
                                TweenFactory.fadeTo(0.1f, 1f),
                                TweenFactory.moveTo(0.5f, endPos.x, endPos.y),
                                TweenFactory.delay(1f),
                                TweenFactory.fadeTo(0.1f, 0f)
                        ));
                    }).repeat(-1));
                    break;
                }
                case "Button":
                    showHandPointer(maskActor.getX(), maskActor.getY());
                    // Only a click on this button advances the step; the hand pointer marks the
                    // mask position.
                    bindButton((Button) target, this::nextStep);
                    break;
                default:
                    break;
            }
            listenTag(cfg.tag);
        }
    }

    private void showHalfGuide() {
    }

    private void showFullGuide() {
    }

    private void showHandPointer(float x, float y) {
        if (handPointer != null) {
            handPointer.dispose();
            handPointer = null;
        }
        // Chooses the pointer variant by height. With an app height of 1280 the threshold is 320,
        // so y = 200 gets the first path and y = 900 the second.
        boolean nearTop = y < app.getHeight() * 0.25f;
        Actor pointer = createChild(nearTop ?
                "main/指引/手指动画-右" :
                "main/指引/手指动画-下");
        pointer.setPosition(x, y);
        handPointer = pointer;
    }

    private void bindButton(Button button, Runnable onComplete) {
        GuideBinding ctx = new GuideBinding();
        ctx.completion = onComplete;
        button.setTouchable(true);
        // The click listener and both dispose listeners are all stored in ctx so that either side
        // can remove them.
        Button.ClickListener click = button.addClickListener(clicked -> this.onButtonClicked(ctx, clicked));
        ctx.onRelease = node -> releaseButton(button, click, ctx, node);
        ctx.onRestore = node -> restoreButton(button, click, ctx, node);
        ctx.onDispose = node -> onButtonDisposed(ctx, node);
        addDisposeListener(ctx.onRestore);
        button.addDisposeListener(ctx.onDispose);
    }

    private void onButtonClicked(GuideBinding ctx, Button button) {
        // Clearing maskTarget first stops further touches from passing through once the step is
        // done. The button is made untouchable before completion runs setStep.
        maskTarget = null;
        ctx.onDispose.onNodeDispose(button);
        ctx.onRelease.onNodeDispose(this);
        if (ctx.completion != null) {
            button.setTouchable(false);
            ctx.completion.run();
            ctx.completion = null;
        }
    }

    @Override
    public boolean onTouchBegin(TouchEvent event) {
        // A skip touch is ignored while a task named "InvalidTouch" is pending on the scheduler.
        if (canSkip) {
            if (!timer.isScheduled("InvalidTouch")) {
                nextStep();
            }
        }

        // Inside the mask hole the handler returns false. Everywhere else it returns true,
        // including after a skip.
        if (maskTarget != null) {
            if (maskTarget.hitTest(event.x, event.y)) {
                if (pendingAction != null) {
                    pendingAction.run();
                    pendingAction = null;
                }
                return false;
            }
        }
        return true;
    }

    private static void releaseButton(Button button, Button.ClickListener click, GuideBinding ctx, Actor node) {
        button.removeClickListener(click);
        button.removeDisposeListener(ctx.onDispose);
    }

    private static void restoreButton(Button button, Button.ClickListener click, GuideBinding ctx, Actor node) {
        button.setTouchable(true);
        button.removeClickListener(click);
        button.removeDisposeListener(ctx.onDispose);
    }

    private void onButtonDisposed(GuideBinding ctx, Actor node) {
        removeDisposeListener(ctx.onRelease);
    }

    @Override
    public void onTouchMove(TouchEvent event) {

    }

    @Override
    public void onTouchEnd(TouchEvent event) {

    }

    @Override
    public void onTouchCancel(TouchEvent event) {

    }

    @Override
    public boolean hitTest(float x, float y) {
        return true;
    }

    @Override
    public void update(float dt) {
        // Drives the scheduler, so Delay steps and named timers progress only while update is
        // called.
        timer.update(dt);
    }

    @Override
    public boolean onKey(UiRoot.Key key, boolean isDown) {
        // Claims every key press or release for as long as the guide is shown.
        return true;
    }


    private void nextStep() {
        // Does nothing once the guide has ended or before the first config has loaded. If next
        // equals the current id, setStep ignores it as a repeat.
        if (stepId == 0) {
            return;
        }
        if (currentConfig == null) { // 还没开始
            return;
        }

        player.game.sdkHelper.tracker.reportGuideEnd(stepId);

        setStep(currentConfig.next);
    }

    private void listenTag(GuideTagType tag) {
        // Each handler unregisters its own event before advancing, so one merge or recycle moves
        // the guide forward only once.
        if (tag == GuideTagType.PlaneMerge) {
            player.registerEvent(this, PlayerEventType.OnPlaneMerge, this::onPlaneMerged);
        }
        if (tag == GuideTagType.PlaneRecycle) {
            player.registerEvent(this, PlayerEventType.OnPlaneRecycle, this::onPlaneRecycled);
        }
    }

    private void onPlaneMerged() {
        player.unregisterEvent(this, PlayerEventType.OnPlaneMerge);
        nextStep();
    }

    private void onPlaneRecycled() {
        player.unregisterEvent(this, PlayerEventType.OnPlaneRecycle);
        nextStep();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.unregisterAll(this);
    }

}
