/*
 * Click handler that builds a payment URL from the merchant's stored payment username and currency
 * plus the activity's amount and description. onClick checks the merchant setup and a positive
 * amount, reporting each problem by toast, then calls launchPayment. In normal mode the URL is
 * rendered as a QR image and shown by PhotoDisplayer, after which the activity saves. In preview
 * mode the URL is opened with ACTION_VIEW and nothing is saved.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;

public class PaymentQrCodeListener
	implements View.OnClickListener
{
	private PaymentActivity activity;
	
	/**
	 * When true, the URL is opened in an external viewer instead of being rendered, and no save
	 * follows.
	 */
	private boolean previewMode;
	
	
	public PaymentQrCodeListener(
		PaymentActivity activity, boolean previewMode)
	{
		this.activity = activity;
		this.previewMode = previewMode;
	}
	
	
	protected void showToast(String message)
	{
		Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
	}
	
	
	protected boolean launchPayment(
		MerchantInfo merchant, boolean qrCode, boolean preview)
	{
		// Obtain payment details
		String username = merchant.getPaymentUsername();
		float amount = activity.getAmount();
		String currency = merchant.getPaymentCurrency();
		String description = activity.getDescription();
		try
		{
			// Form the payment URI
			String uri = "https://SERVER_ADDRESS/ls/r/sm/pay".replace("SERVER_ADDRESS", "server.example");
			// Each value is URL-encoded as UTF-8, so spaces or ampersands in the description
			// cannot split the query. The amount uses the float's String.valueOf form, so 12.5f is
			// sent as 12.5.
			uri += 
				"?username=" + URLEncoder.encode(username, "UTF-8") + 
				"&amount=" + URLEncoder.encode(String.valueOf(amount), "UTF-8") + 
				"&currency=" + URLEncoder.encode(currency, "UTF-8") + 
				"&description=" + URLEncoder.encode(description, "UTF-8");
			if (!preview)
			{
				// Prepare to start photo displayer for the QR code
				Intent intent = new Intent(activity, PhotoDisplayer.class);
				Bundle extras;
				if (qrCode)
				{
					// Encode
					com.c.a.b.a encoder = new com.c.a.b.a(
						uri, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 256);
					Bitmap qrBitmap = encoder.a();
					// The photo displayer accepts byte array format as photo data, 
					// so we need to compress the QR code bitmap first
					ByteArrayOutputStream bitmapBytes = new ByteArrayOutputStream();
					// PhotoDisplayer takes photo data as bytes, so the bitmap is compressed to
					// PNG. PNG is lossless, so the quality value is ignored.
					qrBitmap.compress(Bitmap.CompressFormat.PNG, 50, bitmapBytes);
					// Add payment QR code as PNG image
					extras = new Bundle();
					extras.putString("TITLE", "Payment QR Code (PayPal)");
					extras.putByteArray("PHOTO", bitmapBytes.toByteArray());
					extras.putString("IMAGE_TYPE", "png");
				}
				else
				{
					// Show as text
					extras = new Bundle();
					extras.putString("TITLE", "Payment URL (PayPal)");
					extras.putString("TEXT", uri);
				}
				// Start the photo displayer
				intent.putExtras(extras);
				activity.startActivity(intent);
			}
			else
			{
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
				activity.startActivity(intent);
			}
			return true;
		}
		catch (Exception e)
		{
			// Any exception while building the URL, encoding the image or starting the activity is
			// logged and returned as false, which onClick reports by toast.
			DebugLog.logError("PaymentQRCodeGeneratorOnClickListener", "Cannot generate the payment data", e);
			return false;
		}
	}
	
	
	@Override
	public void onClick(View button)
	{
		// Get permanent payment configuration
		MerchantInfo merchant = activity.loadPaymentDetails();
		// Each check below returns early after a toast. As a result, launchPayment only runs with
		// a merchant present, a non-blank username and currency, and an amount above 0.
		if (merchant == null)
		{
			showToast("Please configure merchant first.");
			return;
		}
		// Check for payment username
		if (merchant.getPaymentUsername() == null || merchant.getPaymentUsername().trim().length() == 0)
		{
			showToast("Please configure merchant payment username.");
			return;
		}
		// Check for payment currency
		if (merchant.getPaymentCurrency() == null || merchant.getPaymentCurrency().trim().length() == 0)
		{
			showToast("Please configure merchant payment currency.");
			return;
		}
		// Check payment amount
		if (activity.getAmount() <= 0.0f)
		{
			showToast("Please enter amount.");
			return;
		}
		// Get payment data
		boolean launched = launchPayment(merchant, true, previewMode);
		if (launched)
		{
			// The save follows only a successful launch outside preview mode. onClick always
			// requests the QR form, so the text branch of launchPayment is not reached from here.
			if (!previewMode)
				activity.saveOrReportError();
		}
		else
		{
			if (!previewMode)
				showToast("Cannot generate payment QR code.");
			else
				showToast("Cannot preview.");
		}
	}

}
