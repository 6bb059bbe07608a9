/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): the
 * data of a chart, the x labels and the data sets.
 */
package com.github.mikephil.charting.a;

import java.util.List;

public class a_2
{
	
	private final List<String> xLabels;
	
	private final List<b> dataSets;
	
	
	public a_2(List<String> xLabels, List<b> dataSets)
	{
		this.xLabels = xLabels;
		this.dataSets = dataSets;
	}
	
	
	public List<String> getXLabels()
	{
		return xLabels;
	}
	
	
	public List<b> getDataSets()
	{
		return dataSets;
	}
	
}
