package com.ui;

class MiddleMiddleRule extends YDistanceBase
{
    @Override
    public float distance(AnchorBox thisBox, AnchorBox b2)
    {
        return thisBox.centerY() - b2.centerY();
    }
}
