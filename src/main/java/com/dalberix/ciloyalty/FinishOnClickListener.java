/*
 * Click handler that finishes the given activity on any click, whatever view was clicked.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.view.View;

public class FinishOnClickListener implements View.OnClickListener
{
	
	private Activity activity;

	public FinishOnClickListener(Activity activity)
	{
		this.activity = activity;
	}

	@Override
	public void onClick(View backButton)
	{
		this.activity.finish();
	}

}
