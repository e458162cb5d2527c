/*
 * Stretch rule keyed to the gap from the owner's bottom to the target's top.
 */
package com.ui;

class BottomExtTopRule extends BottomExtBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.top() - owner.bottom(); }
}
