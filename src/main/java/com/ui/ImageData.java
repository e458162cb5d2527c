/*
 * Reads an image record after seek(recordStart, 5): an optional tint, a flip, and a fill method
 * whose origin, direction and amount follow only when the fill is not None.
 */
package com.ui;

 class ImageData implements PackageRecord
{
    ObjectType type;
    int color;

    FlipType flip;
    FillMethod fillMethod;
    byte fillOrigin;
    boolean fillClockwise;
    float fillAmount;
    boolean hasColor;

    @Override
    public void read(Reader buffer, int recordStart)
    {
        type = ObjectType.Image;
        buffer.seek(recordStart, 5);

        hasColor = buffer.readBoolean();
        if (hasColor)
            color = buffer.readInt() >>> 8; // stored as RRGGBBAA; the tint is RRGGBB
        // Flip and fill bytes index the enums by position, so a byte past their size throws.
        flip = FlipType.values()[buffer.readByte()];
        byte fm =  buffer.readByte();
        fillMethod = FillMethod.values()[fm];
        if (fillMethod != FillMethod.None)
        {
            fillOrigin = buffer.readByte();
            fillClockwise = buffer.readBoolean();
            fillAmount = buffer.readFloat();
        }
    }
}
