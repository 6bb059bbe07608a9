package com.dalberix.ciloyalty.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.dalberix.ciloyalty.FinishClickListener;

/**
 * Merchant app : Shows the merchant name and the share code for the customer
 * to type in. A tap anywhere closes it.
 */
public class SharedUIDCode extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.shared_uid_code);

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			((TextView) findViewById(R.id.sharedMerchantName)).setText(extras.getString("MERCHANT_NAME"));
			((TextView) findViewById(R.id.sharedUidCode)).setText(extras.getString("SHARED_UID_CODE"));
		}

		// The layout fills the content view, so a tap on any part of the screen reaches it.
		findViewById(android.R.id.content).setOnClickListener(new FinishClickListener(this));
	}
}
