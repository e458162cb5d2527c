/*
 * Shifts result.y by EdgeDistance's delta, passing true where XDistanceBase passes false for x.
 */
package com.ui;

/**
 * Moves the owner vertically so that distance(target, owner) stays what it was.
 */
abstract class YDistanceBase extends EdgeDistance
{
	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		result.y += delta(last, result, oldTarget, newTarget, true);
	}
}
