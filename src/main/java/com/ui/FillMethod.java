/*
 * Adding or reordering constants would change what stored fill values mean.
 */
package com.ui;

/**
 * How an image is partly shown; the order is the package format's (read by ordinal).
 */
public enum FillMethod {
    None, Horizontal, Vertical, Radial90, Radial180, Radial360
}
