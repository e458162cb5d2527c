package com.ui;

class LeftLeftRule extends XDistanceBase
{
    @Override
    public float distance(AnchorBox thisBox, AnchorBox b2)
    {
        // The left edge of thisBox minus the left edge of b2.
        return thisBox.left() - b2.left();
    }
}
