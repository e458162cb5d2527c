package com.ui;

class WidthWidthRule extends SideRule
{
	@Override
	public void apply(AnchorBox thisBox, AnchorBox resultBox, AnchorBox box1, AnchorBox box2)
	{
		// The width change from box1 to box2; with the percent flag (reversed) it is scaled by
		// thisBox.width / box1.width.
		float dw = box2.width - box1.width;
		if (reversed)
			dw = (dw * thisBox.width) / box1.width;

		// Grow by the change, but never past marginX when it is set
		if (resultBox.marginX > 0 && (resultBox.width + dw) > resultBox.marginX)
			resultBox.width = resultBox.marginX;
		else
			resultBox.width += dw;
	}
}
