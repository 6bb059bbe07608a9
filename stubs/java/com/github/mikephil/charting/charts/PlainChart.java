/*
 * Stand-in for the chart library (drawing code not served by any registry under these names): what
 * the line and pie charts share. A chart keeps the data, colours and texts it is given and draws
 * them plainly with a Canvas.
 */
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.github.mikephil.charting.a.a_2;

public abstract class PlainChart extends View
{
	
	private a_2 data;
	
	private com.github.mikephil.charting.e.a colorTemplate = new com.github.mikephil.charting.e.a();
	
	private String description = "";
	
	private boolean touchEnabled = true;
	
	/** Whether each entry's value is written beside it. */
	protected boolean drawYValues = true;
	
	/** Kept as given; these charts draw no legend. */
	private boolean drawLegend = true;
	
	protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	
	
	public PlainChart(Context context)
	{
		super(context);
	}
	
	
	public PlainChart(Context context, AttributeSet attrs)
	{
		super(context, attrs);
	}
	
	
	public void setData(a_2 data)
	{
		this.data = data;
	}
	
	
	public a_2 getData()
	{
		return data;
	}
	
	
	public void setColorTemplate(com.github.mikephil.charting.e.a colorTemplate)
	{
		this.colorTemplate = colorTemplate;
	}
	
	
	public com.github.mikephil.charting.e.a getColorTemplate()
	{
		return colorTemplate;
	}
	
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	
	public String getDescription()
	{
		return description;
	}
	
	
	public void setTouchEnabled(boolean touchEnabled)
	{
		this.touchEnabled = touchEnabled;
	}
	
	
	public void setDrawYValues(boolean drawYValues)
	{
		this.drawYValues = drawYValues;
	}
	
	
	public void setDrawLegend(boolean drawLegend)
	{
		this.drawLegend = drawLegend;
	}
	
	
	/** A chart that is not touch enabled takes no touches. */
	@Override
	public boolean onTouchEvent(MotionEvent event)
	{
		return touchEnabled && super.onTouchEvent(event);
	}
	
	
	/** Writes the description, if any, in the bottom right corner. */
	@Override
	protected void onDraw(Canvas canvas)
	{
		if (description != null && description.length() > 0)
		{
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(Color.BLACK);
			paint.setTextAlign(Paint.Align.RIGHT);
			canvas.drawText(description, getWidth() - 4, getHeight() - 4, paint);
		}
	}
	
	
	/** The colour at index, repeating the colours; grey when there are none. */
	protected static int color(int[] colors, int index)
	{
		return colors.length == 0 ? Color.GRAY : colors[index % colors.length];
	}
	
}
