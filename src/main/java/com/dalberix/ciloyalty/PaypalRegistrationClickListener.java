package com.dalberix.ciloyalty;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

/**
 * Opens PayPal's sign-up page in the browser, so the merchant can get the payment username asked
 * for on the merchant payment screen.
 */
public class PaypalRegistrationClickListener implements View.OnClickListener {

	private MerchantPaymentActivity activity;

	public PaypalRegistrationClickListener(MerchantPaymentActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.paypal.com/signup"));
		activity.startActivity(intent);
	}

}
