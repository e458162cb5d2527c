/*
 * Drives an actor's setValue. A tweened item interpolates between start and end, while an end
 * override skips the start and every in-between step and sets its value only at the end.
 */
package com.ui;

class ValueTimeline extends TimelineBase
{
	FloatValue startValue, endValue, endOverride;
	
	@Override
	void setStartEnd(Object start, Object end)
	{
		startValue = (FloatValue) start;
		endValue = (FloatValue) end;
	}

	@Override
	void setEndOverride(Object end)
	{
		endOverride = (FloatValue) end;
	}
	
	@Override
	void applyStart(Actor node)
	{
		if (endOverride == null)
			node.setValue(startValue.value);
	}

	@Override
	void applyEnd(Actor node)
	{
		if (endOverride != null)
			node.setValue(endOverride.value);
		else
			node.setValue(endValue.value);
	}

	@Override
	void applyAt(Actor node, float t)
	{
		if (endOverride == null)
			node.setValue(startValue.value + (endValue.value - startValue.value) * t);
		else
			if (t == 1.0f)
				node.setValue(endOverride.value);
	}

}
