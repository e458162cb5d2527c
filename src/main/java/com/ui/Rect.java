/*
 * Holds a rectangle's four edge coordinates as package floats.
 */
package com.ui;

class Rect
{
	float left, top, right, bottom;	
}
