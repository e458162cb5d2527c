/*
 * Sets an actor's x, y, enabled and touchable state from a table indexed by controller page. The
 * constructor gives every page a slot, points unlisted pages at one shared default and builds
 * optional tweens. apply then jumps or tweens to the chosen page's values and records that page in
 * lastIndex.
 */
package com.ui;

import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

/**
 * Per-page position, enabled and touchable state. Unlisted pages share one default object, taken
 * from the data or snapshotted from the owner at construction.
 */
class LookGearController extends GearController {

    Tween xTween;
    Tween yTween;
    int lastIndex = -1;
    /**
     * Field initializers run after super(data), so pageCount is read as the superclass constructor
     * left it.
     */
    GearData.LookGearValue[] positions = new GearData.LookGearValue[pageCount];

    LookGearController(GearData data, Actor owner) {
        super(data);
        GearData.LookGearValue defaultValue = data.defaultValue != null
                ? (GearData.LookGearValue) data.defaultValue
                : null;
        if (defaultValue == null) {
            defaultValue = new GearData.LookGearValue();
            defaultValue.enabled = owner.enabled;
            defaultValue.x = owner.x;
            defaultValue.y = owner.getY();
            defaultValue.touchable = owner.isTouchable();
        }
        for (int i = 0; i < positions.length; i++) {
            // Every unlisted page holds the same default object, so a change to it shows on all of
            // those pages.
            positions[i] = defaultValue;
        }

        if (data.values != null) {
            for (int i = 0; i < data.pageIds.length; i++) {
                int pageIndex = data.pageIds[i];
                // Page ids of -1 or past the end of the array are skipped, and values is read at
                // the same position i as pageIds.
                if (pageIndex < positions.length && pageIndex != -1) {
                    GearData.LookGearValue value = (GearData.LookGearValue) data.values[i];
                    positions[pageIndex] = value;
                }
            }
        }

        GearData.TweenConfig tweenConfig = data.tween;
        if (tweenConfig != null) {
            // Tweens are built once and retargeted on every apply.
            xTween = TweenFactory.moveX(tweenConfig.easeDuration, 0, tweenConfig.easeType).setDelay(tweenConfig.easeDelay);
            yTween = TweenFactory.moveY(tweenConfig.easeDuration, 0, tweenConfig.easeType).setDelay(tweenConfig.easeDelay);
        }
    }

    @Override
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {
        // oldIndex holds the page from the previous apply, or -1 before the first; pageIndex must
        // lie within positions.
        int oldIndex = lastIndex;
        lastIndex = pageIndex;
        GearData.LookGearValue value = positions[pageIndex];
        if (value != null) {
            actor.setTouchable(value.touchable);
            actor.setEnabled(value.enabled);

            // The first apply (lastIndex == -1) always jumps straight to the value. Later ones
            // tween only when a tween exists and shouldTween is set.
            if (xTween != null && oldIndex != -1 && shouldTween) {
                xTween.setTarget(value.x);
                actor.addTween(xTween);
            } else {
                actor.setX(value.x);
            }

            if (yTween != null && oldIndex != -1 && shouldTween) {
                yTween.setTarget(value.y);
                actor.addTween(yTween);
            } else {
                actor.setY(value.y);
                // refresh runs only when y is set directly, not when it is tweened.
                actor.refresh();
            }
        }
    }
}
