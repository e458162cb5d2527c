/*
 * Holds a node's position, size, size limits and optional anchor, and derives edge and centre
 * coordinates from them. Anchor values are fractions of the size: with useAnchor set, x and y mark
 * the anchor point, and otherwise they mark the left/top corner. setFromNode and copyFrom take
 * snapshots, so constraints can compare boxes between passes.
 */
package com.ui;

/** The box used by layout system and constraints, defines the position and size, and
 * how the position is calculated with anchorX and anchorY.
 * 
 */
class AnchorBox
{
	float x = 0, y = 0, width = 100, height = 100;
	float maxWidth = 0, maxHeight = 0;
	float anchorX = 0, anchorY = 0;
	boolean useAnchor = false;
	
	public void reset()
	{
		// reset keeps width, height and the max sizes; only position and anchor go back to zero.
		x = y = anchorX = anchorY = 0;
		useAnchor = false;
	}
	
	public float left()
	{
		float anchor = useAnchor ? anchorX : 0;		
		// Example: x 10, width 100 and anchorX 0.5 with useAnchor set give left -40, right 60 and
		// centerX 10.
		return x + (0 - anchor) * width;
	}

	public float right()
	{
		float anchor = useAnchor ? anchorX : 0;
		return x + (1 - anchor) * width;
	}

	public float centerX()
	{
		float anchor = useAnchor ? anchorX : 0;
		return x + (0.5f - anchor) * width;
	}
	
	public float top()
	{
		float anchor = useAnchor ? anchorY : 0;
		return y + (0 - anchor) * height;
	}
	
	public float bottom()
	{
		float anchor = useAnchor ? anchorY : 0;
		// bottom always equals top plus height, whatever the anchor.
		return y + (1 - anchor) * height;
	}
	
	public float centerY()
	{
		float anchor = useAnchor ? anchorY : 0;
		return y + (0.5f - anchor) * height;
	}
	
	public AnchorBox setFromNode(Actor node)
	{
		x = node.box.x;
		y = node.box.y;
		width = node.box.width;
		height = node.box.height;
		anchorX = node.box.anchorX;
		anchorY = node.box.anchorY;
		useAnchor = node.box.useAnchor;
		// maxWidth and maxHeight come from the node itself, not from its box.
		maxWidth = node.maxWidth;
		maxHeight = node.maxHeight;
		return this;
	}
	
	public AnchorBox copyFrom(AnchorBox other)
	{
		this.x = other.x;
		this.y = other.y;
		this.width = other.width;
		this.height = other.height;
		this.anchorX = other.anchorX;
		this.anchorY = other.anchorY;
		this.useAnchor = other.useAnchor;
		this.maxWidth = other.maxWidth;
		this.maxHeight = other.maxHeight;
		return this;
	}
}
