/*
 * Moves the top down by delta and shrinks the height by delta; with an anchor, y moves by delta ×
 * (1 − anchorY), so the bottom stays put.
 */
package com.ui;

/**
 * Stretches the owner's top edge so that distance(target, owner) stays what it was; the bottom
 * edge stays in place.
 */
abstract class TopExtBase extends EdgeDistance
{
	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float delta = delta(last, result, oldTarget, newTarget, true);
		result.height -= delta;
		result.y += result.useAnchor ? delta * (1 - result.anchorY) : delta;
	}
}
