package com.ui;

class LeftCenterRule extends XDistanceBase
{
    @Override
    public float distance(AnchorBox thisBox, AnchorBox b2)
    {
        // The centre x of thisBox minus the left edge of b2. It is positive when the centre lies
        // to the right.
        return thisBox.centerX() - b2.left();
    }
}
