package com.dalberix.ciloyalty;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;
import android.widget.TextView;
import android.nfc.NfcAdapter;
import android.os.Looper;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.dalberix.ciloyalty.nfc.R;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Shared steps of the tests: the launcher as Android starts it, a card tap, and waiting for
 * background tasks (AsyncTask, server calls) to reach the main thread.
 */
public final class TestSupport {

	private TestSupport() {
	}

	/** Starts the launcher (created, started, resumed, visible) and returns its controller. */
	public static ActivityController<LoyaltyNFCLauncher> launch() {
		return Robolectric.buildActivity(LoyaltyNFCLauncher.class).setup();
	}

	/** Starts the launcher on its Deal page. */
	public static LoyaltyNFCLauncher launchInDealMode() {
		LoyaltyNFCLauncher launcher = launch().get();
		launcher.getActionBar().setSelectedNavigationItem(1);
		idle();
		return launcher;
	}

	/** The intent of a tag with this UID, as NFC foreground dispatch hands it on. */
	public static Intent cardIntent(int... uid) {
		byte[] bytes = new byte[uid.length];
		for (int i = 0; i < uid.length; i++) {
			bytes[i] = (byte) uid[i];
		}
		return new Intent(NfcAdapter.ACTION_TAG_DISCOVERED).putExtra(NfcAdapter.EXTRA_ID, bytes);
	}

	/** The text that a text view of the screen shows. */
	public static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	/** Runs what is queued on the main thread. */
	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Lets background work run until the condition holds (at most ten seconds). */
	public static void waitFor(BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 10000;
		while (!condition.getAsBoolean() && System.currentTimeMillis() < end) {
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				Thread.currentThread().interrupt();
			}
			idle();
		}
		assertTrue("waited ten seconds in vain", condition.getAsBoolean());
	}

	/** The text of the QR code that the photo screen shows. */
	public static String qrText(PhotoDisplayer photo) throws Exception {
		Bitmap qr = ((BitmapDrawable) ((ImageView) photo.findViewById(R.id.singlePhotoField)).getDrawable()).getBitmap();
		int[] pixels = new int[qr.getWidth() * qr.getHeight()];
		qr.getPixels(pixels, 0, qr.getWidth(), 0, 0, qr.getWidth(), qr.getHeight());
		return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(
				new RGBLuminanceSource(qr.getWidth(), qr.getHeight(), pixels)))).getText();
	}
}
