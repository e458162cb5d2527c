/*
 * Makes the owner's height follow the target's height change, optionally in proportion, capped by
 * maxHeight.
 */
package com.ui;

class HeightHeightRule extends SideRule
{
    @Override
    public void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
    {
        // This is the height change from oldTarget to newTarget. With the percent flag, it is
        // scaled by last.height / oldTarget.height, so oldTarget.height must be nonzero.
        float dh = newTarget.height - oldTarget.height;
        if (percent)
        {
            // Example: with the target going from 100 to 150 and last.height 40, dh = 50 * 40 /
            // 100 = 20.
            dh = (dh * last.height) / oldTarget.height;
        }

        // Grow by the change, but never past maxHeight when it is set
        if (result.maxHeight > 0 && (result.height + dh) > result.maxHeight)
        {
            result.height = result.maxHeight;
        }
        else
        {
            result.height += dh;
        }
    }
}
