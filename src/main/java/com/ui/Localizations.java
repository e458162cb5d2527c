/*
 * Groups localisation data: each Localization maps language codes to strings, carries a type
 * saying how to read them, and can nest further Localizations keyed by controller page index.
 */
package com.ui;

import com.badlogic.gdx.utils.IntMap;
import com.badlogic.gdx.utils.ObjectMap;

/**
 * Localized texts and textures of package objects.
 */
public class Localizations
{
    public static class Localization
    {
        /** Language code to text (or texture name). */
        public ObjectMap<String, String> texts = new ObjectMap<String, String>();
        /** 0: the texts are used as they are; 1: the text is a key into the root's translations. */
        public int type;
        /** Per controller page localizations, or null when there are none. */
        public IntMap<Localization> pages;
    }
}
