package com.ui;

class CenterCenterRule extends DistanceBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.centerX() - owner.centerX(); }
}
