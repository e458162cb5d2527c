/*
 * Stacks children vertically, placing each new item below the last child and looking items up by
 * child index.
 */
package com.ui;

/** A vertical list: items are stacked top to bottom with a gap between them. */
public class ListView extends Actor
{
	public float lineGap;

	public Actor addItem(Actor item)
	{
		float y = 0;
		if (children.size > 0)
		{
			Actor last = children.peek();
			// For example, a last child at y 40 with height 30 and lineGap 5 puts the new item at
			// y 75.
			y = last.getY() + last.getHeight() + lineGap;
		}
		item.setPosition(0, y);
		addChild(item);
		return item;
	}

	/** Creates the component at url and appends it. */
	public Actor addItem(String url)
	{
		return addItem(app.createObject(url));
	}

	public Actor getItem(int index)
	{
		return index >= 0 && index < children.size ? children.get(index) : null;
	}

	public void removeAllItems()
	{
		for (int i = children.size - 1; i >= 0; i--)
			children.get(i).dispose();
	}
}
