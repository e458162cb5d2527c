/*
 * Keeps a list of pending tasks and a map from name to task. schedule adds to both, remove clears
 * both and flags the task, and update advances each task's clock by the frame delta and runs those
 * whose interval has passed. Iteration uses a snapshot, so callbacks can add or remove tasks
 * mid-pass.
 */
package com.ui;

import com.badlogic.gdx.utils.ObjectMap;
import com.badlogic.gdx.utils.SnapshotArray;

/**
 * Timed callbacks advanced by {@link #update(float)}. A task may carry a name: scheduling a name
 * again replaces the earlier task, and the name can be cancelled, re-timed or tested. Callbacks may
 * schedule and cancel tasks, their own included.
 */
public class Scheduler
{
    static class Task
    {
        String name;
        Runnable action;
        float interval;
        float elapsed;
        /** Runs left; -1 repeats forever. */
        int repeat;
        /**
         * Set on removal, so an update pass still holding the task in its snapshot skips it.
         */
        boolean removed;
    }

    private final SnapshotArray<Task> tasks = new SnapshotArray<Task>(Task.class);
    private final ObjectMap<String, Task> named = new ObjectMap<String, Task>();

    /** Runs {@code action} once after {@code delay} seconds. */
    public void schedule(float delay, Runnable action)
    {
        schedule(delay, action, null, 1);
    }

    /**
     * Runs {@code action} once after {@code delay} seconds under {@code name}. A null action only
     * keeps the name scheduled until the delay has passed.
     */
    public void schedule(float delay, Runnable action, String name)
    {
        schedule(delay, action, name, 1);
    }

    /**
     * Runs {@code action} every {@code interval} seconds, {@code repeat} times (-1: until
     * cancelled). The first run is one interval from now. {@code name} may be null.
     */
    public void schedule(float interval, Runnable action, String name, int repeat)
    {
        // Cancelling first keeps at most one task per name.
        if (name != null)
            cancel(name);
        Task task = new Task();
        task.name = name;
        task.action = action;
        task.interval = interval;
        task.repeat = repeat;
        tasks.add(task);
        if (name != null)
            named.put(name, task);
    }

    /** Changes the interval of the named task; the time already waited counts towards it. */
    public void setInterval(String name, float interval)
    {
        Task task = named.get(name);
        if (task != null)
            task.interval = interval;
    }

    public void cancel(String name)
    {
        Task task = named.get(name);
        if (task != null)
            remove(task);
    }

    public boolean isScheduled(String name)
    {
        return named.containsKey(name);
    }

    public void update(float delta)
    {
        Task[] items = tasks.begin();
        // n is fixed at the start, so tasks scheduled by callbacks wait for the next update.
        for (int i = 0, n = tasks.size; i < n; i++)
        {
            Task task = items[i];
            // Removed by an earlier callback in this same update.
            if (task.removed)
                continue;
            task.elapsed += delta;
            if (task.elapsed < task.interval)
                continue;
            // Subtracting keeps the overshoot: interval 1, elapsed 0.9 and delta 0.3 run once and
            // leave 0.2. At most one run happens per update, however large delta is.
            task.elapsed -= task.interval;
            // Removing before the run lets the final callback reschedule its own name; a repeat of
            // 0 or less, other than -1, still runs once.
            if (task.repeat != -1 && --task.repeat <= 0)
                remove(task);
            if (task.action != null)
                task.action.run();
        }
        tasks.end();
    }

    private void remove(Task task)
    {
        task.removed = true;
        tasks.removeValue(task, true);
        // The name is dropped only if it still points at this task and not at a newer one with the
        // same name.
        if (task.name != null && named.get(task.name) == task)
            named.remove(task.name);
    }
}
