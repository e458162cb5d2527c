/*
 * Mutable holder of a bitmap's size, scale and raw pixel bytes.
 */
package com.ui;

class PixelData
{
    /**
     * A plain holder with no check that the pixels length matches width and height.
     */
    public int width, height;
    public float scale;
    public byte[] pixels;
}
