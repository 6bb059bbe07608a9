/*
 * Tapping a reward row selects it by list position and shows dialog 3004 with "Redeem this
 * reward?", a blank line, and then the text selectReward returns.
 */
package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.AdapterView;

public class RewardItemClickListener
	implements AdapterView.OnItemClickListener
{

	private RewardListActivity activity;
	
	
	public RewardItemClickListener(RewardListActivity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onItemClick(AdapterView adapterView, View itemView, int position, long id)
	{
		String message = "Redeem this reward?\n\n" + activity.selectReward(position); 
		activity.showRewardDialog(3004, message);
	}
	
}
