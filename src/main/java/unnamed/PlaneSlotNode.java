/*
 * Shows one park slot as a plane, an empty spot or an uncollected gold drop, pays out the plane's
 * reward on a timer, and lets the player drag the plane onto another slot. bind must run before
 * anything else, because it sets the player, scene and effect layer that every other method uses.
 * bind wires the gold button and player events, then calls refresh, which reads this slot's
 * ParkInfo and reloads the config and timer when the plane id changes. update counts rewardTimer
 * down while active, and tryCollectReward pays out at zero. The touch callbacks show the floating
 * plane and hand the drop to the scene, which can then call playSendOut, receivePlane or
 * returnPlane.
 */
package unnamed;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.IntMap;
import com.ui.Actor;
import com.ui.BigNumber;
import com.ui.Button;
import com.ui.FilledImage;
import com.ui.TouchEvent;
import com.ui.TouchListener;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.GameRoot;
import com.norrivex.risk.army.MainScene;
import com.norrivex.risk.army.Player;
import com.norrivex.risk.army.PlayerEventType;
import com.norrivex.risk.army.presenter.ParkPresenter;
import com.jsonmeta.PlaneConfig;

//飞机停靠点, 也可以开启空闲收益.
public class PlaneSlotNode extends Actor implements TouchListener {
    private final String nodeName = "ParkItemNode";
    private GameRoot game;
    private Player player;
    private MainScene scene;
    private IntMap<PlaneConfig> planeConfigs;
    private Actor icon;
    /**
     * Floating plane view on the effect layer that is dragged and animated; refresh creates it the
     * first time the slot shows a plane.
     */
    private FilledImage plane;
    /**
     * True for the whole current touch when it started a drag; onTouchBegin sets it again at the
     * next touch.
     */
    private boolean pending;
    private boolean dragging;
    private Button goldBtn;
    private Vector2 floatTextPos;
    private CoinEffectPanel effects;

    private PlaneConfig config;
    public int slot; //停飞, 收益点位置
    public int planeId = -1; //飞机id (配置id)
    /**
     * Seconds left until the next payout; update only counts it down while it is above zero.
     */
    private float rewardTimer;
    public Vector2 iconPos;
    public boolean active, locked;
    /**
     * Stays -1 until refreshReward finds a config.
     */
    private float rewardCd = -1;
    private boolean timerHalved; // the time left is already halved by the running buff

    //绑定槽位, 配置和事件监听
    public void bind(int slot) {
        // The casts assume app is the GameRoot and its scene the MainScene.
        game = (GameRoot) app;
        scene = (MainScene) app.getScene();
        effects = scene.effectLayer;
        player = game.player;
        goldBtn = (Button) getChild(new String[]{"m_sdkGoldBtn"});

        this.slot = slot;
        planeConfigs = game.configLoader.planeConfigs;
        icon = getChild(new String[]{"icon"});
        // iconPos is read before floatTextPos, which is placed relative to it: 10 to the right and
        // 70 up (y runs down). iconPos is the icon's centre in the effect layer's space, where the
        // plane views, the floating text and the clips are placed.
        iconPos = effects.positionOf(icon);
        floatTextPos = new Vector2(iconPos.x + 10, iconPos.y - 70);
        goldBtn.addClickListenerWithDelay(this::collectGold, 1.0F);
        // Every slot receives this event; onGoldDrop keeps only drops whose slot matches.
        player.registerEventCallback(this, PlayerEventType.OnSdkGoldDrop, args -> onGoldDrop(args));
        // A change in the speed buff re-derives the cooldown and the time left.
        player.registerEvent(this, PlayerEventType.OnSpeedBuffChanged, this::refreshReward);
        // refresh sets planeId and config and starts the reward timer (refreshReward).
        refresh();

        addTouchListener(this);
        enableTouch();
    }

    private void collectGold(Button btn) {
        // The coin count is read before collectPark, so the report gets the amount the slot held
        // before collecting; refresh then redraws from the presenter's new state.
        int coin = player.parkPresenter.getCoin(slot);
        if (coin > 0) {
            game.sdkHelper.dropCoinClick(coin);
        }
        player.parkPresenter.collectPark(slot);
        refresh();
    }

    private void onGoldDrop(Object[] args) {
        if (args != null && args.length > 0) {
            // args[0] must be an Integer slot index, or the cast fails.
            int droppedSlot = (int) args[0];
            if (droppedSlot == slot) {
                showGoldReward();
            }
        }
    }

    //状态有 empty, plane, sdkGold(等待收取), 刷新icon和sdkGold
    public void refresh() {
        ParkPresenter.ParkInfo info = player.parkPresenter.getParkInfo(slot);
        // info.type selects both the controller page and the case below.
        controllers.setPage("state", info.type);
        // Config and timer reload only when the id changes, so repeated refreshes leave a running
        // countdown alone.
        if (planeId != info.planeId) {
            planeId = info.planeId;
            if (planeId != -1) {
                this.config = this.planeConfigs.get(planeId);
                refreshReward();
            }
        }
        switch (info.type) {
            case "sdkGold":
                goldBtn.setTitle(String.valueOf(info.coin));
                hidePlane();
                break;
            case "empty":
                hidePlane();
                break;
            case "plane":
                setTitle(String.valueOf(planeId));
                icon.setIcon(this.config.iconUrl);
                updateIconAlpha();
                // The view is created once; later refreshes only swap its icon.
                if (plane == null) {
                    plane = createPlaneView(planeId);
                } else {
                    plane.setIcon(this.config.iconUrl);
                }
                // active lets update run the countdown.
                active = true;
                break;
        }
    }

    private void refreshReward() {
        // When the id has no config (for example -1), nothing below runs and the old cooldown is
        // kept.
        this.config = planeConfigs.get(planeId);
        if (config != null) {
            this.rewardCd = this.config.rewardCd;
            // The timer restarts only when it has run out, so a buff change during a countdown
            // keeps the time left.
            if (rewardTimer <= 0) {
                rewardTimer = rewardCd;
                timerHalved = false;
            }
            // The buff halves both the cooldown and the time left, the time left once a buff. For
            // example, a cooldown of 10 becomes 5 and 8 seconds remaining becomes 4.
            if (player.speedBuffPresenter.isSpeedBuffActive()) {
                rewardCd *= 0.5F;
                if (!timerHalved) {
                    rewardTimer *= 0.5F;
                }
            }
            // Recording the buff state stops a second call during the same buff from halving
            // again: with a cooldown of 10 the cooldown becomes 5 again but the time left is not
            // touched. When the buff ends, the full cooldown returns for the next cycle, but the
            // time left stays as it is.
            timerHalved = player.speedBuffPresenter.isSpeedBuffActive();
        }
    }

    public FilledImage createPlaneView(int planeId) {
        // An empty slot falls back to config 1, so a view can still be spawned.
        if (planeId == -1) {
            planeId = 1;
        }
        PlaneConfig c = planeConfigs.get(planeId);
        // The view is hidden, sized like the icon and pivoted at its centre, so
        // setPosition(iconPos) centres it on the icon.
        FilledImage view = (FilledImage) effects.spawn(c.iconUrl);
        view.setVisible(false);
        view.setSize(icon.getWidth(), icon.getHeight());
        view.setPivot(0.5F, 0.5F, true);
        view.setPosition(iconPos);
        return view;
    }

    @Override
    protected void onRemove() {
        player.unregisterAll(this);
        super.onRemove();
    }

    @Override
    public void update(float delta) {
        super.update(delta);
        // Example: with 0.01 s left and a delta of 0.016, the timer goes to -0.006 and the reward
        // is collected in this same frame, which also restarts the timer.
        if (rewardTimer > 0 && active) {
            rewardTimer -= delta;
            tryCollectReward();
        }
    }

    public void tryCollectReward() {
        if (rewardTimer > 0) {
            return;
        }
        if (!active) {
            return;
        }
        if (this.planeId == -1) {
            return;
        }
        // The value comes from planePresenter and appears as "+" plus its formatted text at
        // floatTextPos.
        BigNumber value = player.planePresenter.collectPlaneValue(this.planeId);
        effects.showFloatingText("+" + value.format(), floatTextPos);
        playBounce();
        resetRewardTimer();
        player.game.audio.playSound("common/sound/在线收益");
    }

    public void resetRewardTimer() {
        if (this.config != null) {
            // rewardCd may already be halved by the buff.
            rewardTimer = rewardCd;
        }
    }

    //弹动动画, 收益
    public void playBounce() {
        Actor icon = getChild(new String[]{"icon"});
        // Scales up to 1.2 over 0.2 s, then back to 1.0 over 0.1 s.
        icon.addTween(TweenFactory.sequence(new Tween[]{TweenFactory.scaleTo(0.2F, 1.2F, EaseType.SineOut), TweenFactory.scaleTo(0.1F, 1.0F, EaseType.SineIn)}));
    }

    /**
     * @return 可以开启拖动操作
     */
    private boolean canDrag() {
        if (this.planeId == -1) {
            return false;
        }
        return !locked;
    }

    @Override
    public boolean onTouchBegin(TouchEvent event) {
        pending = canDrag();
        if (!pending) { //其他情况点击飞机点位, 不需要特殊处理
            return true;
        }
        dragging = true;
        // The plane is placed on the icon before the scene learns the drag has started.
        attachPlane();
        // dragging is true here, so the icon drops to half alpha while its plane is being
        // dragged.
        updateIconAlpha(); //透明, 半透明
        scene.onPlaneDragStart(this);
        return true;
    }

    @Override
    public void onTouchEnd(TouchEvent event) {
        if (this.pending) {
            dragging = false;
            // The scene gets the slot, the event and the plane view and decides where the drop
            // lands.
            scene.onParkDrop(this.slot, event, this.plane);
        } else {
            scene.onPlaneIdle(this);
        }
    }

    @Override
    public void onTouchCancel(TouchEvent event) {
        // A cancelled touch ends like a drop where it was last seen.
        onTouchEnd(event);
    }

    @Override
    public void onTouchMove(TouchEvent event) {
        if (this.pending) {
            // Stage coordinates from the event move the floating plane under the finger.
            this.plane.setStagePosition(event.x, event.y);
        }
    }

    private void attachPlane() {
        if (this.plane != null) {
            this.plane.setPosition(iconPos);
            this.plane.setVisible(true);
        }
    }

    public void hidePlane() {
        if (this.plane != null) {
            this.plane.setVisible(false);
        }
    }

    public void showIcon() {
        if (this.icon != null) {
            this.icon.setVisible(true);
        }
    }

    public void hideIcon() {
        if (this.icon != null) {
            this.icon.setVisible(false);
        }
    }

    public void updateIconAlpha() {
        if (icon == null) {
            return;
        }
        if (this.dragging) {
            // 透明 空置
            this.icon.setAlpha(0.5F);
        } else {
            this.icon.setAlpha(1.0F);
        }
    }

    public void playSendOut(int planeId, Runnable callback) {
        this.icon.setVisible(false);
        // Two copies spread 100 to the right and to the left over 0.2 s, return over 0.1 s and
        // remove themselves. Only the left copy's sequence calls onSendOutDone, so the callback
        // runs once.
        FilledImage rightPlane = createPlaneView(planeId);
        rightPlane.setVisible(true);
        Tween rightTween = TweenFactory.sequence(new Tween[]{TweenFactory.moveBy(.2F, 100, 0), TweenFactory.moveBy(.1F, -100, 0), TweenFactory.removeAfter(0)});
        rightPlane.addTween(rightTween);

        FilledImage leftPlane = createPlaneView(planeId);
        leftPlane.setVisible(true);
        Tween leftTween = TweenFactory.sequence(new Tween[]{TweenFactory.moveBy(.2F, -100, 0), TweenFactory.moveBy(.1F, 100, 0), TweenFactory.call(t -> onSendOutDone(callback, t)), TweenFactory.removeAfter(0)});
        leftPlane.addTween(leftTween);
    }

    private void onSendOutDone(Runnable callback, Tween tween) {
        //合成背景
        effects.showMovieClip(iconPos, "merge", 1.5F);
        // The icon is shown again only when a callback is given.
        if (callback != null) {
            callback.run();
            this.icon.setVisible(true);
        }
    }

    public void receivePlane(PlaneSlotNode from, Runnable callback) {
        from.hidePlane();
        icon.setAlpha(0.5f);
        // The view uses this slot's current planeId. It starts at the source slot's icon, moves
        // here in 0.2 s and pulses +0.1 then -0.1 in scale before the callback.
        FilledImage incoming = createPlaneView(planeId);
        incoming.setPosition(from.iconPos);
        incoming.setVisible(true);

        Tween anim = TweenFactory.sequence(new Tween[]{TweenFactory.moveTo(0.2F, iconPos.x, iconPos.y),
                TweenFactory.scaleBy(0.05F, 0.1F), TweenFactory.scaleBy(0.05F, -0.1F),
                TweenFactory.call(t -> onReceiveDone(callback, t)), TweenFactory.removeAfter(0)});
        incoming.addTween(anim);
    }

    private void onReceiveDone(Runnable callback, Tween tween) {
        if (callback != null) {
            callback.run();
        }
        icon.setAlpha(1);
    }

    public void returnPlane(PlaneSlotNode from) {
        // This uses this slot's own plane view, so refresh must have created it first. The view
        // glides from the other slot's icon back to this icon.
        plane.setPosition(from.iconPos);
        plane.setVisible(true);
        icon.setVisible(true);
        // 透明 空置
        icon.setAlpha(0.5F);
        Tween tween = TweenFactory.sequence(new Tween[]{TweenFactory.moveTo(0.2F, iconPos.x, iconPos.y, EaseType.SineOut), TweenFactory.call(this::onReturnDone)});
        plane.addTween(tween);
    }

    private void onReturnDone(Tween tween) {
        hidePlane();
        icon.setAlpha(1.0F);
    }

    public float getIconWidth() {
        return icon.getWidth();
    }

    public float getIconHeight() {
        return icon.getHeight();
    }

    private void showGoldReward() {
        goldBtn.setVisible(false);
        Vector2 start = effects.positionOf(goldBtn);
        // The copy starts 800 above the button and carries the button's title.
        Actor flyingGold = effects.spawn("main/sdkGold");
        flyingGold.setPivot(0.5F, 0.5F, true);
        flyingGold.setPosition(start.x, start.y - 800);
        flyingGold.setAlpha(0);
        flyingGold.setTitle(goldBtn.getTitle());
        Tween tween = TweenFactory.sequence(new Tween[]{TweenFactory.moveTo(0.3F, start.x, start.y),
                TweenFactory.run(() -> showGoldBtn()), TweenFactory.removeAfter(0)});
        flyingGold.addTween(tween);
        // Added as a separate tween, the fade-in runs alongside the move, not after it.
        flyingGold.addTween(TweenFactory.fadeTo(0.2F, 1.0F));
    }

    private void showGoldBtn() {
        goldBtn.setVisible(true);
    }
}
