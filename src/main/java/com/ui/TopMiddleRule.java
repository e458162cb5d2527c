/*
 * Y-distance rule: the target's vertical centre minus the owner's top.
 */
package com.ui;

class TopMiddleRule extends YDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.centerY() - owner.top(); }
}
