package com.ui;

class ConstraintSpec
{
	int targetIndex;
	SideType[] sides;
	boolean[] sideFlags;
	
	void readFrom(Reader reader)
	{
		targetIndex = reader.readShort();
		byte size = reader.readByte();
		if (size > 0)
		{
			SideType[] values = SideType.values();
			
			sides = new SideType[size];
			sideFlags = new boolean[size];
			for (int i = 0; i < size; i++)
			{
				sides[i] = values[reader.readByte()];
				sideFlags[i] = reader.readBoolean();
			}
		}
		else
		{
			sides = new SideType[] { SideType.width_width, SideType.height_height }; 
			sideFlags = new boolean[2];
		}
	}
}
