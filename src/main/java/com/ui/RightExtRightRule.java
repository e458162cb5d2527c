package com.ui;

class RightExtRightRule extends RightExtBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.right() - other.right(); }
}
