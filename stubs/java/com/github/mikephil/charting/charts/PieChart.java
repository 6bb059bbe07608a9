/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): a
 * pie chart, one slice per entry of its data sets, sized by value, with an optional hole and a
 * centre text.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b;
import com.github.mikephil.charting.a.d;

public class PieChart extends PlainChart
{
	
	private boolean drawCenterText = true;
	
	private boolean drawHoleEnabled = true;
	
	private boolean drawXValues = true;
	
	private String centerText;
	
	/**
	 * Kept as given by a(Object). The project only ever gives null, so what another value would
	 * mean is not known from the calls and this chart does not use it.
	 */
	private Object value;
	
	
	public PieChart(Context context)
	{
		super(context);
	}
	
	
	public PieChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setDrawCenterText(boolean drawCenterText)
	{
		this.drawCenterText = drawCenterText;
	}
	
	
	public void setDrawHoleEnabled(boolean drawHoleEnabled)
	{
		this.drawHoleEnabled = drawHoleEnabled;
	}
	
	
	public void setDrawXValues(boolean drawXValues)
	{
		this.drawXValues = drawXValues;
	}
	
	
	public void setCenterText(String centerText)
	{
		this.centerText = centerText;
	}
	
	
	public String getCenterText()
	{
		return centerText;
	}
	
	
	public void a(Object value)
	{
		this.value = value;
	}
	
	
	@Override
	protected void onDraw(Canvas canvas)
	{
		super.onDraw(canvas);
		a_2 data = getData();
		float cx = getWidth() / 2f, cy = getHeight() / 2f, radius = Math.min(cx, cy) - 8;
		if (data != null && radius > 0)
		{
			float total = 0;
			for (b set : data.getDataSets())
				for (d entry : set.getEntries())
					total += entry.getValue();
			RectF oval = new RectF(cx - radius, cy - radius, cx + radius, cy + radius);
			float start = -90;
			int k = 0;
			paint.setTextAlign(Paint.Align.CENTER);
			for (b set : data.getDataSets())
			{
				for (d entry : set.getEntries())
				{
					float sweep = total > 0 ? 360 * entry.getValue() / total : 0;
					paint.setStyle(Paint.Style.FILL);
					paint.setColor(color(getColorTemplate().getEntryColors(), k++));
					canvas.drawArc(oval, start, sweep, true, paint);
					double middle = Math.toRadians(start + sweep / 2);
					float tx = cx + (float) Math.cos(middle) * radius * 0.75f;
					float ty = cy + (float) Math.sin(middle) * radius * 0.75f;
					paint.setColor(Color.WHITE);
					if (drawXValues && entry.getXIndex() < data.getXLabels().size())
						canvas.drawText(data.getXLabels().get(entry.getXIndex()), tx, ty, paint);
					if (drawYValues)
						canvas.drawText(String.valueOf(entry.getValue()), tx, ty + 14, paint);
					start += sweep;
				}
			}
			if (drawHoleEnabled)
			{
				paint.setColor(Color.WHITE);
				canvas.drawCircle(cx, cy, radius / 2, paint);
			}
		}
		if (drawCenterText && centerText != null)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.CENTER);
			String[] lines = centerText.split("\n", -1);
			for (int k = 0; k < lines.length; k++)
				canvas.drawText(lines[k], cx, cy + (k - (lines.length - 1) / 2f) * 14, paint);
		}
	}
	
}
