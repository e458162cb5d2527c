/*
 * Blends an actor's color over a timeline by unpacking packed 0xRRGGBB ints into three short
 * channels and interpolating them linearly with t. setStartEnd must be called before any apply
 * method, since the start and end buffers begin all zero. Once an end override is set, the class
 * no longer blends: applyStart writes nothing, applyAt writes only at t equal to 1, and applyEnd
 * writes the override.
 */
package com.ui;

/**
 * Blends each RGB channel from the start color to the end color. If setEndOverride was called, that
 * fixed color is used instead.
 */
class ColorTimeline extends TimelineBase
{
    /**
     * Channel order is red, green, blue, each from 0 to 255, filled by unpackRgb.
     */
    short endColor[] = new short[3];
    short startColor[] = new short[3];
    /**
     * Stays null until setEndOverride is called. Once set, applyAt writes this color only when t is
     * 1.
     */
    short[] endOverride = null;
    /**
     * Scratch buffer that applyAt reuses on each call, so it allocates nothing per frame.
     */
    short tempColor[] = new short[3];

    @Override
    void setStartEnd(Object start, Object end)
    {
        unpackRgb(startColor, ((ColorValue) start).rgb);
        unpackRgb(endColor, ((ColorValue) end).rgb);
    }

    @Override
    void setEndOverride(Object end)
    {
        if (endOverride == null)
        {
            endOverride = new short[3];
        }

        unpackRgb(endOverride, ((ColorValue) end).rgb);
    }

    /**
     * Example: 0x336699 gives 51, 102 and 153; bits above the low 24 are dropped by the masks.
     */
    void unpackRgb(short[] rgb, int color)
    {
        rgb[0] = (short)((0xFF0000 & color) >> 16) ;
        rgb[1] = (short)((0xFF00 & color) >> 8);
        rgb[2] = (short)((0xFF & color));
    }

    @Override
    void applyStart(Actor actor)
    {
        // With an override set, the start color is never written.
        if (endOverride == null)
        {
            actor.setColor(Utils.toRgb(startColor));
        }
    }

    @Override
    void applyEnd(Actor actor)
    {
        if (endOverride != null)
        {
            writeRgb(actor, endOverride);
        }
        else
        {
            actor.setColor(Utils.toRgb(endColor));
        }
    }

    void writeRgb(Actor actor, short color[])
    {
        // Packs the channels back into 0xRRGGBB, the reverse of unpackRgb.
        int f = ((color[0]) << 16) | (color[1] << 8);
        actor.setColor(color[2] | f);
    }

    @Override
    void applyAt(Actor actor, float t)
    {
        if (endOverride == null)
        {
            // Example: start 0, end 200, t 0.25 gives 50; the cast truncates toward zero, so
            // fractional channels round down.
            tempColor[0] = (short)(startColor[0] + (endColor[0] - startColor[0]) * t);
            tempColor[1] = (short)(startColor[1] + (endColor[1] - startColor[1]) * t);
            tempColor[2] = (short)(startColor[2] + (endColor[2] - startColor[2]) * t);
            writeRgb(actor, tempColor);
        }
        else if (t == 1)
        {
            writeRgb(actor, endOverride);
        }
    }
}
