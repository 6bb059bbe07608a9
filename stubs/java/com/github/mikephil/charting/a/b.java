/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): a
 * labelled data set, one line of a line chart or the slices of a pie chart.
 */
package com.github.mikephil.charting.a;

import java.util.List;

public class b
{
	
	private final List<d> entries;
	
	private final String label;
	
	
	public b(List<d> entries, String label)
	{
		this.entries = entries;
		this.label = label;
	}
	
	
	public List<d> getEntries()
	{
		return entries;
	}
	
	
	public String getLabel()
	{
		return label;
	}
	
}
