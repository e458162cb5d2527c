package com.ui;

class RightCenterRule extends DistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.centerX() - other.right(); }
}
