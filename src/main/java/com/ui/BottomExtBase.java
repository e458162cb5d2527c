/*
 * Subclasses only choose the distance; apply() turns delta into height and anchor offset.
 */
package com.ui;

/**
 * Stretches the owner's bottom edge so that distance(target, owner) stays what it was; the top
 * edge stays in place.
 */
abstract class BottomExtBase extends EdgeDistance
{
	@Override
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		float delta = delta(last, result, oldTarget, newTarget, true);
		result.height += delta;
		// An anchored box's y moves by the anchorY share of delta, so the top stays where it was.
		if (result.useAnchor)
			result.y += delta * result.anchorY;
	}
}
