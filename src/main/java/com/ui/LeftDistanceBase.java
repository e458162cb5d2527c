package com.ui;

/**
 * Stretches the owner's left edge so that distance(target, owner) stays what it was; the right
 * edge stays in place. With the percent flag (reversed) the old distance is scaled by the
 * target's change of width.
 */
abstract class LeftDistanceBase extends SideRule
{
	public abstract float distance(AnchorBox target, AnchorBox owner);

	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float before = distance(oldTarget, last);
		if (reversed)
			before = before * newTarget.width / oldTarget.width;
		float delta = distance(newTarget, result) - before;
		result.width -= delta;
		result.x += result.useAnchor ? delta * (1 - result.anchorX) : delta;
	}
}
