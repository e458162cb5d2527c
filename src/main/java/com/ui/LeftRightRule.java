package com.ui;

class LeftRightRule extends XDistanceBase
{
    @Override
    public float distance(AnchorBox thisBox, AnchorBox b2)
    {
        // The right edge of thisBox minus the left edge of b2, a horizontal measure.
        return thisBox.right() - b2.left();
    }
}
