package com.ui;

class RightLeftRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.left() - other.right(); }
}
