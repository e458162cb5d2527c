/*
 * Values arrive as Object, so each subclass casts them to its own type; applyAt takes t with 0 as
 * start and 1 as end.
 */
package com.ui;

/** One animated property of a transition: start and end values, or a fixed end value. */
abstract class TimelineBase
{
	abstract void setStartEnd(Object start, Object end);

	abstract void setEndOverride(Object end);

	abstract void applyStart(Actor actor);

	abstract void applyEnd(Actor actor);

	abstract void applyAt(Actor actor, float t);
}
