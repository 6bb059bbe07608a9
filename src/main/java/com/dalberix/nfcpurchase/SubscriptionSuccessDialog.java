/*
 * Confirmation dialog that uses the subscription id as its title and asks the user to tap the card
 * or tag again. ConfirmationDialogFragment builds the dialog.
 */
package com.dalberix.nfcpurchase;

import android.app.Dialog;
import android.os.Bundle;

import com.dalberix.ciloyalty.ConfirmationDialogFragment;

public class SubscriptionSuccessDialog extends ConfirmationDialogFragment {
	private String subscriptionId = null;
	
	/**
	 * The no-argument constructor leaves the title null.
	 */
	public SubscriptionSuccessDialog() {
	}
	
	public SubscriptionSuccessDialog(String subscriptionId) {
		this.subscriptionId = subscriptionId;
	}
	
	@Override
	protected String getTitle() {
		return(subscriptionId);
	}
	
	@Override
	protected String getMessage() {
		return("Subscription is successful.  Please tap the loyalty card / tag again.");
	}

	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState) {
		return(super.onCreateDialog(savedInstanceState));
	}
}
