package com.ui;

/**
 * Fields are read in stream order and must match the writer exactly.
 */
class TextFieldData implements PackageRecord {

    String font;
    short fontSize;
    int color;
    byte hAlign;
    byte vAlign;

    short lineSpacing;
    short alignMode;
    boolean italic;
    byte autoSizeMode;

    boolean outlined;

    boolean shadowed;
    boolean stroked;
    boolean bold;
    boolean autoSizeEnabled;
    int templateRight;
    int templateLeft;
    boolean hasShadow;
    int shadowColor;
    float shadowX;
    float shadowY;
    boolean templatesEnabled;
    String text;
    ObjectType type;

    @Override
    public void read(Reader reader, int version) {
        // settings chunk
        reader.seek(version, 5);
        type = ObjectType.Text;
        font = reader.readString();

        fontSize = reader.readShort();
        color = reader.readInt() >>> 8; // stored as RRGGBBAA; the tint is RRGGBB
        hAlign = reader.readByte();
        vAlign = reader.readByte();
        lineSpacing = reader.readShort();
        alignMode = reader.readShort();

        italic = reader.readBoolean();
        autoSizeMode = reader.readByte();
        outlined = reader.readBoolean();
        shadowed = reader.readBoolean();
        stroked = reader.readBoolean();
        bold = reader.readBoolean();
        autoSizeEnabled = reader.readBoolean();

        // These are present only when auto-size is on. Otherwise they keep their previous values.
        // templateLeft is stored as a float and truncated.
        if (autoSizeEnabled) {
            templateRight = reader.readInt();
            templateLeft = (int) reader.readFloat();
        }

        hasShadow = reader.readBoolean();
        // Shadow fields are present only when hasShadow is set.
        if (hasShadow) {
            shadowColor = reader.readInt();
            shadowX = reader.readFloat();
            shadowY = reader.readFloat();
        }
        templatesEnabled = reader.readBoolean();

        // text chunk
        reader.seek(version, 6);
        text = reader.readString();
    }
}
