package com.ui;

 /**
  * Fields are read in stream order: text, icon, the title colour (size, RRGGBBAA, present only
  * when hasSize is set) and the title font size (align, an int; 0 keeps the title's).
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
