/*
 * Gives XDistanceBase the horizontal distance from the owner's left edge to the target's centre.
 */
package com.ui;

class LeftCenterRule extends XDistanceBase
{
    @Override
    public float distance(AnchorBox target, AnchorBox owner)
    {
        // The centre x of target minus the left edge of owner. It is positive when the centre lies
        // to the right.
        return target.centerX() - owner.left();
    }
}
