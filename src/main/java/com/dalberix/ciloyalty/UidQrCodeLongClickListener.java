package com.dalberix.ciloyalty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;

import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;

/**
 * A long press on the UID field shows the UID as a QR code in the photo displayer, with UID
 * sharing turned on. With no UID shown, the press is not handled.
 */
public class UidQrCodeLongClickListener
	implements View.OnLongClickListener
{
	private ActivityRecord activity;
	
	private DisplayManager store;
	
	
	public UidQrCodeLongClickListener(ActivityRecord activity, DisplayManager store)
	{
		this.activity = activity;
		this.store = store;
	}
	
	
	@Override
	public boolean onLongClick(View uidField)
	{
		String uid = store.getValue(DataKey.UID);
		if (uid == null || uid.trim().length() == 0)
		{
			return false;
		}
		try
		{
			com.c.a.b.a encoder = new com.c.a.b.a(
				uid, null, "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 256);
			Bitmap qrBitmap = encoder.a();
			// The photo displayer takes the picture as PNG bytes; PNG ignores the quality of 50.
			ByteArrayOutputStream bitmapBytes = new ByteArrayOutputStream();
			qrBitmap.compress(Bitmap.CompressFormat.PNG, 50, bitmapBytes);
			Bundle extras = new Bundle();
			extras.putString("TITLE", "Loyalty Card QR Code");
			extras.putByteArray("PHOTO", bitmapBytes.toByteArray());
			extras.putString("IMAGE_TYPE", "png");
			extras.putString("UID", uid);
			extras.putString("UID_SHARE", "true");
			Intent intent = new Intent(activity, PhotoDisplayer.class);
			intent.putExtras(extras);
			activity.startActivity(intent);
		}
		catch (Exception e)
		{
			DebugLog.logError("UidQrCodeLongClickListener", "Cannot show the UID QR code", e);
		}
		return true;
	}
	
}
