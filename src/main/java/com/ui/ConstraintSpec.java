/*
 * Reads a constraint from a stream: a short target index, a count byte, then for each side a
 * SideType ordinal byte and a percent flag.
 */
package com.ui;

class ConstraintSpec
{
	int targetIndex;
	SideType[] sides;
	boolean[] percents;
	
	void readFrom(Reader reader)
	{
		targetIndex = reader.readShort();
		byte size = reader.readByte();
		if (size > 0)
		{
			SideType[] values = SideType.values();
			
			sides = new SideType[size];
			percents = new boolean[size];
			for (int i = 0; i < size; i++)
			{
				sides[i] = values[reader.readByte()];
				percents[i] = reader.readBoolean();
			}
		}
		else
		{
			// A count of zero or below falls back to non-percent width and height rules.
			sides = new SideType[] { SideType.width_width, SideType.height_height }; 
			percents = new boolean[2];
		}
	}
}
