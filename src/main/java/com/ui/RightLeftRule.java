/*
 * Distance is the target's left edge minus the owner's right edge.
 */
package com.ui;

class RightLeftRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.left() - owner.right(); }
}
