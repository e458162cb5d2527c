package com.ui;

abstract class SideRule
{
	public boolean reversed;
	
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		
	}
}
