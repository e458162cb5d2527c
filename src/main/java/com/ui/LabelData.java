package com.ui;

 /**
  * Fields are read in stream order; size is present only when hasSize is set, and align is an
  * int.
  */
 class LabelData implements Readable
{
    ObjectType type;
    String text;
    String icon;
    boolean hasSize;
    int size;
    int align;

    @Override
    public void read(Reader buffer, int recordLen)
    {
        type = ObjectType.Label;
        text = buffer.readString();
        icon = buffer.readString();
        hasSize = buffer.readBoolean();
        if (hasSize)
            size = buffer.readInt();
        align = buffer.readInt();
    }
}
