package com.ui;

/** A colour value of a timeline, 0xRRGGBB (alpha ignored). */
class Color2
{
	int rgb;
}
