/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): one
 * entry of a data set, a value at an x index.
 */
package com.github.mikephil.charting.a;

public class d
{
	
	private final float value;
	
	private final int xIndex;
	
	
	public d(float value, int xIndex)
	{
		this.value = value;
		this.xIndex = xIndex;
	}
	
	
	public float getValue()
	{
		return value;
	}
	
	
	public int getXIndex()
	{
		return xIndex;
	}
	
}
