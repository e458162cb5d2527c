/*
 * Stores value unclamped but sizes the bar with it clamped to 0..1, against the bar width captured
 * on the first call that finds the child.
 */
package com.ui;

/** A bar whose "bar" child is as wide as the value (0..1) of the bar's full width. */
public class ProgressBar extends Actor
{
	private float value = 1;
	private float fullWidth = -1;

	@Override
	public float getValue()
	{
		return value;
	}

	@Override
	public void setValue(float value)
	{
		this.value = value;
		Actor bar = getChild("bar");
		if (bar == null)
			return;
		if (fullWidth < 0)
			fullWidth = bar.getWidth();
		bar.setSize(fullWidth * Math.max(0, Math.min(1, value)), bar.getHeight());
	}
}
