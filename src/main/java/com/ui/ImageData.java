package com.ui;

 class ImageData implements PackageRecord
{
    ObjectType type;
    int textureId;

    FlipType flip;
    FillMethod fillMethod;
    byte fillOrigin;
    boolean fillClockwise;
    float fillAmount;
    boolean hasTextureId;

    @Override
    public void read(Reader buffer, int recordLen)
    {
        type = ObjectType.Image;
        buffer.seek(recordLen, 5);

        hasTextureId = buffer.readBoolean();
        if (hasTextureId)
            textureId = buffer.readInt() >>> 8; // stored as RRGGBBAA; the tint is RRGGBB
        // Flip and fill method are read as enum ordinals, so a byte outside the enum's range
        // throws.
        flip = FlipType.values()[buffer.readByte()];
        byte fm =  buffer.readByte();
        fillMethod = FillMethod.values()[fm];
        // Fill origin, direction and amount are stored only when a fill method is set.
        if (fillMethod != FillMethod.None)
        {
            fillOrigin = buffer.readByte();
            fillClockwise = buffer.readBoolean();
            fillAmount = buffer.readFloat();
        }
    }
}
