/*
 * Keeps one target and two channels of start and end values; captureOrigin and interpolate do
 * nothing here, so subclasses decide what is read and written. setOffset and resetToOrigin are
 * built on them: the first needs the start values already captured, and the second replays
 * progress 0.
 */
package com.calrivio.tween;

import com.ui.Actor;

/**
 * What a tween does to its target: capture the start values, lerp from them to the end values,
 * and go back to them. The default works on two channels (from/to X and Y; one-value tweens use
 * X); subclasses read and write the target in captureOrigin and interpolate.
 */
public abstract class BaseTween
{
    public Actor target;

    protected float fromX, fromY;
    protected float toX, toY;

    /** Reads the start values from the target; runs when the tween begins, after its delay. */
    public void captureOrigin() {}

    /** Makes the end values relative: end = start + offset. */
    public BaseTween setOffset(float offsetX, float offsetY)
    {
        toX = fromX + offsetX;
        toY = fromY + offsetY;
        return this;
    }

    /** Puts the target back to the captured start values (before a repeat). */
    public void resetToOrigin()
    {
        interpolate(0);
    }

    /** Applies the eased progress (0 = start values, 1 = end values) to the target. */
    protected void interpolate(float percent) {}
}
