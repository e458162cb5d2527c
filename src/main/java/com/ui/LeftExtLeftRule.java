/*
 * Left-edge extension rule keyed on the gap between the target's and the owner's left edges.
 */
package com.ui;

class LeftExtLeftRule extends LeftExtBase
{
    @Override
    public float distance(AnchorBox target, AnchorBox owner)
    {
        // The difference between left edges. It is negative when target starts left of owner.
        return target.left() - owner.left();
    }
}
