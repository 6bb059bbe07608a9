/*
 * Parses the amount field and, for a value of zero or more, records it against the activity index
 * in the given database, then reports success. The button stays disabled while the click runs and
 * is re-enabled whatever the outcome.
 */
package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.TextView;

/**
 * Stores a typed amount with the activity index in the given database, then hands the
 * amount back to the amount input screen.
 */
public class AmountOKButtonOnClickListener implements View.OnClickListener
{
	
	private long activityIndex;
	private String databaseTypeID;
	private String databaseLocation;
	private AmountInputActivity activity;
	private TextView amountField;

	public AmountOKButtonOnClickListener(TextView amountField, long activityIndex, String databaseTypeID, String databaseLocation, AmountInputActivity activity)
	{
		this.amountField = amountField;
		this.activityIndex = activityIndex;
		this.databaseTypeID = databaseTypeID;
		this.databaseLocation = databaseLocation;
		this.activity = activity;
	}

	@Override
	public void onClick(View amountButton)
	{
		amountButton.setEnabled(false);
		// -1 stands for no valid amount: text such as "abc" or "-5" leaves it negative, so no
		// update happens.
		long amount = -1;
		try
		{
			amount = Long.parseLong(this.amountField.getText().toString());
		}
		catch (Exception e)
		{
			
		}
		if (amount >= 0)
		{
			try
			{
				PersistenceManager.updateActivityAmount(this.activityIndex, amount, this.databaseTypeID, this.databaseLocation);
				// Reached only if the update did not throw; a failure is logged and no result is
				// returned.
				activity.returnResult(true, amount);
			}
			catch (Exception e)
			{
				DebugLog.logError("AmountOKButtonOnClickListener", "Cannot update activity with amount", e);
			}
		}
		amountButton.setEnabled(true);
	}

}
