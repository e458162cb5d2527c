/*
 * Distance is the target's centre X minus the owner's right edge.
 */
package com.ui;

class RightCenterRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.centerX() - owner.right(); }
}
