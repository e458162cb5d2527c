/*
 * Shifts result.x by EdgeDistance's delta; this passes false, where YDistanceBase passes true to
 * shift y.
 */
package com.ui;

/**
 * Moves the owner horizontally so that distance(target, owner) stays what it was.
 */
abstract class XDistanceBase extends EdgeDistance
{
	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		result.x += delta(last, result, oldTarget, newTarget, false);
	}
}
