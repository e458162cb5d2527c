package com.ui;

 /**
  * Fields are read in stream order; titleColor and volume are present only when their flag is set.
  */
 class ButtonData implements PackageRecord
{
    ObjectType type;
    String title;
    String selectedTitle;
    String icon;
    String selectedIcon;
    boolean hasTitleColor;
    int titleColor;
    int titleFontSize;

    //type == Button
    int relatedController;
    int relatedPage;

    String sound;
    boolean hasVolume;
    float volume;
    boolean selected;

    @Override
    public void read(Reader buffer, int recordStart)
    {
        type = ObjectType.Button;
        title = buffer.readString();
        selectedTitle = buffer.readString();
        icon = buffer.readString();
        selectedIcon = buffer.readString();
        hasTitleColor = buffer.readBoolean();
        if (hasTitleColor)
            titleColor = buffer.readInt();
        // titleFontSize is an int (0 = unchanged), while relatedController is a
        // signed short (-1 = none).
        titleFontSize = buffer.readInt();
        relatedController = buffer.readShort();
        // relatedPage arrives as text. A null or empty string sets it to -1 (unset), and
        // non-numeric text makes Integer.parseInt throw.
        String s = buffer.readString();
        if(s!=null&&!s.isEmpty())
            relatedPage  = Integer.parseInt(s);
        else
            relatedPage = -1;
        sound = buffer.readString();
        hasVolume = buffer.readBoolean();
        if (hasVolume)
            volume = buffer.readFloat();
        selected = buffer.readBoolean();
    }
}
