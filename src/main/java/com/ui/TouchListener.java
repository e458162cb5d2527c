/*
 * Callbacks for one touch: move, end or cancel follow a claimed begin, and by default onKey
 * consumes no key.
 */
package com.ui;

/** Receives one touch from press to release; onTouchBegin returns true to claim it. */
public interface TouchListener
{
	boolean onTouchBegin(TouchEvent evt);

	void onTouchMove(TouchEvent evt);

	void onTouchEnd(TouchEvent evt);

	void onTouchCancel(TouchEvent evt);

	/** Key hook, asked on key down before UiRoot's key listeners; true consumes the key. */
	default boolean onKey(UiRoot.Key key, boolean isDown)
	{
		return false;
	}
}
