/*
 * Distance is the target's right edge minus the owner's right edge.
 */
package com.ui;

class RightRightRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.right() - owner.right(); }
}
