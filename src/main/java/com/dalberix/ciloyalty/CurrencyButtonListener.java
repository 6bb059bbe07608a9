/*
 * Opens the currency list screen and passes the payment activity's current currency, or an empty
 * string, under key CURRENCY. It waits for a result tagged 3301.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

/**
 * Listener for the currency button on the merchant payment activity. 
 */
class CurrencyButtonListener implements View.OnClickListener {

	final MerchantPaymentActivity activity;
	
	CurrencyButtonListener(MerchantPaymentActivity activity) {
		super();
		this.activity = activity;
	}
	
	@Override
	public void onClick(View v) {
		Intent intent = new Intent(activity, CurrencyListActivity.class);
		Bundle bundle = new Bundle();
		bundle.putString("CURRENCY", activity.getCurrencyOrEmpty());
		intent.putExtras(bundle);
		// Android hands the result back to the activity's onActivityResult with request code 3301.
		activity.startActivityForResult(intent, 3301);
	}
}
