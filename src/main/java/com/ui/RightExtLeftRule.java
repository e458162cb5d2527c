package com.ui;

class RightExtLeftRule extends LeftDistanceBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.left() - other.right(); }
}
