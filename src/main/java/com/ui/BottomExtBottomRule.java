/*
 * Stretch rule keyed to the gap between the two bottom edges.
 */
package com.ui;

class BottomExtBottomRule extends BottomExtBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.bottom() - owner.bottom(); }
}
