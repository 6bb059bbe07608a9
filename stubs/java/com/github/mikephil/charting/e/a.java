/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): the
 * colours of a chart, resolved from colour resources.
 */
package com.github.mikephil.charting.e;

import android.content.Context;

/**
 * Entry colours colour the entries of a data set (the slices of a pie chart); data set colours
 * colour whole data sets (the lines of a line chart). Colours repeat when there are more entries
 * or data sets than colours.
 */
public class a
{
	
	private int[] entryColors = new int[0];
	
	private int[] dataSetColors = new int[0];
	
	
	/** Sets the entry colours from the colour resources. */
	public void a(int[] colorIds, Context context)
	{
		entryColors = resolve(colorIds, context);
	}
	
	
	/** Sets the data set colours from the colour resources. */
	public void b(int[] colorIds, Context context)
	{
		dataSetColors = resolve(colorIds, context);
	}
	
	
	public int[] getEntryColors()
	{
		return entryColors;
	}
	
	
	public int[] getDataSetColors()
	{
		return dataSetColors;
	}
	
	
	private static int[] resolve(int[] colorIds, Context context)
	{
		int[] colors = new int[colorIds.length];
		for (int k = 0; k < colorIds.length; k++)
			colors[k] = context.getResources().getColor(colorIds[k], context.getTheme());
		return colors;
	}
	
}
