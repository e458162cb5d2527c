/*
 * Holds a position, a size and an int kind for one region.
 */
package com.ui;

class Region
{
	public float x;
	public float y;
	public float width;
	public float height;
	public int kind;
}
