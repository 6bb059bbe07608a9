/*
 * Click handler that reloads the activity display through showRewardsOrAmount(false, false),
 * disabling the clicked button before the call and enabling it again afterwards.
 */
package com.dalberix.ciloyalty;

import android.view.View;

public class DisplayRefreshListener
	implements View.OnClickListener
{
	private ActivityRecord display;
	
	
	public DisplayRefreshListener(ActivityRecord display)
	{
		this.display = display;
	}
	
	
	@Override
	public void onClick(View button)
	{
		// Disable button
		button.setEnabled(false);
		// Reload the activity display
		display.showRewardsOrAmount(false, false);
		// Re-enable button
		button.setEnabled(true);
	}

}
