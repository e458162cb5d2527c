package com.ui;

 /**
  * Fields are read in stream order; index and speed are present only when their flag is set.
  */
 class ButtonData implements Readable
{
    ObjectType type;
    String title;
    String subtitle;
    String icon;
    String controllerName;
    boolean hasIndex;
    int index;
    int selectedIndex;

    //type == Button
    int buttonIndex;
    int buttonValue;

    String sound;
    boolean hasSpeed;
    float speed;
    boolean pressed;

    @Override
    public void read(Reader buffer, int recordLen)
    {
        type = ObjectType.Button;
        title = buffer.readString();
        subtitle = buffer.readString();
        icon = buffer.readString();
        controllerName = buffer.readString();
        hasIndex = buffer.readBoolean();
        if (hasIndex)
            index = buffer.readInt();
        // selectedIndex is an int (the title font size, 0 = unchanged), while buttonIndex is a
        // signed short (-1 = none).
        selectedIndex = buffer.readInt();
        buttonIndex = buffer.readShort();
        // buttonValue arrives as text. A null or empty string sets it to -1 (unset), and non-numeric
        // text makes Integer.parseInt throw.
        String s = buffer.readString();
        if(s!=null&&!s.isEmpty())
            buttonValue  = Integer.parseInt(s);
        else
            buttonValue = -1;
        sound = buffer.readString();
        hasSpeed = buffer.readBoolean();
        if (hasSpeed)
            speed = buffer.readFloat();
        pressed = buffer.readBoolean();
    }
}
