package com.ui;

class RightCenterRule extends XDistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.centerX() - other.right(); }
}
