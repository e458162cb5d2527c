/*
 * Resolves the whole path with one getChild call on root and passes the text to the found actor's
 * setTitle.
 */
package com.ui;

/** Text helpers for views. */
public class TextUtil
{
	/**
	 * Shows text in the descendant of root at the name path: a text field's text, or the title of
	 * a button or component. Nothing happens when root or a step of the path is missing.
	 */
	public static void setText(String text, Actor root, String... path)
	{
		if (root == null)
			return;
		Actor target = root.getChild(path);
		if (target != null)
			target.setTitle(text);
	}
}
