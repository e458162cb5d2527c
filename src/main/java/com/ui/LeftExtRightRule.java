package com.ui;

class LeftExtRightRule extends SideRule
{
    @Override
    public void apply(AnchorBox thisBox, AnchorBox resultBox, AnchorBox box1, AnchorBox box2)
    {
        float right1 = box1.right() - thisBox.left();        
        float right2 = box2.right() - resultBox.left();
        
        // Width shrinks by the growth of the span. For example, right1 40 and right2 55 take 15
        // off the width.
        float delta = right2 - right1;
        if (reversed)
        {
            delta = right2 - right1 * box2.width / box1.width;
        }
        
        resultBox.width -= delta;
        resultBox.x += resultBox.useAnchor ? delta * (1 - resultBox.anchorX) : delta;
    }
}
