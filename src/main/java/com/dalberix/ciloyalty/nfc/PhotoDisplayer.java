/*
 * Shows a card received through intent extras, either as a decoded photo or as text, and gives the
 * same content to the inherited share button. When UID sharing is enabled, shareUID makes a
 * three-digit code, and sendUidToServer posts it through a WebServiceTask together with the UID
 * and the stored merchant details. showShareCodeScreen shows the code and opens SharedUIDCode.
 * Merchant details come from the Loyalty/default property store through loadMerchant, and an
 * incomplete configuration stops the send with a toast.
 */
package com.dalberix.ciloyalty.nfc;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.DataKey;
import com.dalberix.ciloyalty.DebugLog;
import com.dalberix.ciloyalty.MerchantInfo;
import com.dalberix.ciloyalty.PersistenceManager;
import com.dalberix.ciloyalty.PhotoDisplayCallback;
import com.dalberix.ciloyalty.WebServiceTask;
import com.dalberix.ciloyalty.FinishClickListener;

import java.security.SecureRandom;

/**
 * Merchant app : Shows the card as a photo or as text, and can send its UID
 * to the server for sharing.
 */
public class PhotoDisplayer extends ImageSharingActivity {

	private String uid;
	/**
	 * Static, so it is shared by all instances and the next code differs from the previous one
	 * even across screens.
	 */
	private static int lastGeneratedCode = 0;
	private static final SecureRandom shareCodeRandom = new SecureRandom();

	protected int generateShareCode() {
		int shareCode;
		// nextInt(900) yields 0 to 899, so codes run from 100 to 999; the loop draws again only
		// when it repeats the previous code, so two consecutive codes never match.
		do {
			// Make sure that the code is three digits
			shareCode = 100 + shareCodeRandom.nextInt(900);
		} while (shareCode == lastGeneratedCode);
		lastGeneratedCode = shareCode;
		return shareCode;
	}

	protected void sendUidToServer(String uid, int code) {
		MerchantInfo merchantInfo = loadMerchant();
		// loadMerchant returns null unless the ID, the name and both coordinates are usable, so
		// nothing is sent without a full configuration.
		if (merchantInfo == null) {
			showToast("Please configure merchant first.");
		} else {
			PhotoDisplayCallback callback = new PhotoDisplayCallback(this, merchantInfo.getMerchantName(), code);
			WebServiceTask task = new WebServiceTask(1, PhotoDisplayer.this, "Sharing...", callback,
					null, "Card sharing");
			task.addParam("merchantID", merchantInfo.getMerchantId());
			task.addParam("merchantName", merchantInfo.getMerchantName());
			// The coordinates and the code travel as strings made by String.valueOf.
			task.addParam("longitude", String.valueOf(merchantInfo.getLongitude()));
			task.addParam("latitude", String.valueOf(merchantInfo.getLatitude()));
			task.addParam("uid", uid);
			task.addParam("code", String.valueOf(code));
			try {
				String serverAddressTag = "SERVER_ADDRESS";
				String serverAddress = "http://SERVER_ADDRESS/ls/r/sm/shareUID";
				String actualServerAddress = "loyalty.example";
				// The request URL is formed by putting the host name in place of the
				// SERVER_ADDRESS token in the template.
				String url = serverAddress.replace(serverAddressTag, actualServerAddress);
				task.execute(new String[] { url });
				DebugLog.logDebug("PhotoDisplayer", "Sent out this UID for sharing : " + uid);
			} catch (Exception e) {
				// A failure to start the task is only logged, so the user sees no message for it.
				DebugLog.logError("PhotoDisplayer", "Unable to share UID through server", e);
			}
		}
	}

	protected MerchantInfo loadMerchant() {
		String merchantID = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.MERCHANT_ID);
		String merchantName = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.MERCHANT_NAME);
		String phoneNumber = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.PHONE_NUMBER);
		String latitudeStr = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.MERCHANT_LATITUDE);
		String longitudeStr = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.MERCHANT_LONGITUDE);
		String advSubscription = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.ADVERTISEMENT_SUBSCRIPTION);
		boolean activeFlag = false;
		// Only the exact string 1 marks the subscription as active; null or any other value leaves
		// it inactive.
		if(advSubscription != null && advSubscription.equals("1")) {
			activeFlag = true;
		}
		String accessToken = PersistenceManager.getProperty(getStorageName(), getStorageKey(), DataKey.ADVERTISEMENT_AGENT);
		
		double latitude = 0;
		double longitude = 0;
		boolean locationLoaded = false;
		// Both coordinates must be present and parse as doubles; otherwise locationLoaded stays
		// false, and the method returns null even when the ID and name are valid.
		if (latitudeStr != null && longitudeStr != null) {
			try {
				latitude = Double.parseDouble(latitudeStr);
				longitude = Double.parseDouble(longitudeStr);
				locationLoaded = true;
			} catch (Exception e) {
				DebugLog.logError("PhotoDisplayer", "Cannot get or use the location from the property table", e);
			}
		}
		MerchantInfo merchantInfo = null;
		// A blank or whitespace-only ID or name counts as missing, while the phone number and
		// access token may still be null.
		if (merchantID != null && merchantName != null && merchantID.trim().length() > 0
				&& merchantName.trim().length() > 0 && locationLoaded == true) {
			merchantInfo = new MerchantInfo(merchantID, merchantName, phoneNumber, latitude, longitude);
			merchantInfo.setActive(activeFlag);
			merchantInfo.setAccessToken(accessToken);
			DebugLog.logDebug("PhotoDisplayer", "Merchant configuration loaded successfully from database");
		} else {
			DebugLog.logDebug("PhotoDisplayer", "No merchant configuration in the database !!!");
		}
		return merchantInfo;
	}

	/**
	 * Show message dialogs using Android system Toast
	 * 
	 * @param message
	 *            Message to show
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	public void showShareCodeScreen(String merchantName, int code) {
		TextView shareCodeField = (TextView) findViewById(R.id.shareCodeField);
		shareCodeField.setText(String.valueOf(code));
		
		Intent intent = new Intent(this, SharedUIDCode.class);
		Bundle b = new Bundle();
		// A null merchant name becomes an empty string, so the extra is never null.
		b.putString("MERCHANT_NAME", merchantName == null ? "" : merchantName);
		b.putString("SHARED_UID_CODE", String.valueOf(code));
		intent.putExtras(b);
		
		startActivity(intent);
	}

	public String getStorageName() {
		return "Loyalty";
	}

	public String getStorageKey() {
		return "default";
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		DisplayMetrics metrics = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metrics);

		// Debug area starts
		final String tag = "PhotoDisplayer";
		int screenWidth = metrics.widthPixels;
		int screenHeight = metrics.heightPixels;
		DebugLog.logDebug(tag, "Screen size width x height = " + screenWidth + " x " + screenHeight);
		// Debug area ends

		if (metrics.widthPixels > metrics.heightPixels) {
			// Chosen only when width is strictly greater: 1280 x 720 gets this layout, and a
			// square screen gets the height-bigger one.
			setContentView(R.layout.photo_gui_width_bigger);
		} else {
			setContentView(R.layout.photo_gui_height_bigger);
		}

		ImageView singlePhotoField = (ImageView) findViewById(R.id.singlePhotoField);
		TextView textField = (TextView) findViewById(R.id.textField);
		TextView instructionField = (TextView) findViewById(R.id.instructionField);
		View outerLayout = findViewById(R.id.outerLayout);

		Bundle extras = getIntent().getExtras();
		// Cleared here, so a launch without extras leaves shareUID nothing to send.
		uid = null;
		if (extras != null) {
			String activityTitle = extras.getString("TITLE");
			setTitle(activityTitle);

			String uidShare = extras.getString("UID_SHARE");
			// Unless there is an explicit request for UID sharing, the UID
			// sharing should be disabled on this panel
			if (uidShare == null || uidShare.equals("false")) {
				// Hidden when UID_SHARE is absent or exactly false; any other value keeps the
				// group visible.
				findViewById(R.id.uidShareGroup).setVisibility(View.GONE);
			}

			byte[] bytes = extras.getByteArray("PHOTO");
			String text = extras.getString("TEXT");
			this.uid = extras.getString("UID");

			// Photo bytes win over TEXT; when both are present, the text is used neither for
			// display nor for sharing.
			if (bytes != null) {
				Bitmap photoBitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
				singlePhotoField.setImageBitmap(photoBitmap);
				textField.setVisibility(View.GONE);
				instructionField.setText("To be scanned by customer");

				try {
					// IMAGE_TYPE becomes both the temp file suffix and the image MIME subtype; if
					// saving fails, it is logged and the photo is still shown.
					saveSharableImage(bytes, extras.getString("IMAGE_TYPE"));
				} catch (Exception e) {
					DebugLog.logError("PhotoDisplayer", "Cannot prepare the sharable image", e);
				}
				// Clearing the text makes shareFile send the image.
				setShareText(null);
			} else {
				singlePhotoField.setVisibility(View.GONE);
				textField.setText(text);
				instructionField.setText("To be shared with customer");

				setShareText(text);
			}
		}

		outerLayout.setOnClickListener(new FinishClickListener(this));
	}

	@Override
	public void onDestroy() {
		// Reaches ImageSharingActivity.onDestroy, which deletes the temp image file.
		super.onDestroy();
	}

	public void shareUID(View v) {
		TextView shareCodeField = (TextView) findViewById(R.id.shareCodeField);
		// The old code is cleared first, so the field stays empty when the UID is null or blank
		// and no code is generated.
		shareCodeField.setText("");

		if (this.uid != null && this.uid.trim().length() > 0) {
			int shareCode = generateShareCode();
			sendUidToServer(this.uid, shareCode);
		}
	}

}
