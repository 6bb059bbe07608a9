/*
 * Lets a merchant edit a stored profile (name, phone number, icon URL, shop location, currency)
 * and saves it under the fixed app and profile keys "Loyalty" and "default". onCreate binds the
 * views, loads any saved profile with loadMerchantProfile, builds the location client, and then
 * lets a shared picture URL replace the icon field. A location reported to onLocationChanged is
 * held in pendingLocation until onResumeAction copies it into shopLocation. isReady and
 * startAction read only shopLocation. isReady writes the profile back, and saves nothing when the
 * name is blank or no shop location is set.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.R;

import java.net.URLEncoder;
import java.util.UUID;

public class MerchantProfileActivity extends Activity
implements
	NfcActionController,
	ActionCallback,
	com.google.android.gms.common.api.k, 
	com.google.android.gms.common.api.l {
	
	/**
	 * Built once in initLocationClient and used by requestLocationUpdates, a(Bundle),
	 * onLocationChanged and onDestroy, so initLocationClient must run in onCreate before any of
	 * them.
	 */
	private com.google.android.gms.common.api.i locationClient;
	
	/**
	 * The location last reported through onLocationChanged that has not yet been confirmed; it is
	 * never written to storage.
	 */
	private Location pendingLocation;
	/**
	 * The confirmed shop location, set from storage by loadMerchantProfile or from pendingLocation
	 * by onResumeAction; isReady and startAction both require it.
	 */
	private Location shopLocation;
	private String currency;
	
	private TextView merchantNameView;
	private TextView phoneNumberView;
	private TextView merchantIconView;
	private TextView currencyView;
	/**
	 * Holds either the ID read from storage or a new random UUID. isReady writes it only when
	 * storage has none, so an ID generated in a session that never passes isReady is replaced by a
	 * fresh one on the next load.
	 */
	private String merchantId;
	private ImageButton viewLocationButton;
	private ImageButton newLocationButton;
	
	private Button privacyButton;
	private Button previewButton;
	private Button okButton;	
	
	protected void initLocationClient() {
		locationClient =
			new com.google.android.gms.common.api.j(this)
			.a(com.google.android.gms.location.g.a)
			.a((com.google.android.gms.common.api.k) this)
			.a((com.google.android.gms.common.api.l) this)
			.b();
		Log.i("MerchantProfileActivity", "Location client initialized");
	}				
	
	public void requestLocationUpdates() {
		locationClient.a();
	}
	
	@Override
	public boolean isReady() {
		// Stays false on either validation failure, so nothing is written unless both the name and
		// shopLocation are present.
		boolean ready = false;
		String merchantName = this.merchantNameView.getText().toString();
		String phoneNumber = this.phoneNumberView.getText().toString();
		String merchantIcon = this.merchantIconView.getText().toString();
		
		// A name of only spaces counts as missing, while an empty phone number or icon is still
		// accepted and saved.
		if (merchantName.trim().length() == 0) {
			showToast("Name is needed.");
		} else if (shopLocation == null) {
			showToast("Please set the shop location.");
		} else {
			ready = true;

			String existingId =
				PersistenceManager.getProperty(
					getAppName(), getProfileName(), DataKey.MERCHANT_ID);
			
			// Writing the ID only when none is stored keeps the first saved ID fixed through later
			// edits of the profile.
			if (existingId == null) {
				// Update the merchant ID if not already in the database
				PersistenceManager.setProperty(
					getAppName(), getProfileName(), 
					DataKey.MERCHANT_ID, merchantId);
				Log.i("MerchantProfileActivity",
					"No merchant ID in the database, so saving this : " + merchantId);
			} else {
				// Skip saving if there is an existing ID
				Log.i("MerchantProfileActivity",
					"Merchant ID is already in the database, so will not saved again");
			}
			
			// Always try to update the name, number and icon, with whatever information currently present
			PersistenceManager.setProperty(
					getAppName(), getProfileName(), 
					DataKey.MERCHANT_NAME, merchantName);
			PersistenceManager.setProperty(
					getAppName(), getProfileName(), 
					DataKey.PHONE_NUMBER, phoneNumber);
			PersistenceManager.setProperty(
					getAppName(), getProfileName(), 
					DataKey.MERCHANT_ICON, merchantIcon);
			
			// Always try to save the current location
			PersistenceManager.setProperty(
					getAppName(), getProfileName(), 
					DataKey.MERCHANT_LATITUDE, String.valueOf(shopLocation.getLatitude()));
			// Coordinates are stored as decimal strings, for example 1.5 as "1.5".
			// loadMerchantProfile and PaymentActivity parse them back with Double.parseDouble.
			PersistenceManager.setProperty(
					getAppName(), getProfileName(), 
					DataKey.MERCHANT_LONGITUDE, String.valueOf(shopLocation.getLongitude()));
		}
		return ready;
	}

	/**
	 * Opens a map viewer at the shop location with a geo: URI at zoom 15, labelled with the shop
	 * name. For example, lat 1.5, lng 103.8 and "Cake Shop" give
	 * "geo:0,0?z=15&q=1.5,103.8(Cake+Shop)". Without a location it only shows a toast.
	 */
	@Override
	public void startAction() {
		if (shopLocation == null) {
			showToast("Please set the shop location.");
		} else {
			String label = this.merchantNameView.getText().toString();
			// A blank name still gives a labelled marker: "   " becomes "My Shop", which is
			// encoded as "My+Shop".
			if (label.trim().length() == 0) {
				label = "My Shop";
			}
			double lat = shopLocation.getLatitude();
			double lng = shopLocation.getLongitude();
			
			Uri mapUri = null;
			// URLEncoder.encode declares a checked exception for unknown charsets. On any failure
			// mapUri stays null and no intent is started.
			try {
				mapUri =
						Uri.parse("geo:0,0?z=15&q="+lat+","+lng+"("+URLEncoder.encode(label, "UTF-8")+")");
			} catch (Exception e) {
				Log.e("MerchantProfileActivity", "Location URI cannot be constructed", e);
			}
			
			if (mapUri != null) {
				Intent mapIntent = new Intent(Intent.ACTION_VIEW, mapUri);
				startActivity(mapIntent);				
			}
		}
	}		

	@Override
	public void stopAction() {
		// Nothing is stopped here; stopAction only calls requestLocationUpdates.
		requestLocationUpdates();
	}
	
	protected void showToast(String message) {
		Toast.makeText(
				this, message,
				Toast.LENGTH_LONG).show();
	}	
	
	/**
	 * PaymentActivity, PaymentListActivity and RewardConfigurationActivity return the same app and
	 * profile names, so the data written here is the data they read.
	 */
	public String getAppName() {
		return "Loyalty";
	}
	
	public String getProfileName() {
		return "default";
	}

	protected void setCurrency(String currency) {		
		this.currency = currency;
		// For example, null gives "Currency (Press to change)" and "EUR" gives "EUR (Press to
		// change)".
		String label = (currency == null ? "Currency" : currency) + " (Press to change)";
		currencyView.setText(label);
	}
	
	@Override
	public void a(Bundle connectionHint) {
		// A Location taken from the client here goes straight into onLocationChanged, so it passes
		// through the same confirmation dialog as later updates. A null result is only logged.
		Location loc = com.google.android.gms.location.g.b.a(locationClient);
		if (loc != null) {
			this.onLocationChanged(loc);
		}
		Log.i("MerchantProfileActivity", "Location client connected");
	}
	
	@Override
	public void a(com.google.android.gms.common.a result) {
		// Connection failure and suspension are only logged; shopLocation keeps its value and the
		// user sees no message.
		Log.i("MerchantProfileActivity", "GoogleApiClient connection has failed");
	}
	
	@Override
	public void a(int cause) {
		Log.i("MerchantProfileActivity", "GoogleApiClient connection has been suspend");
	}
	
	public void onLocationChanged(Location location) {
		Log.i("MerchantProfileActivity", "Location client detects location change : " + location);
		// A null location is only logged: no dialog appears and pendingLocation keeps its previous
		// value.
		if (location != null) {
			// Release the location client
			this.locationClient.b();

			// Queue up new location waiting for confirmation
			pendingLocation = location;

			// Ask for confirmation
			showConfirmDialog(
					1501,
					"Location",
					"I confirm my shop is here, or I am based here.",
					new ActionCallback2(this),
					new NoOpCompletionAction());			
    		
		}
	}
	
	@Override
	public void onAction() {
		// The dialog only informs: OK runs a no-op action and cancel is null, so no profile state
		// changes.
		showConfirmDialog(
			1502,
			"Privacy",
			"The name and phone number are stored on this device.\n\n" +
				"They will be sent to the server for delivery to ad recipients, " +
				"each time you advertise.\n\n" +
				"Upon successful ad delivery, they will be automatically deleted from the server.\n\n" +
				"The time they spend on the server is typically less than 1 minute.\n\n" +
				"They are not used for any other purpose.",
			new NoOpCompletionAction(), null);
	}
	
	public void showConfirmDialog(
			int dialogId,
			String title,
			String message,
			Action okAction, 
			Action cancelAction) {
		ConfirmMessageDialog dialog = null;
		// Only IDs 1501 and 1502 build a dialog, and both are shown under the fragment tag
		// "dialog"; any other ID returns without showing anything.
		switch (dialogId) {
		case 1501:
		case 1502:
			dialog = new ConfirmMessageDialog(title, message);
			dialog.setActions(okAction, cancelAction);
			break;
		default:
			break;
		}
		if (dialog != null) {
			dialog.show(getFragmentManager(), "dialog");
		}
	}
	
	@Override
	public void onConfirm() {
		// Leave this activity once the user confirms the helper dialog
		this.finish();
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
		// Only request code 3301 is handled. A cancelled result, missing extras or a missing
		// "CURRENCY" key leaves the current currency as it was.
		case 3301:
			if (resultCode == Activity.RESULT_OK) {
				Bundle bundle = data.getExtras();
				if (bundle != null) {
					String currency = bundle.getString("CURRENCY");
					if (currency != null) {
						setCurrency(currency);
					}
				}
			}
			break;
		default:
			break;
		}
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
	
	protected void loadMerchantProfile() {
		// Try loading name, phone number, etc., from the database
		String storedId =
			PersistenceManager.getProperty(
					getAppName(), getProfileName(), DataKey.MERCHANT_ID);
		String name = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_NAME);
		String phoneNumber = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.PHONE_NUMBER);
		String merchantIcon = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_ICON);
		String latStr = 
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_LATITUDE);
		String longStr =
			PersistenceManager.getProperty(
				getAppName(), getProfileName(), DataKey.MERCHANT_LONGITUDE);	
		
		// Restore last known saved location (in most cases, stored location)
		Location loc = null;
		// Both coordinates must be present and must parse. If either fails, loc stays null and the
		// user must set the location again before isReady will save.
		if (latStr != null && longStr != null) {
			try {
				double lat = Double.parseDouble(latStr);
				double longitude = Double.parseDouble(longStr);
				// The provider name only tags the rebuilt Location; latitude and longitude are the
				// only values restored.
				loc = new Location(LocationManager.NETWORK_PROVIDER);
				loc.setLatitude(lat);
				loc.setLongitude(longitude);
			} catch (Exception ex) {
				Log.e("MerchantProfileActivity", "Cannot get or use the location from the property table", ex);
				loc = null;
			}
		}
		
		if (storedId == null) {  // First time loading this profile
			this.merchantId = UUID.randomUUID().toString();      // 32 digits + 4 hyphen chars
			Log.i("MerchantProfileActivity",
					"No merchant ID in the database, so generating one : " + this.merchantId);
		} else {
			this.merchantId = storedId;
			Log.i("MerchantProfileActivity",
					"Merchant ID retrieved from the database : " + this.merchantId);
		}
		// Each view is overwritten only when its stored value is non-null; otherwise it keeps the
		// layout's text.
		if (name != null) {
			this.merchantNameView.setText(name);
		}
		if (phoneNumber != null) {
			this.phoneNumberView.setText(phoneNumber);
		}
		if (merchantIcon != null) {
			this.merchantIconView.setText(merchantIcon);
		}
		// This is assigned even when loc is null, so a profile with no stored coordinates starts
		// with no shop location.
		this.shopLocation = loc;
	}	
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.merchant_profile);

		merchantNameView = (TextView) findViewById(R.id.merchantNameField);
		phoneNumberView = (TextView) findViewById(R.id.phoneNumberField);
		merchantIconView = (TextView) findViewById(R.id.merchantIconField);
		currencyView = (TextView) findViewById(R.id.merchantCurrencyField);
			
		viewLocationButton = (ImageButton) findViewById(R.id.viewLocationButton);
		viewLocationButton.setOnClickListener(new StepClickListener(this));		

		newLocationButton = (ImageButton) findViewById(R.id.newLocationButton);
		newLocationButton.setOnClickListener(new ControllerClickListener(this));

		okButton = (Button) findViewById(R.id.okButton);
		okButton.setOnClickListener(new ConditionalClickListener(this));
		
		privacyButton = (Button) findViewById(R.id.privacyButton);
		privacyButton.setOnClickListener(new ActionClickListener2(this));
		
		previewButton = (Button) findViewById(R.id.previewButton);
		previewButton.setOnClickListener(new PictureButtonListener(this, this.merchantIconView));
		
		// The order matters: the views must be bound before loadMerchantProfile writes into them,
		// and handleIncomingPicture runs last so a shared URL replaces the stored icon.
		this.loadMerchantProfile();
		this.initLocationClient();
		this.handleIncomingPicture();
	}
	
	protected String toDriveDownloadUrl(String url) {
		String directUrl = url;
		if (url.indexOf("google.com") != -1) {
			String[] tokens = url.split("/");
			String fileId = null;
			for (String token : tokens) {
				if (token.length() > 10 && token.indexOf("google") == -1) {
					fileId = token;
					break;
				}
			}
			directUrl = "https://drive.google.com/uc?export=download&id=" + fileId;
		}
		return directUrl;
	}
	
	protected String toDirectDropboxUrl(String url) {
		String directUrl = url;
		if (url.indexOf("www.dropbox.com") != -1) {
			directUrl = url.replace("www.dropbox.com", "dl.dropbox.com");
		}
		return directUrl;
	}
	
	protected void handleIncomingPicture() {
		Intent intent = this.getIntent();
		if (intent != null) {
			Uri data = intent.getData();
			String urlVal = null;
			// The data URI takes precedence, and EXTRA_TEXT is read only when the intent has none.
			if (data == null) {
				// Assume it is in the "EXTRA_TEXT"
				urlVal = intent.getStringExtra(Intent.EXTRA_TEXT);
				Log.i("MerchantProfileActivity", "Incoming picture URL is in android.intent.extra.TEXT");
			} else {
				// Assume it is in the "data"
				urlVal = data.toString();
				Log.i("MerchantProfileActivity", "Incoming picture URL is in data");
			}
			if (urlVal != null) {
				// The Drive conversion runs before the Dropbox one. The result only fills the icon
				// field and is stored only when isReady next runs.
				urlVal = this.toDriveDownloadUrl(urlVal);
				urlVal = this.toDirectDropboxUrl(urlVal);
				this.merchantIconView.setText(urlVal);
				Log.i("MerchantProfileActivity", "Incoming picture URL : " + urlVal);
			}
		}
	}
	
	@Override
	public void onDestroy() {		
		// Release location client
		this.locationClient.b();
		
		super.onDestroy();
	}	
	
	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	/**
	 * Copies whatever is pending, so if no location was ever reported this sets shopLocation to
	 * null.
	 */
	@Override
	public void onResumeAction() {
		// Accept pending location as the shop location
		shopLocation = pendingLocation;
	}	
}
