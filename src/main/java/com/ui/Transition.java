/*
 * Turns a serialized record into timed items and plays them as tweens on the owner or its
 * children. play adds one ItemTween per item, delayed by the play delay plus the item's time. When
 * more plays are wanted and no item is endless, it also adds a delayed call that replays the
 * transition. running keeps all of these so stop can remove them, and play calls stop first so two
 * plays never overlap.
 */
package com.ui;

import com.badlogic.gdx.utils.Array;
import com.calrivio.tween.EaseType;
import com.calrivio.tween.Tween;
import com.calrivio.tween.TweenFactory;

/**
 * A named animation of a component. Each item runs as a tween on its target (the component or
 * one of its children) that starts at the item's time and drives the item's timeline.
 */
public class Transition
{
	static class Item
	{
		Actor target;
		float time;
		boolean hasTween;
		EaseType ease = EaseType.Linear;
		/**
		 * Extra runs after the first, so 1 runs twice; play's length check treats a negative value
		 * as endless.
		 */
		int repeat;
		boolean yoyo;
		float duration;
		TimelineBase timeline;
	}

	/** Runs one item: eased, and backwards on every other run when it yoyos. */
	static class ItemTween extends Tween
	{
		final Item item;
		boolean reversed;

		ItemTween(Item item)
		{
			this.item = item;
		}

		@Override
		public void captureOrigin()
		{
			// Each fresh start runs forward again. An item without a tween skips applyStart and
			// leaves its target unchanged until interpolate.
			reversed = false;
			if (item.hasTween)
				item.timeline.applyStart(target);
		}

		@Override
		public void resetToOrigin()
		{
			if (item.yoyo)
				reversed = !reversed;
			interpolate(0);
		}

		@Override
		protected void interpolate(float percent)
		{
			float t = reversed ? 1 - percent : percent;
			item.timeline.applyAt(target, item.ease.apply(t));
		}
	}

	public final String name;
	final boolean autoPlay;
	final int autoPlayTimes;
	final float autoPlayDelay;
	private final Actor owner;
	private final Array<Item> items = new Array<>(Item.class);
	private final Array<Tween> running = new Array<>(Tween.class);

	/** Reads the TRANSITION record at start; item targets index the owner's children (-1: the owner). */
	Transition(Actor owner, Reader r, int start)
	{
		this.owner = owner;
		r.seek(start, 0);
		name = r.readString();
		r.readInt(); // options
		autoPlay = r.readBoolean();
		autoPlayTimes = r.readInt();
		autoPlayDelay = r.readFloat();
		r.seek(start, 1);
		int count = r.readShort();
		for (int i = 0; i < count; i++)
		{
			// Each item is prefixed by its byte length, which lets the loop jump to the next item
			// however much of it was read.
			int len = r.readShort();
			int itemStart = r.getPosition();
			r.seek(itemStart, 0);
			Item item = new Item();
			int action = r.readByte();
			item.time = r.readFloat();
			int target = r.readShort();
			item.target = target == -1 ? owner : owner.children.get(target);
			r.readString(); // label
			item.hasTween = r.readBoolean();
			if (item.hasTween)
			{
				r.seek(itemStart, 1);
				item.ease = EaseType.values()[r.readByte()];
				item.repeat = r.readInt();
				item.yoyo = r.readBoolean();
				r.readString(); // end label
				item.duration = r.readFloat();
			}
			item.timeline = action == 6 ? new ColorTimeline() : new PropertyTimeline(action);
			r.seek(itemStart, 2);
			// Block 2 holds a tweened item's start value, or an instant item's only value, which
			// becomes its end override.
			Object value = readValue(r, action);
			if (item.hasTween)
			{
				r.seek(itemStart, 3);
				item.timeline.setStartEnd(value, readValue(r, action));
			}
			else
				item.timeline.setEndOverride(value);
			items.add(item);
			r.setPosition(itemStart + len);
		}
	}

	private static Object readValue(Reader r, int action)
	{
		switch (action)
		{
			case PropertyTimeline.XY:
			case PropertyTimeline.SIZE:
				r.readBoolean();
				r.readBoolean();
				return new float[] { r.readFloat(), r.readFloat() };
			case PropertyTimeline.SCALE:
				return new float[] { r.readFloat(), r.readFloat() };
			case 6:
				ColorValue c = new ColorValue();
				// The unsigned shift keeps the top three bytes, e.g. 0x11223344 gives 0x112233.
				c.rgb = r.readInt() >>> 8;
				return c;
			case PropertyTimeline.VISIBLE:
				return new float[] { r.readBoolean() ? 1 : 0 };
			default:
				return new float[] { r.readFloat() };
		}
	}

	public void play()
	{
		play(1, 0);
	}

	/** Plays times times (-1: until stopped) after delay; a transition with an endless item plays once. */
	void play(int times, float delay)
	{
		stop();
		float length = 0;
		for (Item item : items)
		{
			Tween tween = new ItemTween(item).setDelay(delay + item.time).setDuration(item.duration).repeat(item.repeat);
			item.target.addTween(tween);
			running.add(tween);
			// E.g. an item at time 0.5 with duration 1 and repeat 1 ends at 0.5 + 1 * 2 = 2.5.
			// Once any item is endless, length stays -1.
			length = item.repeat < 0 || length < 0 ? -1 : Math.max(length, item.time + item.duration * (item.repeat + 1));
		}
		if (times != 1 && length >= 0)
		{
			// The replay counts times down to 1. A times of 0 or below becomes -1 and replays
			// until stopped.
			Tween again = TweenFactory.delayCall(delay + length, () -> play(times < 0 ? -1 : times - 1, 0));
			owner.addTween(again);
			running.add(again);
		}
	}

	public void stop()
	{
		for (Tween tween : running)
			tween.target.removeTween(tween);
		running.clear();
	}
}
