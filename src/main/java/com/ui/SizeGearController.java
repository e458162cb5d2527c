/*
 * Switches an actor's width, height and scale by controller page. The constructor builds a sizes
 * table with one slot per page. Every slot starts as the record's default value, or, when there is
 * none, a snapshot of the owner's current size and scale. Listed pages then overwrite their own
 * slots. apply looks up the page's entry and either sets size and scale directly or retargets and
 * queues the two shared tweens; lastIndex makes the first call immediate.
 */
package com.ui;

import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

class SizeGearController extends GearController {

    Tween sizeTween;
    Tween scaleTween;
    int lastIndex = -1;
    /**
     * pageCount is already set here, because field initializers run after the superclass
     * constructor returns.
     */
    GearData.SizeGearValue[] sizes = new GearData.SizeGearValue[pageCount];

    SizeGearController(GearData data, Actor owner) {
        super(data);

        GearData.SizeGearValue defaultValue = data.defaultValue != null
                ? (GearData.SizeGearValue) data.defaultValue
                : null;
        // The snapshot is a single object shared by all default slots. It is taken at attach time,
        // so later changes to the owner's size do not reach it.
        if (defaultValue == null) {
            defaultValue = new GearData.SizeGearValue();
            defaultValue.scaleX = owner.getScaleX();
            defaultValue.scaleY = owner.getScaleY();
            defaultValue.width = owner.getWidth();
            defaultValue.height = owner.getHeight();
        }
        for (int i = 0; i < sizes.length; i++) {
            sizes[i] = defaultValue;
        }

        if (data.values != null) {
            for (int i = 0; i < data.pageIds.length; i++) {
                int pageIndex = data.pageIds[i];
                // Ids at or beyond pageCount, and the -1 placeholder for missing ids, are skipped
                // and keep the default. Example: with pageCount 3 and pageIds {2, -1, 5}, only
                // sizes[2] is filled.
                if (pageIndex < sizes.length && pageIndex != -1) {
                    GearData.SizeGearValue value = (GearData.SizeGearValue) data.values[i];
                    sizes[pageIndex] = value;
                }
            }
        }

        GearData.TweenConfig tweenConfig = data.tween;
        if (tweenConfig != null) {
            // Both tweens are built once with zero targets and reused. apply sets their targets
            // before each queue.
            sizeTween = TweenFactory.sizeTo(tweenConfig.easeDuration, 0, 0, tweenConfig.easeType).setDelay(tweenConfig.easeDelay);
            scaleTween = TweenFactory.scaleXYTo(tweenConfig.easeDuration, 0, 0, tweenConfig.easeType).setDelay(tweenConfig.easeDelay);
        }
    }


    @Override
    void apply(Actor actor, Actor parent, int pageIndex, boolean shouldTween) {
        int oldIndex = lastIndex;
        lastIndex = pageIndex;
        // pageIndex must lie in 0..pageCount-1.
        GearData.SizeGearValue value = sizes[pageIndex];
        if (value != null) {
            // sizeTween carries width and height. scaleTween below carries scaleX and scaleY.
            // The first apply always sets directly.
            if (sizeTween != null && oldIndex != -1 && shouldTween) {
                sizeTween.setTarget(value.width, value.height);
                actor.addTween(sizeTween);
            } else {
                actor.setSize(value.width, value.height);
            }

            if (scaleTween != null && oldIndex != -1 && shouldTween) {
                scaleTween.setTarget(value.scaleX, value.scaleY);
                actor.addTween(scaleTween);
            } else {
                actor.setScale(value.scaleX, value.scaleY);
            }
        }
    }
}
