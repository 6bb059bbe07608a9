package com.dalberix.ciloyalty;

import android.view.View;

public class ResetOnClickListener implements View.OnClickListener
{
	
	private DisplayManager dbManager;
	private ActivityRecord manager;
	private View view;

	public ResetOnClickListener(ActivityRecord manager, DisplayManager dbManager, View resetButton)
	{
		this.manager = manager;
		this.dbManager = dbManager;
		this.view = resetButton;
	}

	/**
	 * Clears the card, account and display data and resets the count to zero. Summary and buttons
	 * are refreshed last, so they show the cleared state.
	 */
	@Override
	public void onClick(View resetButton)
	{
		this.manager.clearActivityIndex();
		this.manager.clearLatestIndex();
		this.dbManager.clearValues();
		this.dbManager.refreshDisplay(true);
		this.manager.setUidIndicator(0);
		this.manager.refreshCurrentFragment();
		this.manager.refreshFragment();
	}

}
