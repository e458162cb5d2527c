/*
 * Horizontal rule measuring between the owner's and the target's horizontal centres.
 */
package com.ui;

class CenterCenterRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.centerX() - owner.centerX(); }
}
