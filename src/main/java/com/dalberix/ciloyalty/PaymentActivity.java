/*
 * Records payments and reads the merchant profile that MerchantProfileActivity saves under the
 * same "Loyalty"/"default" keys. onCreate binds the amount, currency and description fields and
 * hands this activity to the preview, pay and status listeners. getAmount and getDescription turn
 * the field text into the values that savePaymentInfo stores. loadPaymentDetails assembles a
 * MerchantInfo from the stored properties, and onStart refreshes the shown currency from storage.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;

public class PaymentActivity extends Activity {
	
	private Button previewButton;
	private Button payButton;
	private Button statusButton;
	private TextView amountView;
	private TextView currencyView;
	private TextView descriptionView;	
	
	public String getAppName() {
		return "Loyalty";
	}

	public String getProfileName() {
		return "default";
	}
	
	protected void showToast(String message) {
		Toast.makeText(
				this, message,
				Toast.LENGTH_LONG).show();
	}		
	
	/**
	 * Only failure is reported, as a toast; a successful save is silent.
	 */
	public void saveOrReportError() {
		if (savePaymentInfo() == false) {
			showToast("Cannot save payment information.");
		}
	}
	
	protected boolean savePaymentInfo() {
		// An amount that cannot be parsed arrives here as -1 and is passed to insertPayment
		// unchanged.
		float amount = getAmount();
		String description = getDescription();
		return PersistenceManager.insertPayment(
				getAppName(), getProfileName(), amount, description);	
	}
	

	public MerchantInfo loadPaymentDetails() {
		MerchantInfo info = null;
		String merchantId =
			PersistenceManager.getProperty(
					getAppName(), getProfileName(), DataKey.MERCHANT_ID);
		String name = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_NAME);
		String phoneNumber = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.PHONE_NUMBER);		
		String paymentUsername = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.PAYMENT_USERNAME);
		String currency = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.PAYMENT_CURRENCY);
		String latStr = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_LATITUDE);
		String longStr =
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_LONGITUDE);	
		
		// Restore last known saved location (in most cases, stored location)
		boolean locationPresent = false;
		double latitude = 0;
		double longitude = 0;
		// For example, latitude "1.5" with longitude "abc" throws on the second parse.
		// locationPresent stays false and null is returned, even though latitude was already
		// assigned.
		if (latStr != null && longStr != null) {
			try {
				latitude = Double.parseDouble(latStr);
				longitude = Double.parseDouble(longStr);
				locationPresent = true;
			} catch (Exception ex) {
				Log.e("PaymentActivity", "Cannot get or use the location from the property table", ex);
			}
		}
		
		// All critical information is present
		if (merchantId != null && name != null && 
			merchantId.trim().length() > 0 && name.trim().length() > 0
			&& locationPresent == true) {
			
			info = new MerchantInfo(merchantId, name, phoneNumber, latitude, longitude, paymentUsername, currency);
			Log.i("PaymentActivity", "Merchant configuration loaded successfully from database");
		} else {
			Log.i("PaymentActivity", "No merchant configuration in the database !!!");
		}
		return info;
	}
	
	public float getAmount() {
		// Stays -1 when the field is empty or not a number, such as "" or "12,50"; "12.50" gives
		// 12.5.
		float amount = -1;
		try {
			String amountText = amountView.getText().toString();
			amount = Float.parseFloat(amountText);
		} catch (Exception ex) {
			// Intentionally ignored
		}
		return amount;
	}
	
	public String getDescription() {
		String description = descriptionView.getText().toString();
		if (description == null) {
			description = "";
		} else {
			description = description.trim();
		}
		// A blank description such as "   " becomes "My order", and " Latte " becomes "Latte".
		if (description.length() == 0) {
			description = "My order";
		}
		return description;		
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment);
		
		previewButton = (Button) findViewById(R.id.previewButton);
		payButton = (Button) findViewById(R.id.payButton);
		statusButton = (Button) findViewById(R.id.statusButton);
		amountView = (TextView) findViewById(R.id.amountField);
		currencyView = (TextView) findViewById(R.id.currencyField);
		descriptionView = (TextView) findViewById(R.id.descriptionField);
		
		previewButton.setOnClickListener(new PaymentQrCodeListener(this, true));  // In preview mode
		payButton.setOnClickListener(new PaymentQrCodeListener(this, false));     // In real mode
		statusButton.setOnClickListener(new PaymentStatusClickListener(this));
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		String currency = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.PAYMENT_CURRENCY);
		// Reading the currency in onStart rather than onCreate means a value saved elsewhere shows
		// each time this screen starts. A missing or blank value leaves the field's current text.
		if (currency != null && currency.trim().length() > 0) {
			this.currencyView.setText(currency);
		}
	}	
}
