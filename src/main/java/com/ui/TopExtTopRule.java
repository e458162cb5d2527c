/*
 * Top-extension rule: the target's top minus the owner's top.
 */
package com.ui;

class TopExtTopRule extends TopExtBase
{
	@Override
	public float distance(AnchorBox target, AnchorBox owner) { return target.top() - owner.top(); }
}
