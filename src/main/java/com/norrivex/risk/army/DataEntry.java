/*
 * Holds one saved record: its storage key, Java type and current value, plus the dirty flag and
 * timer that DataManager.update uses to delay writes.
 */
package com.norrivex.risk.army;

import com.badlogic.gdx.utils.JsonValue;

public class DataEntry
{

    public String key;
    public Object value;
    public Class type;
    public JsonValue json;
    public boolean dirty = false;
    public float saveInterval = 10;
    public float elapsed = 0;

    public <T> T getValue()
    {
        return (T) value;
    }

    public void markDirty()
    {
        dirty = true;
    }

    /**
     * With save true the timer is set full, so the next update that reaches this entry writes it.
     */
    public void markDirtyNow(boolean save)
    {
        dirty = true;
        if (save)
        {
            elapsed = saveInterval;
        }
    }


}
