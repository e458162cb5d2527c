/*
 * Builds Tween subclasses for actor properties plus two combinators. Most go through property,
 * which wraps a Getter and Setter pair in an anonymous Tween that reads the start values when it
 * begins and lerps toward end values set by setTarget or offset. Callback runs code whenever a run
 * ends; Sequence drives its steps one at a time through their advance, binding each to the
 * sequence's target just before it starts.
 */
package com.calrivio.tween;

import com.ui.Actor;

import java.util.function.Consumer;

/** Builds tweens; the duration comes first everywhere. */
public class TweenFactory
{
    /**
     * Writes the package-private timing fields directly, so the returned tween can still be
     * chained with the public setters.
     */
    static Tween make(Tween t, float duration, EaseType ease)
    {
        t.duration = duration;
        t.ease = ease;
        return t;
    }

    public static Tween moveTo(float duration, float x, float y)
    {
        return moveTo(duration, x, y, EaseType.Linear);
    }

    /** Reads a pair of the target's values. */
    interface Getter
    {
        float get(Actor target, boolean second);
    }

    /** Writes a pair of the target's values. */
    interface Setter
    {
        void set(Actor target, float first, float second);
    }

    /** A tween that eases the pair get reads from its start values to its end values through set. */
    static Tween property(float duration, EaseType ease, Getter get, Setter set)
    {
        return make(new Tween()
        {
            @Override
            public void captureOrigin()
            {
                fromX = get.get(target, false);
                fromY = get.get(target, true);
            }

            @Override
            protected void interpolate(float p)
            {
                // Plain linear blend per channel: from 10 to 50 at p 0.25 gives 10 + 40 * 0.25 =
                // 20.
                set.set(target, fromX + (toX - fromX) * p, fromY + (toY - fromY) * p);
            }
        }, duration, ease);
    }

    public static Tween moveTo(float duration, float x, float y, EaseType ease)
    {
        return property(duration, ease, (t, second) -> second ? t.getY() : t.getX(), Actor::setPosition).setTarget(x, y);
    }

    public static Tween moveBy(float duration, float dx, float dy)
    {
        return make(new PositionTween(), duration, EaseType.Linear).offset(dx, dy);
    }

    public static Tween moveX(float duration, float x, EaseType ease)
    {
        // Only the X channel is used; the getter ignores second and the setter drops its second
        // value.
        return property(duration, ease, (t, second) -> t.getX(), (t, v, unused) -> t.setX(v)).setTarget(x);
    }

    public static Tween moveY(float duration, float y, EaseType ease)
    {
        return property(duration, ease, (t, second) -> t.getY(), (t, v, unused) -> t.setY(v)).setTarget(y);
    }

    public static Tween scaleXYTo(float duration, float scaleX, float scaleY, EaseType ease)
    {
        return property(duration, ease, (t, second) -> second ? t.getScaleY() : t.getScaleX(), Actor::setScale)
                .setTarget(scaleX, scaleY);
    }

    public static Tween scaleTo(float duration, float scale, EaseType ease)
    {
        return scaleXYTo(duration, scale, scale, ease);
    }

    public static Tween scaleBy(float duration, float delta)
    {
        // The 0, 0 targets are replaced when it begins: scale 1 and delta 0.5 end at 1.5 on both
        // axes.
        return scaleXYTo(duration, 0, 0, EaseType.Linear).offset(delta, delta);
    }

    public static Tween sizeTo(float duration, float width, float height, EaseType ease)
    {
        return property(duration, ease, (t, second) -> second ? t.getHeight() : t.getWidth(), Actor::setSize)
                .setTarget(width, height);
    }

    public static Tween fadeTo(float duration, float alpha)
    {
        return property(duration, EaseType.Linear, (t, second) -> t.getAlpha(), (t, v, unused) -> t.setAlpha(v))
                .setTarget(alpha);
    }

    public static Tween rotateBy(float duration, float degrees)
    {
        return property(duration, EaseType.Linear, (t, second) -> t.getRotation(), (t, v, unused) -> t.setRotation(v))
                .offset(degrees, 0);
    }

    /** Animates the target's value (ProgressBar). */
    public static Tween valueTo(float duration, float value, EaseType ease)
    {
        return property(duration, ease, (t, second) -> t.getValue(), (t, v, unused) -> t.setValue(v)).setTarget(value);
    }

    /**
     * Beats the scale: over duration the target swells `count` times by `percent` of its scale
     * and back, ending at the scale it had.
     */
    public static Tween pulse(float duration, float percent, float count)
    {
        return make(new Tween()
        {
            @Override
            public void captureOrigin()
            {
                fromX = target.getScaleX();
                fromY = target.getScaleY();
            }

            @Override
            protected void interpolate(float p)
            {
                // The |sin| term is 0 at p 0 and, for a whole count, at p 1, so the scale starts
                // and ends at fromX, fromY; percent 20 and count 2 give f = 1.2 at p 0.25 and
                // 0.75.
                float f = 1 + percent / 100f * Math.abs((float) Math.sin(Math.PI * count * p));
                target.setScale(fromX * f, fromY * f);
            }
        }, duration, EaseType.Linear);
    }

    /** A step that does nothing for duration seconds. */
    public static Tween delay(float duration)
    {
        return make(new Tween(), duration, EaseType.Linear);
    }

    /** Calls back at the end of every run. */
    static class Callback extends Tween
    {
        final Runnable runnable;
        final Consumer<Tween> consumer;

        Callback(float duration, Runnable runnable, Consumer<Tween> consumer)
        {
            this.duration = duration;
            this.runnable = runnable;
            this.consumer = consumer;
        }

        @Override
        float runFor(float dt)
        {
            // A non-negative return means this run has just ended, so the callback fires once per
            // run, repeats included.
            float left = super.runFor(dt);
            if (left >= 0)
            {
                if (runnable != null)
                    runnable.run();
                else
                    consumer.accept(this);
            }
            return left;
        }
    }

    public static Tween run(Runnable callback)
    {
        return new Callback(0, callback, null);
    }

    public static Tween call(Consumer<Tween> callback)
    {
        return new Callback(0, null, callback);
    }

    /** Calls back after duration seconds (and every duration seconds when repeated). */
    public static Tween delayCall(float duration, Runnable callback)
    {
        return new Callback(duration, callback, null);
    }

    public static Tween delayCall(float duration, Consumer<Tween> callback)
    {
        return new Callback(duration, null, callback);
    }

    /** Removes the target from its parent after duration seconds. */
    public static Tween removeAfter(float duration)
    {
        // Reads target when it fires, so it removes whatever actor the tween was started on.
        return new Callback(duration, null, t -> t.target.removeFromParent());
    }

    /** Runs the steps one after another on the sequence's target. */
    static class Sequence extends Tween
    {
        final Tween[] steps;
        int index;

        Sequence(Tween[] steps)
        {
            this.steps = steps;
        }

        @Override
        void beginRun(boolean first)
        {
            // Every run, repeats included, starts again from the first step; no origin is captured
            // for the sequence itself. Needs at least one step, since steps[0] is read directly.
            index = 0;
            steps[0].start(target);
        }

        /**
         * Ignores the sequence's own interval, duration and ease: a run lasts exactly as long as
         * its steps.
         */
        @Override
        float runFor(float dt)
        {
            while (index < steps.length)
            {
                // Time left by a finished step flows into the next one, so zero-length steps such
                // as run() finish in the same frame as the step before them.
                float left = steps[index].advance(dt);
                if (left < 0)
                    return -1;
                dt = left;
                if (++index < steps.length)
                    steps[index].start(target);
            }
            // Whatever time remains after the last step is the run's surplus, handed back to
            // advance.
            return dt;
        }
    }

    public static Tween sequence(Tween... steps)
    {
        return new Sequence(steps);
    }
}
