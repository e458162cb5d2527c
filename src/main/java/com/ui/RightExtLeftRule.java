/*
 * Distance is the target's left edge minus the owner's right edge.
 */
package com.ui;

class RightExtLeftRule extends RightExtBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.left() - owner.right(); }
}
