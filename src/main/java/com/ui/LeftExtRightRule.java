package com.ui;

class LeftExtRightRule extends SideRule
{
    @Override
    public void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
    {
        float right1 = oldTarget.right() - last.left();        
        float right2 = newTarget.right() - result.left();
        
        // Width shrinks by the growth of the span. For example, right1 40 and right2 55 take 15
        // off the width.
        float delta = right2 - right1;
        if (reversed)
        {
            delta = right2 - right1 * newTarget.width / oldTarget.width;
        }
        
        result.width -= delta;
        result.x += result.useAnchor ? delta * (1 - result.anchorX) : delta;
    }
}
