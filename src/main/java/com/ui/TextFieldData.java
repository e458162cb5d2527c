/*
 * Decodes a text field's settings record into the fields that TextField.applyState copies. read
 * takes the settings from the block selected by seek(recordStart, 5), in a fixed order, and the
 * text from the block selected by seek(recordStart, 6). Optional groups are read only when their
 * flag is set, so the flags must stay in place in the sequence.
 */
package com.ui;

class TextFieldData implements PackageRecord {

    String font;
    short fontSize;
    int color;
    byte hAlign;
    byte vAlign;

    short lineSpacing;
    short letterSpacing;
    boolean ubbEnabled;
    byte autoSizeMode;

    boolean underline;

    boolean italic;
    boolean bold;
    boolean singleLine;
    boolean hasOutline;
    int outlineColor;
    int outlineSize;
    boolean hasShadow;
    int shadowColor;
    float shadowX;
    float shadowY;
    boolean templatesEnabled;
    String text;
    ObjectType type;

    @Override
    public void read(Reader reader, int recordStart) {
        // settings chunk
        reader.seek(recordStart, 5);
        type = ObjectType.Text;
        font = reader.readString();

        fontSize = reader.readShort();
        color = reader.readInt() >>> 8; // stored as RRGGBBAA; the tint is RRGGBB
        hAlign = reader.readByte();
        vAlign = reader.readByte();
        lineSpacing = reader.readShort();
        letterSpacing = reader.readShort();

        ubbEnabled = reader.readBoolean();
        autoSizeMode = reader.readByte();
        underline = reader.readBoolean();
        italic = reader.readBoolean();
        bold = reader.readBoolean();
        singleLine = reader.readBoolean();
        hasOutline = reader.readBoolean();

        // These are present only when hasOutline is set. Otherwise they keep their previous values.
        // outlineSize is stored as a float and truncated.
        if (hasOutline) {
            outlineColor = reader.readInt();
            outlineSize = (int) reader.readFloat();
        }

        // Shadow colour and offsets follow only when hasShadow is set. Otherwise they keep their
        // previous values, as the outline fields do.
        hasShadow = reader.readBoolean();
        if (hasShadow) {
            shadowColor = reader.readInt();
            shadowX = reader.readFloat();
            shadowY = reader.readFloat();
        }
        // TextField.applyState creates its templateVars map only when this flag is set.
        templatesEnabled = reader.readBoolean();

        // text chunk
        reader.seek(recordStart, 6);
        text = reader.readString();
    }
}
