/*
 * Opens the payment list screen from the amount input activity and expects a result back under
 * request code 211112.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.view.View;

/**
 * Listener for the payment list button for showing payment list.  
 */
public class PaymentListButtonListener implements View.OnClickListener {

	private AmountInputActivity activity ;
	
	public PaymentListButtonListener(AmountInputActivity activity) {
		this.activity = activity ;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(this.activity, PaymentListActivity.class);
		// The activity's onActivityResult receives the outcome tagged 211112.
		this.activity.startActivityForResult(intent, 211112);
	}

}
