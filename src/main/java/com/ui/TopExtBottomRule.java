/*
 * Top-extension rule: the target's bottom minus the owner's top.
 */
package com.ui;

class TopExtBottomRule extends TopExtBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.bottom() - owner.top(); }
}
