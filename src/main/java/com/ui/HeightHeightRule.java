package com.ui;

class HeightHeightRule extends SideRule
{
    @Override
    public void apply(AnchorBox thisBox, AnchorBox resultBox, AnchorBox box1, AnchorBox box2)
    {
        // This is the height change from box1 to box2. When reversed, it is scaled by
        // thisBox.height / box1.height, so box1.height must be nonzero.
        float thisHeightFrac = box2.height - box1.height;
        if (reversed)
        {
            thisHeightFrac = (thisHeightFrac * thisBox.height) / box1.height;
        }

        // Grow by the change, but never past marginY when it is set
        if (resultBox.marginY > 0 && (resultBox.height + thisHeightFrac) > resultBox.marginY)
        {
            float s = resultBox.marginY - resultBox.height;
            resultBox.height = resultBox.marginY;
        }
        else
        {
            resultBox.height += thisHeightFrac;
        }
    }
}
