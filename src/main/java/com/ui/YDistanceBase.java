package com.ui;

/**
 * Moves the owner vertically so that distance(target, owner) stays what it was. With the percent
 * flag (reversed) the old distance is scaled by the target's change of height.
 */
abstract class YDistanceBase extends SideRule
{
	public abstract float distance(AnchorBox target, AnchorBox owner);

	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float before = distance(oldTarget, last);
		if (reversed)
			before = before * newTarget.height / oldTarget.height;
		result.y += distance(newTarget, result) - before;
	}
}
