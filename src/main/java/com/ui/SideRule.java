/*
 * Base for the rules a Constraint runs; apply does nothing unless overridden.
 */
package com.ui;

abstract class SideRule
{
	public boolean percent;
	
	void apply(AnchorBox last, AnchorBox result, AnchorBox oldTarget, AnchorBox newTarget)
	{
		
	}
}
