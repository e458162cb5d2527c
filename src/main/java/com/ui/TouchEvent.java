/*
 * Plain mutable holder of one touch position in stage coordinates.
 */
package com.ui;

/** A touch in stage coordinates. */
public class TouchEvent
{
	public float x, y;
}
