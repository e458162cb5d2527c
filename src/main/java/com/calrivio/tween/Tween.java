/*
 * Runs a tween from a frame clock: advance adds dt to elapsed, waits out the delay once, captures
 * the start values, then feeds time into runFor run after run until the repeat count is used up.
 * Time left over when the delay or a run ends is carried into the next step, so a large dt is not
 * lost.
 */
package com.calrivio.tween;

import com.ui.Actor;

/**
 * Timing of a tween: it waits delay once, then runs 1 + repeat times (repeat -1 = forever), each
 * run waiting interval and then easing over duration. start(actor) binds the target and rewinds,
 * so one tween object can be added again; the start values are captured when it begins.
 */
public class Tween extends BaseTween
{
    float duration;
    float delay;
    float interval;
    EaseType ease = EaseType.Linear;
    int repeat;
    /** Time since start() at which the tween began; non-zero only while it runs. */
    public float startTime;

    float elapsed;
    /**
     * Time spent in the current run, interval included.
     */
    float runTime;
    int runs;
    boolean begun;
    boolean relative;
    float offsetX, offsetY;

    public Tween start(Actor target)
    {
        this.target = target;
        elapsed = 0;
        runTime = 0;
        runs = 0;
        begun = false;
        startTime = 0;
        return this;
    }

    /** Advances by dt; true once the last run has ended. */
    public boolean update(float dt)
    {
        return advance(dt) >= 0;
    }

    /** Advances by dt; returns the time left over once the tween has ended, or -1 while it runs. */
    float advance(float dt)
    {
        elapsed += dt;
        if (!begun)
        {
            if (elapsed < delay)
                return -1;
            // Only the part of dt past the delay goes into the first run: delay 1 and a first dt
            // of 1.5 start the run with 0.5.
            dt = elapsed - delay;
            begun = true;
            startTime = elapsed;
            beginRun(true);
        }
        while (true)
        {
            float left = runFor(dt);
            if (left < 0)
                return -1;
            runs++;
            // repeat 0 ends after one run, repeat 2 after three; any negative value never ends.
            if (repeat >= 0 && runs > repeat)
            {
                startTime = 0;
                return left;
            }
            runTime = 0;
            beginRun(false);
            // A run that took no time repeats once per frame, not endlessly within one.
            if (left >= dt)
                return -1;
            dt = left;
        }
    }

    void beginRun(boolean first)
    {
        // Later runs only put the target back to the start values captured in the first run, so
        // the offset is applied once.
        if (!first)
        {
            resetToOrigin();
            return;
        }
        captureOrigin();
        if (relative)
            setOffset(offsetX, offsetY);
    }

    /** Advances the current run; returns the time left over once it has ended, or -1. */
    float runFor(float dt)
    {
        runTime += dt;
        float t = runTime - interval;
        if (t < 0)
            return -1;
        // With duration 0 this is skipped, so the run ends in the same call with all of its time
        // left over.
        if (t < duration)
        {
            interpolate(ease.apply(t / duration));
            return -1;
        }
        // The end values are written at progress 1 rather than through the ease, and the surplus
        // time is returned.
        interpolate(1);
        return t - duration;
    }

    Tween offset(float x, float y)
    {
        // Only stored here: beginRun turns it into end values once the start values have been
        // captured.
        relative = true;
        offsetX = x;
        offsetY = y;
        return this;
    }

    public Tween repeat(int times)
    {
        repeat = times;
        return this;
    }

    public Tween setDelay(float delay)
    {
        this.delay = delay;
        return this;
    }

    public Tween setDuration(float duration)
    {
        this.duration = duration;
        return this;
    }

    public Tween setInterval(float interval)
    {
        this.interval = interval;
        return this;
    }

    /** New end value; a running tween heads there from its start value. */
    public Tween setTarget(float x)
    {
        toX = x;
        return this;
    }

    public Tween setTarget(float x, float y)
    {
        toX = x;
        toY = y;
        return this;
    }
}
