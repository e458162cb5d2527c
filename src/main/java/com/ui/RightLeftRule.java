package com.ui;

class RightLeftRule extends DistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.left() - other.right(); }
}
