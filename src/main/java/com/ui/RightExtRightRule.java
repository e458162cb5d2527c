package com.ui;

class RightExtRightRule extends LeftDistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.right() - other.right(); }
}
