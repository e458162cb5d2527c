package com.ui;

class Region
{
	public float minX;
	public float minY;
	public float maxX;
	public float maxY;
	public int kind;
}
