/*
 * Click handler that ends the reward list screen by calling finishWithResult(false) on the stored
 * activity, whichever view was clicked.
 */
package com.dalberix.ciloyalty;

import android.view.View;

public class CancelClickListener
	implements View.OnClickListener
{
	
	private RewardListActivity activity;
	
	
	public CancelClickListener(RewardListActivity rewardListActivity)
	{
		this.activity = rewardListActivity;
	}
	
	
	@Override
	public void onClick(View button)
	{
		activity.finishWithResult(false);
	}
}
