/*
 * Drives the launcher's menu items. The virtual card item opens VirtualCardActivity, which
 * finishes and hands a URL or a QR code of that URL to PhotoDisplayer. The voice item asks to
 * install speech data, and the privacy item shows the disclaimer dialog. JUnit builds a new
 * instance per test, so each test gets a fresh launcher from the field.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.speech.tts.TextToSpeech;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.dalberix.ciloyalty.nfc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class MenuTest {

	private final LoyaltyNFCLauncher launcher = TestSupport.launch().get();

	/**
	 * Opens the virtual card screen from the menu and clicks the radio button given as mode. It
	 * optionally recreates the screen to check the choice survives rotation, then presses
	 * generate. The card screen must finish and start PhotoDisplayer, which is returned.
	 */
	private PhotoDisplayer generate(int mode, boolean rotate) {
		shadowOf(launcher).clickMenuItem(R.id.virtualCard);
		ActivityController<VirtualCardActivity> controller = Robolectric.buildActivity(VirtualCardActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup();
		controller.get().findViewById(mode).performClick();
		if (rotate) {
			controller.recreate();
		}
		// After recreate the controller holds a new activity, so the card is fetched again rather
		// than reused.
		VirtualCardActivity card = controller.get();
		card.findViewById(R.id.generateButton).performClick();
		assertTrue(card.isFinishing());
		Intent intent = shadowOf(card).getNextStartedActivity();
		return Robolectric.buildActivity(PhotoDisplayer.class, intent).setup().get();
	}

	@Test
	public void virtualCardGivesQrCodeOrUrl() throws Exception {
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_ID, "m-card");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_NAME, "Kedai Mawar");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.PHONE_NUMBER, "0123");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LATITUDE, "3.1");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LONGITUDE, "101.6");

		PhotoDisplayer url = generate(R.id.urlRadioButton, false);
		assertEquals("Virtual Card URL", url.getTitle().toString());
		String text = ((TextView) url.findViewById(R.id.textField)).getText().toString();
		// Fields are joined by an encoded "&" (%26).
		assertTrue(text, text.startsWith("http://server.example/ls/r/sm/install/VirtualCard%26"));
		// The tail is the stored merchant name, phone, latitude and longitude in that order. The
		// space in "Kedai Mawar" shows as %2B.
		assertTrue(text, text.endsWith("%26Kedai%2BMawar%260123%263.1%26101.6"));

		// The QR path is run with rotation, and its code must carry exactly the URL text shown
		// above.
		PhotoDisplayer qr = generate(R.id.qrcodeRadioButton, true);
		assertEquals("Virtual Card QR Code", qr.getTitle().toString());
		assertEquals(text, TestSupport.qrText(qr));
	}

	@Test
	public void voiceAsksToInstallSpeechData() {
		shadowOf(launcher).clickMenuItem(R.id.voice);
		// The voice item starts the TextToSpeech install-data action.
		assertEquals(TextToSpeech.Engine.ACTION_INSTALL_TTS_DATA, shadowOf(launcher).getNextStartedActivity().getAction());
	}

	@Test
	public void privacyShowsTheDisclaimer() {
		shadowOf(launcher).clickMenuItem(R.id.privacy);
		// The dialog is shown by posted work, so the looper is idled before reading it.
		TestSupport.idle();
		assertEquals("Privacy and Disclaimer", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
