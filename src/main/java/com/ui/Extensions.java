/*
 * Plain data holder with public fields and no logic; every field starts at 0 or null until it is
 * filled.
 */
package com.ui;

/**
 * Component extension settings stored on a package item (the item's {@code extension}).
 */
public class Extensions
{
    public static class ButtonExtension
    {
        /** 0 none, 1 darken the children while pressed, 2 scale while pressed. */
        public int downEffect;
        public String sound;
        public float downEffectValue;
        /** 0 press and release, 1 toggle, 2 follows the parent's controller. */
        public int mode;
    }
}
