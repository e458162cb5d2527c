/*
 * Plain mutable holder; data is an untyped Object, so its users must know the record type.
 */
package com.ui;

import com.badlogic.gdx.utils.JsonValue;

/** The per-instance record of a component child: its data record, extension JSON and position. */
public class Setup
{
	public static class Extra
	{
		public JsonValue json;
	}

	public Object data;
	public Extra extra;
	public float x, y;
}
