/*
 * Plain float holder for a rectangle's x, y, width and height, with no behavior.
 */
package com.ui;

class FloatRect
{
    float x, y, width, height;
}
