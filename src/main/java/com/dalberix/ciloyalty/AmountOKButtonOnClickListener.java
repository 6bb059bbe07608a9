package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.TextView;

/**
 * Stores a typed amount against an account and card, then hands the amount back to the amount
 * input screen.
 */
public class AmountOKButtonOnClickListener implements View.OnClickListener
{
	
	private long accountId;
	private String cardNumber;
	private String cardType;
	private AmountInputActivity activity;
	private TextView amountField;

	public AmountOKButtonOnClickListener(TextView amountField, long accountId, String cardNumber, String cardType, AmountInputActivity activity)
	{
		this.amountField = amountField;
		this.accountId = accountId;
		this.cardNumber = cardNumber;
		this.cardType = cardType;
		this.activity = activity;
	}

	@Override
	public void onClick(View amountButton)
	{
		// Disabled while processing to block repeat taps. It is re-enabled on every path,
		// including failures.
		amountButton.setEnabled(false);
		// Empty or non-numeric input leaves -1, so nothing is stored or returned.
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
				PersistenceManager.updateActivityAmount(this.accountId, amount, this.cardNumber, this.cardType);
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
