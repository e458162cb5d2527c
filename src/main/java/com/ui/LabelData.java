package com.ui;

 /**
  * Fields are read in stream order; size is present only when hasSize is set, and align is a
  * signed short.
  */
 class LabelData implements Readable
{
    ObjectType type;
    String text;
    String font;
    boolean hasSize;
    int size;
    int align;

    @Override
    public void read(Reader buffer, int recordLen)
    {
        type = ObjectType.Label;
        text = buffer.readString();
        font = buffer.readString();
        hasSize = buffer.readBoolean();
        if (hasSize)
            size = buffer.readInt();
        align = buffer.readShort();
    }
}
