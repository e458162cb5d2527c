/*
 * Widens or narrows the result by the target's width change, capped at maxWidth when set. E.g.
 * with percent, a target going from 200 to 300 with last.width 50 adds 25.
 */
package com.ui;

class WidthWidthRule extends SideRule
{
	@Override
	public void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		// The width change from oldTarget to newTarget; with the percent flag it is scaled by
		// last.width / oldTarget.width.
		float dw = newTarget.width - oldTarget.width;
		if (percent)
			dw = (dw * last.width) / oldTarget.width;

		// Grow by the change, but never past maxWidth when it is set
		if (result.maxWidth > 0 && (result.width + dw) > result.maxWidth)
			result.width = result.maxWidth;
		else
			result.width += dw;
	}
}
