/*
 * Vertical rule measuring from the owner's bottom edge to the target's bottom edge.
 */
package com.ui;

class BottomBottomRule extends YDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.bottom() - owner.bottom(); }
}
