/*
 * Vertical rule measuring from the owner's bottom to the target's vertical centre.
 */
package com.ui;

class BottomMiddleRule extends YDistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.centerY() - owner.bottom(); }
}
