/*
 * Casts the generic start and end objects to float arrays and writes them through one switch keyed
 * by action. With an end override set, the start is never written, and interpolation only jumps to
 * the override at t == 1.
 */
package com.ui;

/**
 * Timeline of a transition item that sets position, size, scale, alpha, rotation or visibility
 * (the item's action type). Values are float arrays: two for XY, Size and Scale, one for Alpha,
 * Rotation and Visible (1 = visible).
 */
class PropertyTimeline extends TimelineBase
{
	static final int XY = 0, SIZE = 1, SCALE = 2, ALPHA = 4, ROTATION = 5, VISIBLE = 8;

	final int action;
	float[] start, end, endOverride;

	PropertyTimeline(int action)
	{
		this.action = action;
	}

	@Override
	void setStartEnd(Object start, Object end)
	{
		this.start = (float[]) start;
		this.end = (float[]) end;
	}

	@Override
	void setEndOverride(Object end)
	{
		endOverride = (float[]) end;
	}

	@Override
	void applyStart(Actor actor)
	{
		if (endOverride == null)
			write(actor, start[0], start.length > 1 ? start[1] : 0);
	}

	@Override
	void applyEnd(Actor actor)
	{
		float[] v = endOverride != null ? endOverride : end;
		write(actor, v[0], v.length > 1 ? v[1] : 0);
	}

	@Override
	void applyAt(Actor actor, float t)
	{
		if (endOverride == null)
		{
			// Linear blend: start {0, 0} and end {100, 50} at t 0.25 give (25, 12.5).
			float a = start[0] + (end[0] - start[0]) * t;
			float b = start.length > 1 ? start[1] + (end[1] - start[1]) * t : 0;
			write(actor, a, b);
		}
		else if (t == 1)
			applyEnd(actor);
	}

	private void write(Actor actor, float a, float b)
	{
		// One-value actions ignore b; an action code with no case writes nothing.
		switch (action)
		{
			case XY: actor.setPosition(a, b); break;
			case SIZE: actor.setSize(a, b); break;
			case SCALE: actor.setScale(a, b); break;
			case ALPHA: actor.setAlpha(a); break;
			case ROTATION: actor.setRotation(a); break;
			case VISIBLE: actor.setVisible(a != 0); break;
		}
	}
}
