package com.dalberix.ciloyalty;

import android.view.View;

public class ActionClickListener2
	implements View.OnClickListener
{

	private ActionCallback action;
	
	
	public ActionClickListener2(ActionCallback action)
	{
		this.action = action;
	}
	
	
	/**
	 * The view is disabled only while onAction runs; if onAction throws, it stays disabled.
	 */
	@Override
	public void onClick(View view)
	{
		// Disable the button
		view.setEnabled(false);
		// Perform action
		action.onAction();
		// Enable the button
		view.setEnabled(true);
	}
	
}
