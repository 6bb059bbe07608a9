package com.dalberix.ciloyalty;

import android.content.Intent;
import android.view.View;

/**
 * Status button listener of the payment screen: shows the recent payments.
 */
public class PaymentStatusClickListener implements View.OnClickListener {

	private PaymentActivity activity;

	public PaymentStatusClickListener(PaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, PaymentListActivity.class);
		activity.startActivity(intent);
	}

}
