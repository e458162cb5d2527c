/*
 * Drives tweens frame by frame on plain actors. The first test checks that a sequence runs its
 * steps in order. The second checks that a repeating tween waits its interval before each run,
 * including an interval changed while it waits.
 */
package com.calrivio.tween;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import com.badlogic.gdx.utils.Array;
import com.ui.Actor;
import org.junit.jupiter.api.Test;

class TweenTest
{
    static void frames(Actor actor, float seconds)
    {
        // Steps of 1/60 s until the accumulated time reaches seconds, so 0.05 s is about three
        // frames.
        for (float t = 0; t < seconds; t += 1 / 60f)
            actor.act(1 / 60f);
    }

    @Test
    void sequenceRunsStepsInOrderAndEndsAtTarget()
    {
        Actor parent = new Actor();
        Actor child = new Actor();
        parent.addChild(child);
        Array<String> log = new Array<>();
        child.addTween(TweenFactory.sequence(
                TweenFactory.delay(0.1f),
                TweenFactory.run(() -> log.add("run x=" + child.getX())),
                TweenFactory.moveTo(0.2f, 100, 50, EaseType.QuadOut),
                TweenFactory.call(t -> log.add("call x=" + child.getX())),
                TweenFactory.removeAfter(0.1f)));

        frames(parent, 0.05f);
        assertEquals(0, log.size);
        // At about 0.35 s the delay (0.1) and the move (0.2) are over. removeAfter(0.1) runs until
        // 0.4, so the child is still attached; the extra 0.15 s goes past that point.
        frames(parent, 0.3f);
        assertEquals("[run x=0.0, call x=100.0]", log.toString());
        assertEquals(50, child.getY(), 1e-4f);
        assertEquals(parent, child.parent);
        frames(parent, 0.15f);
        assertNull(child.parent);
    }

    @Test
    void repeatWaitsIntervalBeforeEveryRun()
    {
        Actor actor = new Actor();
        Array<Float> times = new Array<>();
        float[] clock = {0};
        Tween tween = actor.addTween(TweenFactory.run(() -> times.add(clock[0]))).setInterval(0.3f).repeat(-1);
        for (int i = 0; i < 55; i++)
        {
            clock[0] += 0.01f;
            // The interval is shortened right after the first run, so every later wait is 0.1.
            // That gives runs at 0.3, 0.4 and 0.5 within the 0.55 s simulated; the next would come
            // at 0.6.
            if (times.size == 1)
                tween.setInterval(0.1f);
            actor.act(0.01f);
        }
        assertEquals(3, times.size);
        assertEquals(0.3f, times.get(0), 0.015f);
        assertEquals(0.4f, times.get(1), 0.015f);
        assertEquals(0.5f, times.get(2), 0.015f);
    }
}
