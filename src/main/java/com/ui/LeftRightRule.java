/*
 * Gives XDistanceBase the offset from the owner's left edge to the target's right edge.
 */
package com.ui;

class LeftRightRule extends XDistanceBase
{
    @Override
    public float distance(AnchorBox target, AnchorBox owner)
    {
        // The right edge of target minus the left edge of owner.
        return target.right() - owner.left();
    }
}
