package com.ui;

class YDistance extends YDistanceBase
{
    @Override
    public float distance(AnchorBox thisBox, AnchorBox b2)
    {
        return thisBox.centerY() - b2.centerY();
    }
}
