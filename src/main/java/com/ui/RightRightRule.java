package com.ui;

class RightRightRule extends DistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.right() - other.right(); }
}
