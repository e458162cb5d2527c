package com.ui;

class RightExtLeftRule extends RightExtBase
{
	@Override
	public float distance(AnchorBox last, AnchorBox other) { return last.left() - other.right(); }
}
