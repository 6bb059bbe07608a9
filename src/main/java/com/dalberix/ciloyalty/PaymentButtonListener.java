package com.dalberix.ciloyalty;

import android.content.Intent;
import android.view.View;

/**
 * Payment button listener for pressing on the payment button. 
 */
class PaymentButtonListener implements View.OnClickListener {

	final ActivityRecord launcher;
				
	PaymentButtonListener(ActivityRecord launcher) {
		this.launcher = launcher;
	}
	
	@Override
	public void onClick(View v) {
		// Opens the payment screen from the launcher with no extras, and no result is requested.
		Intent intent = new Intent(launcher, PaymentActivity.class);
		launcher.startActivity(intent);
	}

}
