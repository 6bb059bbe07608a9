/*
 * Click handler that clears the activity's current and latest indices and every displayed value,
 * redraws the display and sets the UID indicator to 0. It then calls both fragment refresh
 * methods.
 */
package com.dalberix.ciloyalty;

import android.view.View;

public class ResetOnClickListener implements View.OnClickListener
{
	
	private DisplayManager displayManager;
	private ActivityRecord activity;
	private View uidView;

	public ResetOnClickListener(ActivityRecord activity, DisplayManager displayManager, View uidView)
	{
		this.activity = activity;
		this.displayManager = displayManager;
		this.uidView = uidView;
	}

	@Override
	public void onClick(View resetButton)
	{
		this.activity.clearActivityIndex();
		this.activity.clearLatestIndex();
		this.displayManager.clearValues();
		this.displayManager.refreshDisplay(true);
		this.activity.setUidIndicator(0);
		this.activity.refreshCurrentFragment();
		this.activity.refreshFragment();
	}

}
