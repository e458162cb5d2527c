/*
 * Mutable holder for one packed colour; rgb starts at 0, black.
 */
package com.ui;

/** A colour value of a timeline, 0xRRGGBB (alpha ignored). */
class ColorValue
{
	int rgb;
}
