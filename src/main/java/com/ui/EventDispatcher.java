/*
 * Keeps two event arrays and swaps them in pump(), so events fired during delivery land in the
 * idle array. Registrations live in one list. Each event is delivered against a snapshot of that
 * list, and each entry is rechecked by identity before its call. The Handler decides how a
 * listener is invoked.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

/**
 * Queued events delivered by type to registered listeners. {@link #fire(int, Object...)} only
 * queues; {@link #pump()} hands each queued event, in firing order, to the handler once per
 * listener of its type. Registrations are kept per owner so an owner can drop all of its own.
 */
public class EventDispatcher
{
    /** Turns one event into a call on one listener. */
    public interface Handler
    {
        void dispatch(int type, Object listener, Object[] args);
    }

    /** Type of a listener that hears every event type. */
    private static final int ANY = -1;

    static class Registration
    {
        Object owner;
        int type;
        Object listener;
    }

    static class Event
    {
        int type;
        Object[] args;
    }

    private final Handler handler;
    private final Array<Registration> registrations = new Array<Registration>(Registration.class);
    private Array<Event> queue = new Array<Event>(Event.class);
    private Array<Event> delivering = new Array<Event>(Event.class);

    public EventDispatcher(Handler handler)
    {
        this.handler = handler;
    }

    /** Registers {@code listener} as its own owner, for every event type. */
    public void add(Object listener)
    {
        add(listener, ANY, listener);
    }

    /** Registers {@code listener} for events of {@code type}, owned by {@code owner}. */
    public void add(Object owner, int type, Object listener)
    {
        Registration r = new Registration();
        r.owner = owner;
        r.type = type;
        r.listener = listener;
        // Duplicates are kept, so the same listener added twice is called twice per event.
        registrations.add(r);
    }

    /** Drops every registration of {@code owner}. */
    public void remove(Object owner)
    {
        // Walks backward so removeIndex() doesn't shift entries still to visit; owners are
        // compared by identity.
        for (int i = registrations.size - 1; i >= 0; i--)
        {
            if (registrations.items[i].owner == owner)
                registrations.removeIndex(i);
        }
    }

    /** Queues an event until the next {@link #pump()}. */
    public void fire(int type, Object... args)
    {
        Event e = new Event();
        e.type = type;
        e.args = args;
        queue.add(e);
    }

    /**
     * Delivers the events queued so far. Events fired while delivering wait for the next pump;
     * listeners added or removed while delivering take effect from the next event.
     */
    public void pump()
    {
        if (queue.size == 0)
            return;
        Array<Event> events = queue;
        // After the swap, fire() during delivery writes to the other, empty array instead of the
        // one being read.
        queue = delivering;
        delivering = events;
        for (int i = 0; i < events.size; i++)
        {
            Event e = events.items[i];
            Registration[] current = registrations.toArray();
            for (Registration r : current)
            {
                // contains(r, true) checks identity, so a registration removed by an earlier
                // listener for this event is skipped, and one added since the snapshot is not
                // called for it.
                if ((r.type == e.type || r.type == ANY) && registrations.contains(r, true))
                    handler.dispatch(e.type, r.listener, e.args);
            }
        }
        // Cleared after delivery so the next swap can reuse the array.
        events.clear();
    }
}
