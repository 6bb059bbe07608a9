/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): a
 * line chart, one line per data set, entries placed by x index over the x labels and by value
 * between 0 and the largest value.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b;
import com.github.mikephil.charting.a.d;

/**
 * Draws the whole chart itself in onDraw from the data given to PlainChart: a light gray field, a
 * gray grid and x labels spread evenly over the label count, the largest value as the only y
 * label, and each data set as straight segments joined in list order. The y scale runs from 0 to
 * the largest value, or to 1 when no value is above 0.
 */
public class LineChart extends PlainChart
{
	
	private boolean drawGridBackground = true;
	
	private boolean drawHorizontalGrid = true;
	
	private boolean drawVerticalGrid = true;
	
	private boolean drawBorder = true;
	
	private boolean drawXLabels = true;
	
	private boolean drawYLabels = true;
	
	
	public LineChart(Context context)
	{
		super(context);
	}
	
	
	public LineChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setDrawGridBackground(boolean drawGridBackground)
	{
		this.drawGridBackground = drawGridBackground;
	}
	
	
	public void setDrawHorizontalGrid(boolean drawHorizontalGrid)
	{
		this.drawHorizontalGrid = drawHorizontalGrid;
	}
	
	
	public void setDrawVerticalGrid(boolean drawVerticalGrid)
	{
		this.drawVerticalGrid = drawVerticalGrid;
	}
	
	
	public void setDrawBorder(boolean drawBorder)
	{
		this.drawBorder = drawBorder;
	}
	
	
	public void setDrawXLabels(boolean drawXLabels)
	{
		this.drawXLabels = drawXLabels;
	}
	
	
	public void setDrawYLabels(boolean drawYLabels)
	{
		this.drawYLabels = drawYLabels;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		a_2 data = getData();
		if (data == null)
			return;
		float left = 8, top = 8, right = getWidth() - 8, bottom = getHeight() - 24;
		int steps = Math.max(data.getXLabels().size() - 1, 1);
		float max = 0;
		for (b set : data.getDataSets())
			for (d entry : set.getEntries())
				max = Math.max(max, entry.getValue());
		if (max <= 0)
			max = 1;
		paint.setStrokeWidth(1);
		paint.setTextAlign(Paint.Align.CENTER);
		if (drawGridBackground)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.LTGRAY);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setColor(Color.GRAY);
		for (int k = 0; k <= steps; k++)
		{
			float x = left + (right - left) * k / steps;
			if (drawVerticalGrid)
				canvas.drawLine(x, top, x, bottom, paint);
			if (drawXLabels && k < data.getXLabels().size())
				canvas.drawText(data.getXLabels().get(k), x, getHeight() - 8, paint);
		}
		for (int k = 0; drawHorizontalGrid && k <= 4; k++)
			canvas.drawLine(left, top + (bottom - top) * k / 4, right, top + (bottom - top) * k / 4, paint);
		if (drawYLabels)
		{
			paint.setTextAlign(Paint.Align.LEFT);
			canvas.drawText(String.valueOf(max), left, top + 12, paint);
			paint.setTextAlign(Paint.Align.CENTER);
		}
		if (drawBorder)
		{
			paint.setStyle(Paint.Style.STROKE);
			canvas.drawRect(left, top, right, bottom, paint);
		}
		paint.setStrokeWidth(3);
		for (int s = 0; s < data.getDataSets().size(); s++)
		{
			paint.setColor(color(getColorTemplate().getDataSetColors(), s));
			float lastX = 0, lastY = 0;
			int n = 0;
			for (d entry : data.getDataSets().get(s).getEntries())
			{
				float x = left + (right - left) * entry.getXIndex() / steps;
				float y = bottom - (bottom - top) * entry.getValue() / max;
				if (n++ > 0)
					canvas.drawLine(lastX, lastY, x, y, paint);
				if (drawYValues)
					canvas.drawText(String.valueOf(entry.getValue()), x, y - 6, paint);
				lastX = x;
				lastY = y;
			}
		}
	}
	
}
