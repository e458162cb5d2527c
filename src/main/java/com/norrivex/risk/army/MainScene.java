/*
 * Runs the airfield screen: onCreate enters the Player, gathers the parking slots in child order,
 * builds the panel controller and the guide, and subscribes to Player events with this scene, the
 * controller or the guide as owner so onDestroy can drop them all. Drops come in through
 * onParkDrop, which asks ParkPresenter for a sell, merge, swap or move in that order and plays the
 * matching slot animation; buying, the lucky star and toasts sit beside it. Slot indexes here are
 * the numbers the ParkPresenter calls take.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.math.Vector2;
import com.badlogic.gdx.utils.Array;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.TweenFactory;
import com.norrivex.risk.army.presenter.ParkPresenter;
import com.ui.Actor;
import com.ui.Button;
import com.ui.FilledImage;
import com.ui.Stage;
import com.ui.TextField;
import com.ui.TouchEvent;

import unnamed.CoinEffectPanel;
import unnamed.FreeUpgradeDialog;
import unnamed.GuideController;
import unnamed.LuckyStar;
import unnamed.MainPanelController;
import unnamed.OfflineAdDialog;
import unnamed.PlaneSlotNode;

/**
 * The main airfield (component main/MainScene). It enters the Player, binds the parking slots, builds
 * the main panel and the guide, and handles what the slots and buttons hand it: dragging planes
 * (merge, swap, move, sell on the recycle button), buying on the buy button, the lucky star and
 * the dialogs the game asks for. Its timer is scheduler, which Stage.update advances.
 */
public class MainScene extends Stage {

    public MainPanelController controller;
    public GuideController guideHelper;
    public CoinEffectPanel effectLayer;
    /** The parking slots in slot order. */
    public Array<PlaneSlotNode> parkSlots = new Array<>(PlaneSlotNode.class);
    /** The live lucky star, or null. */
    public LuckyStar luckyStar;

    private GameRoot game;
    private Player player;
    private Actor recycleButton;
    private TextField toast;

    public MainScene() {
        // Only loads the layout; children are looked up in onCreate, where app is available.
        loadComponent("main/MainScene");
    }

    @Override
    protected void onCreate() {
        // The app must be a GameRoot; the cast fails otherwise.
        game = (GameRoot) app;
        player = game.player;
        // Stored data first, then every presenter; tracking needs the attached presenters.
        player.attach();
        player.enter();
        // Runs after the Player has entered its stored state.
        game.sdkHelper.onStart();

        effectLayer = (CoinEffectPanel) getChild("topLayer");
        recycleButton = getChild("m_recycleBtn");
        // It grows about its centre while a plane is dragged.
        recycleButton.setPivot(0.5f, 0.5f);
        // Only direct children of type PlaneSlotNode count, in child order; each gets its place in
        // parkSlots as its slot number, the index that parkSlots.get and the ParkPresenter calls
        // use.
        for (int i = 0; i < children.size; i++) {
            if (children.get(i) instanceof PlaneSlotNode) {
                PlaneSlotNode slot = (PlaneSlotNode) children.get(i);
                parkSlots.add(slot);
                // Bound after adding, so size - 1 is this slot's own index.
                slot.bind(parkSlots.size - 1);
            }
        }

        // Built before the event subscriptions below, whose callbacks reach into controller.
        controller = new MainPanelController(this);
        controller.init(player);

        ((Button) getChild("m_buyBtn")).addClickListener(btn -> buyPlane());

        // Subscriptions are owned by this scene, so unregisterAll(this) in onDestroy drops them.
        player.registerEvent(this, PlayerEventType.OnPlaneChanged, this::refreshSlots);
        player.registerEvent(this, PlayerEventType.ShowOfflineDialog, () -> obtain(OfflineAdDialog.class));
        player.registerEvent(this, PlayerEventType.OnSpeedBuffChanged, () -> controller.refreshSpeedState());
        player.registerEvent(this, PlayerEventType.UpdateCoinState, this::onMoneyChanged);
        player.registerEvent(this, PlayerEventType.OnSecondTick, () -> {
            checkLuckyStar();
            controller.refreshSpeedCount();
        });
        player.registerEvent(this, PlayerEventType.OnGoldChanged, this::refreshGold);
        // Fills the label now instead of waiting for the first OnGoldChanged.
        refreshGold();

        registerBackKey();

        // The guide comes last, once the slots and controller exist.
        guideHelper = new GuideController();
        guideHelper.init(this, player);
        guideHelper.checkGuide();
    }

    @Override
    public void update(float delta) {
        // Stage work advances first, then the controller with the same delta.
        super.update(delta);
        controller.update(delta);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        player.unregisterAll(this);
        // The controller and guide subscribed under their own owners, so each needs its own
        // unregisterAll; the controller's GameRoot stage listeners outlive the scene unless
        // removed here.
        player.unregisterAll(controller);
        player.unregisterAll(guideHelper);
        game.removeStageListeners(controller);
    }

    /** The SDK sent the balance: the header counts to it, or after the page that covers it closes. */
    private void onMoneyChanged() {
        // A pendingRefresh above 0 defers the count; at 0 or below it runs now.
        if (controller.moneyHeadView.pendingRefresh <= 0) {
            controller.moneyHeadView.animateTo(player.getMoney());
        }
    }

    /** The plane coins the player holds. */
    private void refreshGold() {
        getChild("gold").setTitle(player.getGold().format());
    }

    // ---- slots ----

    private void refreshSlots() {
        for (PlaneSlotNode slot : parkSlots) {
            slot.refresh();
        }
    }

    /** After a purchase from the shop: every slot shows its plane at rest again. */
    public void stopAllPlanes() {
        for (PlaneSlotNode slot : parkSlots) {
            slot.hidePlane();
            slot.updateIconAlpha();
            slot.refresh();
        }
    }

    /** A drag started on the slot's plane: the recycle button stands out as a drop target. */
    public void onPlaneDragStart(PlaneSlotNode slot) {
        // Stopping first keeps an earlier grow or shrink from fighting this one: 0.15 s up to 1.15
        // times.
        recycleButton.stopTweens();
        recycleButton.addTween(TweenFactory.scaleTo(0.15f, 1.15f, EaseType.QuadOut));
    }

    /** A tap or drag on a slot that had no plane to drag. */
    public void onPlaneIdle(PlaneSlotNode slot) {
        slot.updateIconAlpha();
    }

    /**
     * The plane dragged from slot fromSlot was let go at e: on the recycle button it is sold; on a
     * slot with an equal plane the two merge; on another plane they swap; on an empty slot it moves.
     * Anything else sends it back.
     */
    public void onParkDrop(int fromSlot, TouchEvent e, FilledImage dragged) {
        // Shrinks back to 1 on every drop, whatever the result.
        recycleButton.stopTweens();
        recycleButton.addTween(TweenFactory.scaleTo(0.15f, 1f, EaseType.QuadOut));
        ParkPresenter park = player.parkPresenter;
        PlaneSlotNode from = parkSlots.get(fromSlot);

        // Checked before the slots, so a drop over the button sells even if a slot lies under it.
        if (recycleButton.hitTest(e.x, e.y)) {
            ParkPresenter.SellResult sold = park.sellPlane(fromSlot);
            if (sold.result.isOk()) {
                from.hidePlane();
                from.updateIconAlpha();
                from.refresh();
                effectLayer.showFloatingText("+" + sold.reward.format(), effectLayer.positionOf(recycleButton));
                player.dispatchEvent(PlayerEventType.OnPlaneRecycle);
                game.sdkHelper.tracker.reportRecycle(sold.planeId);
            } else {
                // A failed sale sends the plane home to its own slot.
                from.returnPlane(from);
            }
            return;
        }

        int toSlot = -1;
        // No break: if hit areas overlap, the last matching slot wins; the source slot is never a
        // target.
        for (int i = 0; i < parkSlots.size; i++) {
            if (i != fromSlot && parkSlots.get(i).hitTest(e.x, e.y)) {
                toSlot = i;
            }
        }
        if (toSlot == -1) {
            from.returnPlane(from);
            return;
        }
        PlaneSlotNode to = parkSlots.get(toSlot);

        // Tried in the order merge, swap, move, so two equal planes merge instead of swapping.
        ResultCode merge = park.checkMerge(fromSlot, toSlot);
        if (merge.isOk()) {
            // Read before mergePlane changes the data, so the send-out shows the plane that was
            // there; the slot redraws when it ends.
            int planeId = to.planeId;
            ParkPresenter.MergeResult merged = park.mergePlane(fromSlot, toSlot);
            from.hidePlane();
            from.updateIconAlpha();
            from.refresh();
            to.playSendOut(planeId, to::refresh);
            player.dispatchEvent(PlayerEventType.OnPlaneMerge);
            game.sdkHelper.tracker.reportSynthesis(merged.newPlaneId);
            // The free-upgrade offer goes to the merged plane's slot.
            if (player.adPresenter.canFreeUpgrade(merged.newPlaneId)) {
                obtain(FreeUpgradeDialog.class, toSlot);
            }
            return;
        }
        ResultCode swap = park.checkSwap(fromSlot, toSlot);
        if (swap.isOk()) {
            park.swapPlane(fromSlot, toSlot);
            from.refresh();
            to.refresh();
            from.updateIconAlpha();
            // Each slot animates the other's plane flying in, after both have redrawn from the
            // swapped data.
            to.receivePlane(from, null);
            from.receivePlane(to, null);
            return;
        }
        ResultCode move = park.checkMove(fromSlot, toSlot);
        if (move.isOk()) {
            park.movePlane(fromSlot, toSlot);
            from.updateIconAlpha();
            from.refresh();
            to.refresh();
            to.receivePlane(from, null);
            return;
        }
        // Only a top-level limit or a running guide gets a tip; other refusals just send the plane
        // back.
        if (merge == ResultCode.MaxConfigPlaneLimit) {
            showErrorTip(merge);
        } else if (swap == ResultCode.IsGuiding || move == ResultCode.IsGuiding) {
            showErrorTip(ResultCode.IsGuiding);
        }
        from.returnPlane(to);
    }

    /** Guide step 4001: the lowest plane is sold. */
    public void recycleLowestPlane() {
        int slot = player.parkPresenter.findLowestPark();
        // findLowestPark gives -1 when no slot qualifies; then nothing is sold.
        if (slot != -1) {
            player.parkPresenter.sellPlane(slot);
        }
    }

    /** After a free upgrade: the new plane flies from stagePos into its slot. */
    public void playUpgradeEffect(int slot, int newLevel, Vector2 stagePos) {
        PlaneSlotNode node = parkSlots.get(slot);
        // The start comes in stage coordinates and is turned into effectLayer space with the
        // inverse world transform, the same space positionOf gives for the end.
        Vector2 start = effectLayer.worldTransform().inverseTransformPoint(stagePos.x, stagePos.y, new Vector2());
        Vector2 end = effectLayer.positionOf(node.getChild("icon"));
        Actor plane = effectLayer.spawn(player.planePresenter.getIconUrl(newLevel));
        plane.setTouchable(false);
        plane.setSize(node.getIconWidth(), node.getIconHeight());
        plane.setPivot(0.5f, 0.5f, true);
        plane.setPosition(start.x, start.y);
        // One sequence on the flying copy: 0.5 s to the slot, then the slot redraws and bounces
        // with the merge clip, then the copy is removed; leftover time carries through, so all of
        // this happens in the frame the move ends.
        plane.addTween(TweenFactory.sequence(
                TweenFactory.moveTo(0.5f, end.x, end.y, EaseType.QuadOut),
                TweenFactory.run(() -> {
                    node.refresh();
                    node.playBounce();
                    effectLayer.showMovieClip(end, "merge", 1.5f);
                }),
                TweenFactory.removeAfter(0)));
    }

    // ---- buying ----

    private void buyPlane() {
        ParkPresenter.BuyResult bought = player.parkPresenter.buyRandomPlane();
        if (bought.result.isOk()) {
            return;
        }
        // Lacking gold while the ad is still available turns into the ad offer instead of a tip.
        if (bought.result == ResultCode.notEnoughGold && player.adPresenter.isLackGoldAdAvailable()) {
            // The SDK shows the lack-gold offer; its gold comes back as Video_LackGold.
            game.sdkHelper.lackGoldClick();
            return;
        }
        showErrorTip(bought.result);
        // No free slot: after the tip the guide points at recycling.
        if (bought.result == ResultCode.LackEmptyPark) {
            guideHelper.showRecycleGuide();
        }
    }

    // ---- lucky star ----

    private void checkLuckyStar() {
        // At most one star at a time; today's show count goes up as soon as it is placed.
        if (luckyStar == null && player.luckyStarPresenter.canShowLuckyStar()) {
            luckyStar = new LuckyStar();
            // On the scene itself: the star moves itself to the scene top when it enters.
            addChild(luckyStar);
            player.luckyStarPresenter.addDailyShow();
        }
    }

    /** The star was tapped or expired: the next one waits a whole interval. */
    public void onLuckyStarRemoved() {
        // Clearing the field lets a later second tick place a new star.
        luckyStar = null;
        player.luckyStarPresenter.resetInterval();
    }

    // ---- tips ----

    /** A short text in the middle of the screen that rises and fades; a new one replaces it. */
    public void showToast(String text) {
        // Only one toast shows: the old one is removed before the new one is made.
        if (toast != null) {
            toast.removeFromParent();
        }
        toast = new TextField("Normal_1", text);
        toast.setTouchable(false);
        toast.setPivot(0.5f, 0.5f, true);
        toast.setPosition(getWidth() * 0.5f, getHeight() * 0.62f);
        // Before the controller exists the scene itself holds the toast.
        Actor layer = controller != null ? controller.notifier : this;
        layer.addChild(toast);
        // Three tweens run side by side on the toast: after 1.2 s it moves by -60 on y and fades
        // over 0.5 s, and at 1.7 s (1.2 + 0.5) it is removed.
        toast.addTween(TweenFactory.sequence(TweenFactory.delay(1.2f),
                TweenFactory.moveBy(0.5f, 0, -60)));
        toast.addTween(TweenFactory.sequence(TweenFactory.delay(1.2f), TweenFactory.fadeTo(0.5f, 0)));
        toast.addTween(TweenFactory.removeAfter(1.7f));
    }

    public void showErrorTip(ResultCode code) {
        showToast(tipText(code));
    }

    private static String tipText(ResultCode code) {
        // Codes without their own text fall to the default message.
        switch (code) {
            case NoNetWork:
                return "网络连接失败";
            case InvalidTime:
                return "时间未同步，请检查网络";
            case notEnoughGold:
                return "飞机币不足";
            case notEnoughCoin:
                return "金币不足";
            case LackEmptyPark:
                return "没有空位置了";
            case MaxConfigPlaneLimit:
                return "已达最高等级";
            case IsGuiding:
                return "请先完成指引";
            case PlaneIdDiff:
                return "不是同类型飞机，不能合并";
            default:
                return "操作失败";
        }
    }
}
