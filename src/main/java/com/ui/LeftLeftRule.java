/*
 * Gives XDistanceBase the offset between the target's and the owner's left edges.
 */
package com.ui;

class LeftLeftRule extends XDistanceBase
{
    @Override
    public float distance(AnchorBox target, AnchorBox owner)
    {
        // The left edge of target minus the left edge of owner.
        return target.left() - owner.left();
    }
}
