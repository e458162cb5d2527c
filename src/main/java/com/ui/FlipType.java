/*
 * Reordering these constants would change the meaning of stored flip values.
 */
package com.ui;

/**
 * Image flip; the order is the package format's (read by ordinal).
 */
public enum FlipType {
    None, Horizontal, Vertical, Both
}
