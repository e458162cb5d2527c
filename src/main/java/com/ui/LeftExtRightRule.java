/*
 * Moves the owner's left edge to follow the target's right edge and works out its own delta.
 */
package com.ui;

class LeftExtRightRule extends SideRule
{
    @Override
    public void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
    {
        float oldDistance = oldTarget.right() - last.left();        
        float newDistance = newTarget.right() - result.left();
        
        // Width shrinks by the growth of the span. For example, oldDistance 40 and newDistance 55
        // take 15 off the width.
        float delta = newDistance - oldDistance;
        if (percent)
        {
            // In percent mode the old span is scaled by the target's width change: old 40, widths
            // 100 to 150 and new 55 give 55 - 60 = -5, so the width grows by 5.
            delta = newDistance - oldDistance * newTarget.width / oldTarget.width;
        }
        
        result.width -= delta;
        result.x += result.useAnchor ? delta * (1 - result.anchorX) : delta;
    }
}
