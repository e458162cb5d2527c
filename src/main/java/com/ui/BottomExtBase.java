package com.ui;

/**
 * Stretches the owner's bottom edge so that distance(target, owner) stays what it was; the top
 * edge stays in place. With the percent flag (reversed) the old distance is scaled by the
 * target's change of height.
 */
abstract class BottomExtBase extends SideRule
{
	public abstract float distance(AnchorBox target, AnchorBox owner);

	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float before = distance(oldTarget, last);
		if (reversed)
			before = before * newTarget.height / oldTarget.height;
		float delta = distance(newTarget, result) - before;
		result.height += delta;
		if (result.useAnchor)
			result.y += delta * result.anchorY;
	}
}
