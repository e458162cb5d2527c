/*
 * Holds one gear's decoded record: its type, the controller it follows, per-page values keyed by
 * page id, an optional default value and optional tween settings. readGear fills these fields from
 * the Reader in a fixed order. Each per-page and default value is built through createGearValue,
 * so its GearValue subclass matches the gear type, and that subclass's read consumes only its own
 * fields. SizeGearController and TextGearController then copy the values into arrays indexed by
 * page id.
 */
package com.ui;

import com.calrivio.tween.EaseType;

class GearData {

    /**
     * values and pageIds are parallel arrays of length pageCount. values[i] belongs to page
     * pageIds[i], and stays null when that entry had no id.
     */
    GearValue[] values;
    /**
     * Set only when a non-Display gear's record flags a default. Otherwise it stays null, and
     * SizeGearController and TextGearController fall back to the owner's current state.
     */
    GearValue defaultValue;
    int pageCount;
    int controllerIndex;
    /**
     * Null unless the record's tween flag is set.
     */
    TweenConfig tween;
    GearType type;
    int[] pageIds;

    /**
     * Unknown types fall back to an empty DisplayGearValue. Look is read as a LookGearValue.
     */
    static GearValue createGearValue(GearType gearType) {
        switch (gearType) {
            case Display:
                return new DisplayGearValue();
            case XY:
                return new XYGearValue();
            case Size:
                return new SizeGearValue();
            case Look:
                return new LookGearValue();
            case Color:
                return new ColorGearValue();
            case Animation:
                return new AnimationGearValue();
            case Text:
                return new TextGearValue();
            case Icon:
                return new IconGearValue();
        }
        return new DisplayGearValue();
    }

    /**
     * The read order is the record format: type byte, controller index, page count, then an id
     * string and a value for each page, then the default flag (non-Display only) and the tween
     * flag. Reading out of this order misaligns every later read. With pageCount 0 nothing after
     * the count is read, so values, pageIds, defaultValue and tween stay null.
     */
    void readGear(Reader reader, int start) {
        // The byte is an ordinal into GearType.values(). A byte outside that range throws
        // ArrayIndexOutOfBoundsException.
        type = GearType.values()[reader.readByte()];
        controllerIndex = reader.readShort();
        pageCount = reader.readShort();
        if (pageCount > 0) {
            pageIds = new int[pageCount];
            values = new GearValue[pageCount];

            for (int i = 0; i < pageCount; i++) {
                String pageId = reader.readString();
                // A null page id reads no value and leaves pageIds[i] = -1 and values[i] = null. A
                // non-numeric id throws NumberFormatException.
                if (pageId != null) {
                    pageIds[i] = Integer.parseInt(pageId);
                    GearValue value = createGearValue(type);
                    value.read(reader);
                    values[i] = value;
                } else {
                    pageIds[i] = -1;
                }
            }

            // DisplayGearValue reads nothing, and for Display gears no default flag is read from
            // the stream.
            if (type != GearType.Display) {
                if (reader.readBoolean()) {
                    defaultValue = createGearValue(type);
                    defaultValue.read(reader);
                }
            }

            if (reader.readBoolean()) {
                tween = new TweenConfig();
                // The ease byte is an ordinal into EaseType.values(), followed by duration and
                // delay as floats.
                tween.easeType = EaseType.values()[reader.readByte()];
                tween.easeDuration = reader.readFloat();
                tween.easeDelay = reader.readFloat();
            }
        }

    }

    static class IconGearValue extends GearValue {
        String text;

        @Override
        void read(Reader reader) {
            text = reader.readString();
        }
    }

    static class TextGearValue extends GearValue {
        String text;

        @Override
        void read(Reader reader) {
            text = reader.readString();
        }
    }

    static class AnimationGearValue extends GearValue {
        boolean playing;
        int frame;

        @Override
        void read(Reader reader) {
            playing = reader.readBoolean();
            frame = reader.readInt();
        }
    }

    static class LookGearValue extends GearValue {
        float x;
        float y;
        boolean enabled;
        boolean touchable;

        @Override
        void read(Reader reader) {
            x = reader.readFloat();
            y = reader.readFloat();
            enabled = reader.readBoolean();
            touchable = reader.readBoolean();
        }
    }

    static class SizeGearValue extends GearValue {
        float width;
        float height;
        float scaleX;
        float scaleY;

        @Override
        void read(Reader reader) {
            // Ints, stored as floats.
            width = reader.readInt();
            height = reader.readInt();
            scaleX = reader.readFloat();
            scaleY = reader.readFloat();
        }
    }

    static class ColorGearValue extends GearValue {
        int color;
        int altColor;

        @Override
        void read(Reader reader) {
            color = reader.readInt() >>> 8; // stored as RRGGBBAA; the tint is RRGGBB
            altColor = reader.readInt();
        }
    }

    static class XYGearValue extends GearValue {
        int x;
        int y;

        @Override
        void read(Reader reader) {
            x = reader.readInt();
            y = reader.readInt();
        }
    }

    static class DisplayGearValue extends GearValue {

    }

    static class TweenConfig {
        EaseType easeType;
        float easeDuration;
        float easeDelay;
    }

    /**
     * The base read consumes no bytes, so a DisplayGearValue takes up no data in the stream.
     */
    static class GearValue {
        void read(Reader reader) {

        }
    }
}
