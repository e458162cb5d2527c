package com.ui;

 /**
  * Fields are read in stream order: text, icon, the title colour (RRGGBBAA, present only when
  * hasTitleColor is set) and the title font size (an int; 0 keeps the title's).
  */
 class LabelData implements PackageRecord
{
    ObjectType type;
    String text;
    String icon;
    boolean hasTitleColor;
    int titleColor;
    int titleFontSize;

    @Override
    public void read(Reader buffer, int recordStart)
    {
        type = ObjectType.Label;
        text = buffer.readString();
        icon = buffer.readString();
        hasTitleColor = buffer.readBoolean();
        if (hasTitleColor)
            titleColor = buffer.readInt();
        titleFontSize = buffer.readInt();
    }
}
