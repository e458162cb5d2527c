/*
 * Shared apply for rules that move only the owner's left edge.
 */
package com.ui;

/**
 * Stretches the owner's left edge so that distance(target, owner) stays what it was; the right
 * edge stays in place.
 */
abstract class LeftExtBase extends EdgeDistance
{
	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float delta = delta(last, result, oldTarget, newTarget, false);
		result.width -= delta;
		// With anchorX 0.5, a delta of 10 turns width 100 into 90 and adds 5 to x, so x + 0.5 *
		// width stays at x + 50.
		result.x += result.useAnchor ? delta * (1 - result.anchorX) : delta;
	}
}
