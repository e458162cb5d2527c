/*
 * Holds the shared delta math for edge rules; subclasses supply only distance().
 */
package com.ui;

/**
 * A rule that keeps distance(target, owner) what it was: delta is how far the owner's edge must
 * move for that. With the percent flag the old distance is scaled by the target's
 * change of width, or of height for a vertical rule.
 */
abstract class EdgeDistance extends SideRule
{
	public abstract float distance(AnchorBox target, AnchorBox owner);

	float delta(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget, boolean vertical)
	{
		float before = distance(oldTarget, last);
		if (percent)
			before = vertical ? before * newTarget.height / oldTarget.height : before * newTarget.width / oldTarget.width;
		return distance(newTarget, result) - before;
	}
}
