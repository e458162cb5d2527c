/*
 * Mutable holder for one timeline number; value starts at 0.
 */
package com.ui;

/** A single float value of a timeline. */
class FloatValue
{
	float value;
}
