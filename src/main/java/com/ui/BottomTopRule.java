/*
 * Vertical rule measuring from the owner's bottom to the target's top edge.
 */
package com.ui;

class BottomTopRule extends YDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.top() - owner.bottom(); }
}
