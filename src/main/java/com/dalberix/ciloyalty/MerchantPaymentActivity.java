/*
 * Lets a merchant set a payment username and currency, stores them as persistent properties under
 * the Loyalty app and default name, and can open the shop location in a map app. loadSettings
 * fills the fields on creation. The currency field starts a selection whose answer comes back in
 * onActivityResult under request code 3301. isReady writes the current username and currency back
 * before reporting readiness. startAction builds a geo URI from shopLocation, which onResumeAction
 * copies from currentLocation.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;

import java.net.URLEncoder;

/**
 * This controller class lets a merchant set the payment username and currency, 
 * and can show the shop location on a map. 
 */
public class MerchantPaymentActivity extends Activity implements NfcActionController {
	private Location currentLocation;
	private Location shopLocation;
	
	private TextView shopNameField;
	
	private Button okButton;
	private Button paypalButton;
	private TextView usernameField;
	private TextView currencyField;
	private String currencyCode;
	
	protected void showToast(String text) {
		Toast.makeText(MerchantPaymentActivity.this, text, Toast.LENGTH_LONG).show();
	}
	
	@Override
	public boolean isReady() {
		// Remember last settings (username, currency)
		{
			String username = usernameField.getText().toString();
			
			PersistenceManager.setProperty(getAppName(), getDefaultName(), DataKey.PAYMENT_USERNAME, username);
			// getCurrencyOrEmpty stores an empty string rather than null when no currency was
			// chosen.
			PersistenceManager.setProperty(getAppName(), getDefaultName(), DataKey.PAYMENT_CURRENCY, getCurrencyOrEmpty());						
		} 
		
		return true;
	}
	
	@Override
    public void startAction() {
    	// Start map activity
    	if(shopLocation == null) {
    		// Without a location nothing is launched, and the user only sees the toast.
    		showToast("Please set the shop location.");
    		return; 
    	}
    	
    	String label = shopNameField.getText().toString();
    	// A blank or whitespace-only shop name falls back to My Shop as the map label.
    	if(label.trim().length() == 0) {
    		label = "My Shop";
    	}
    	double lat = shopLocation.getLatitude();
    	double lon = shopLocation.getLongitude();

    	Uri uri = null;
    	// URLEncoder.encode declares UnsupportedEncodingException, so the URI is built inside a
    	// try. On failure the URI is left null, which skips the map launch.
    	try {
    		// Zoom level 15 with the shop coordinates and label as query. For example, 48.2, 16.37
    		// and "My Shop" give "geo:0,0?z=15&q=48.2,16.37(My+Shop)".
    		uri = Uri.parse("geo:0,0?z=15&q=" + lat + ","
            		+ lon + "(" + URLEncoder.encode(label, "UTF-8") + ")");
    	} catch(Exception x) {
    		Log.e("MerchantPaymentActivity", "Location URI cannot be constructed", x);
    		uri = null;
    	}
    	
    	if(uri != null) {
    		startActivity(new Intent(android.content.Intent.ACTION_VIEW, uri));
    	}	    	
    }
    
	protected void showCurrency(String currencyCode) {
		// The field keeps the real value, possibly null, before the local copy is replaced for
		// display. A null code shows "Currency (Press to change)", and getCurrencyOrEmpty still
		// reports an empty string.
		this.currencyCode = currencyCode;
		if(currencyCode == null) {
			currencyCode = "Currency";
		}
		currencyCode += " (Press to change)"; 
				
		currencyField.setText(currencyCode);
    }
	
	@Override
	public void stopAction() {
    }

	@Override
	public void onResumeAction() {
		this.shopLocation = currentLocation;
	}

	@Override
	public void onConfirm() {
		finish();
	}

	public String getAppName() {
		return "Loyalty";
	}

	public String getDefaultName() {
		return "default";
	}
	
	protected void loadSettings() {
		String username = PersistenceManager.getProperty(getAppName(), getDefaultName(), DataKey.PAYMENT_USERNAME);
		String currency = PersistenceManager.getProperty(getAppName(), getDefaultName(), DataKey.PAYMENT_CURRENCY);
		if(username != null) {
			usernameField.setText(username);
		}
		showCurrency(currency);
	}
	
	protected String getCurrencyOrEmpty() {
		return currencyCode == null ? "" : currencyCode;        					    			
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch(requestCode) {
		// Currency list result
		case 3301:
			if(resultCode == RESULT_OK) {
				Bundle extras = data.getExtras();
				// Missing extras or a missing code leave the current currency as it was.
				if(extras != null) {
					String currencyCode = extras.getString("CURRENCY");
					if(currencyCode != null) {
						showCurrency(currencyCode);
					}
				}
			}
			break;
		}
	}
    
    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.merchant_payment);
        
		usernameField = ((TextView) findViewById(R.id.merchantPaymentUsernameField));
		
		currencyField = ((TextView) findViewById(R.id.merchantPaymentCurrencyField));
		currencyField.setOnClickListener(new CurrencyButtonListener(this));
		
		okButton = ((Button) findViewById(R.id.okButton));
		okButton.setOnClickListener(new ConditionalClickListener(this));
		paypalButton = ((Button) findViewById(R.id.paypalRegistrationButton));
		paypalButton.setOnClickListener(new PaypalRegistrationClickListener(this));
		// Runs after the fields are bound, since it writes into usernameField and currencyField.
		loadSettings();
	}
	
	@Override
	public void onPause() {
		super.onPause();
	}
	
	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	public void onResume() {
		super.onResume();
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
}
