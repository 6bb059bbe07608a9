package com.dalberix.ciloyalty;

import android.content.DialogInterface;

/**
 * OK handler of the reward confirmation: finishes the reward list with the chosen reward.
 */
public class RewardOkListener
	implements DialogInterface.OnClickListener
{

	private RewardListActivity activity;
	
	
	public RewardOkListener(RewardListActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		activity.finishWithResult(true);
	}
}
