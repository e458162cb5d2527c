package com.ui;

/** A single float value of a timeline. */
class SizeValue
{
	float value;
}
