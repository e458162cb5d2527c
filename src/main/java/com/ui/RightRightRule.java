package com.ui;

class RightRightRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.right() - other.right(); }
}
