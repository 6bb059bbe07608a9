/*
 * Save handler for the reward configuration screen. It reads one RewardRecord per row from
 * parallel arrays of view ids (index, active checkbox, amount, visits, description). It passes the
 * whole collection to PersistenceManager.updateRewardConfigurations for the activity's app and
 * profile name, then finishes the activity.
 */
package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Collection;

public class RewardConfigSaveListener
	implements View.OnClickListener
{

	private RewardConfigurationActivity activity;
	
	
	public RewardConfigSaveListener(RewardConfigurationActivity activity)
	{
		this.activity = activity;
	}
	
	
	protected void saveRewards()
	{
		// Prepare reward details
		Collection<RewardRecord> rewards = new ArrayList<RewardRecord>();
		// The index-number array sets the row count, and the other four arrays are read at the
		// same position, so each must be at least as long.
		for (int i = 0, last = RewardConfigurationActivity.indexNumberFieldIds.length - 1; i <= last; i++)
			rewards.add(
				new RewardRecord(
					readInt(RewardConfigurationActivity.indexNumberFieldIds[i]), 
					isChecked(RewardConfigurationActivity.activeFieldIds[i]), 
					readInt(RewardConfigurationActivity.amountFieldIds[i]), 
					readInt(RewardConfigurationActivity.visitsFieldIds[i]), 
					readText(RewardConfigurationActivity.descriptionFieldIds[i])));
		// Save
		PersistenceManager.updateRewardConfigurations(
			rewards,
			activity.getAppName(), 
			activity.getProfileName());
	}
	
	
	protected boolean isChecked(int resourceId)
	{
		return ((CheckBox)activity.findViewById(resourceId)).isChecked();
	}
	
	
	protected int readInt(int resourceId)
	{
		String valueStr = ((TextView)activity.findViewById(resourceId)).getText().toString();
		// Empty text, non-numeric text or a value outside the int range leaves the default 0, so
		// "12a" is saved as 0.
		int value = 0;
		try
		{
			value = Integer.parseInt(valueStr);
		}
		catch (Exception e) {} 
		return value;
	}
	
	
	protected String readText(int resourceId)
	{
		return ((TextView)activity.findViewById(resourceId)).getText().toString();
	}
	
	
	@Override
	public void onClick(View button)
	{
		button.setEnabled(false);
		try
		{
			saveRewards();
			activity.finish();
		}
		catch (Exception e)
		{
			DebugLog.logError("RewardConfigurationOKButtonOnClickListener", "Cannot save the reward configurations", e);
		}
		button.setEnabled(true);
	}
	
}
