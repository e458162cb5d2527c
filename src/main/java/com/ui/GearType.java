/*
 * Each constant names the property that a gear controller sets per page.
 */
package com.ui;

/** Gear kinds, in the order of the package format (read by ordinal). */
enum GearType
{
	Display, XY, Size, Look, Color, Animation, Text, Icon
}
