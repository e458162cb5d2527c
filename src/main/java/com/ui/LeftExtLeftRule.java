package com.ui;

class LeftExtLeftRule extends LeftExtBase
{
    @Override
    public float distance(AnchorBox thisBox, AnchorBox b2)
    {
        // The difference between left edges. It is negative when thisBox starts left of b2.
        return thisBox.left() - b2.left();
    }
}
