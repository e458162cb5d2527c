/*
 * Grows width by delta; with an anchor, x moves by delta × anchorX, so the left edge x − anchorX ×
 * width is unchanged.
 */
package com.ui;

/**
 * Stretches the owner's right edge so that distance(target, owner) stays what it was; the left
 * edge stays in place.
 */
abstract class RightExtBase extends EdgeDistance
{
	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float delta = delta(last, result, oldTarget, newTarget, false);
		result.width += delta;
		if (result.useAnchor)
			result.x += delta * result.anchorX;
	}
}
