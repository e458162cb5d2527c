/*
 * add and remove work on Entry handles rather than bare listeners; each iteration copies the entry
 * array, and the removed flag that remove sets is what lets an iteration already running skip
 * entries taken out after its copy.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;

import java.util.Iterator;
import java.util.NoSuchElementException;

/**
 * Listeners in the order they were added. {@link #add} returns a handle that {@link #remove}
 * takes back. Iterating walks a snapshot taken when the iteration starts, so listeners may be
 * added or removed while it runs; one removed meanwhile is skipped, one added is called from the
 * next iteration on.
 */
public class ListenerList<T> implements Iterable<T>
{
    public static class Entry<T>
    {
        public final T listener;
        boolean removed;

        Entry(T listener)
        {
            this.listener = listener;
        }
    }

    private final Array<Entry<T>> entries = new Array<Entry<T>>();

    public Entry<T> add(T listener)
    {
        // Each add makes a new entry, so adding one listener twice calls it twice per iteration.
        Entry<T> entry = new Entry<T>(listener);
        entries.add(entry);
        return entry;
    }

    public void remove(Entry<T> entry)
    {
        // The handle is matched by identity; a null handle, or a second remove of the same handle,
        // finds nothing and changes nothing.
        if (entry != null && entries.removeValue(entry, true))
            entry.removed = true;
    }

    @Override
    public Iterator<T> iterator()
    {
        final Object[] snapshot = new Object[entries.size];
        System.arraycopy(entries.items, 0, snapshot, 0, entries.size);
        return new Iterator<T>()
        {
            int index;

            int skipRemoved(int i)
            {
                while (i < snapshot.length && ((Entry<?>) snapshot[i]).removed)
                    i++;
                return i;
            }

            @Override
            public boolean hasNext()
            {
                // The index is moved past entries flagged since the snapshot, which is why next
                // calls hasNext before it reads.
                index = skipRemoved(index);
                return index < snapshot.length;
            }

            @Override
            @SuppressWarnings("unchecked")
            public T next()
            {
                if (!hasNext())
                    throw new NoSuchElementException();
                return ((Entry<T>) snapshot[index++]).listener;
            }
        };
    }
}
