/*
 * Tests the card history and sharing screens reached from the launcher's UID field. A tap opens
 * ActionListActivity, which lists the seeded deal and shows the latest redemption. A long press
 * opens PhotoDisplayer with the UID as a QR code; its share button gets a code that LoyaltyServer
 * maps back to the same UID. showCard seeds a deal and taps the matching card, and shareIntent
 * reads whatever a screen offered to its share menu.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.ActivityChooserModel;
import android.widget.ListView;
import android.widget.ShareActionProvider;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.nfc.SharedUIDCode;
import com.dalberix.ciloyalty.standin.LoyaltyServer;
import com.dalberix.ciloyalty.standin.LoyaltyTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoyaltyTestRunner.class)
public class CardHistoryTest {

	/**
	 * Each hex byte is followed by one space, the last one included, so 04 A1 B2 C3 is "04 A1 B2
	 * C3 ". The same string is used as the history key and expected back from the QR code and the
	 * server.
	 */
	private static final String CARD = "04 A1 B2 C3 ";

	/** Robolectric's package manager cannot register the package monitor of the share menu's chooser model. */
	private static LoyaltyNFCLauncher showCard() {
		// The deal is seeded before the card is tapped, with amount 30 and a time two hours back.
		// The history list later renders it as "2 hours ago, amt 30".
		PersistenceTest.seed(CARD, 30, "-2 hours");
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		// The bytes 4, 0xA1, 0xB2 and 0xC3 spell CARD, so the launcher shows the seeded card.
		launcher.onNewIntent(TestSupport.cardIntent(4, 0xA1, 0xB2, 0xC3));
		return launcher;
	}

	private static Intent shareIntent(Context context) {
		// ShareActionProvider keeps its chooser model under DEFAULT_SHARE_HISTORY_FILE_NAME. The
		// model's intent is the one the screen handed to its share provider, so its type and
		// extras show what would be shared.
		return ActivityChooserModel.get(context, ShareActionProvider.DEFAULT_SHARE_HISTORY_FILE_NAME).getIntent();
	}

	@Test
	public void tapOnTheUidShowsTheHistory() {
		LoyaltyNFCLauncher launcher = showCard();
		// Records a redemption of "Cake" for amount 25 and 1 visit, timestamped now. It must not
		// appear as a list row, only in latest_redemption.
		new PersistenceManager(null, null).computeRedemptionBalance(CARD, "Loyalty", "default", 0, 1, new RewardRecord(1, true, 25, 1, "Cake"));
		launcher.findViewById(R.id.uidField).performClick();
		// The click only starts an intent, so the history screen is built from that intent by
		// hand.
		ActionListActivity history = Robolectric.buildActivity(ActionListActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		ListView list = history.findViewById(R.id.activity_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("2 hours ago, amt 30", list.getAdapter().getItem(0));
		String latest = ((TextView) history.findViewById(R.id.latest_redemption)).getText().toString();
		// The age is a few seconds and varies between runs, so the pattern accepts "1 sec" as well
		// as any "N secs".
		assertTrue(latest, latest.matches("\\d+ secs? ago, Cake, for amt 25 and 1 visit"));
	}

	@Test
	public void longPressShowsTheQrCodeAndSharesTheUid() throws Exception {
		LoyaltyNFCLauncher launcher = showCard();
		// The merchant fields are stored before the long press; the shared-code screen later shows
		// the name "Cafe".
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_ID, "m1");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_NAME, "Cafe");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LATITUDE, "1.5");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LONGITUDE, "2.5");
		launcher.findViewById(R.id.uidField).performLongClick();
		PhotoDisplayer photo = Robolectric.buildActivity(PhotoDisplayer.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
		assertEquals(CARD, TestSupport.qrText(photo));
		// The share menu offers the QR image as a PNG, not as text.
		assertEquals("image/png", shareIntent(photo).getType());

		((ViewGroup) photo.findViewById(R.id.uidShareGroup)).getChildAt(0).performClick();
		// The share code arrives from the server, so the test waits until PhotoDisplayer has
		// started its next screen.
		TestSupport.waitFor(() -> shadowOf(photo).peekNextStartedActivity() != null);
		String code = ((TextView) photo.findViewById(R.id.shareCodeField)).getText().toString();
		// Resolving the displayed code on the server must give back CARD, trailing space included.
		assertEquals(CARD, LoyaltyServer.start().sharedUid(code));
		SharedUIDCode shown = Robolectric.buildActivity(SharedUIDCode.class, shadowOf(photo).getNextStartedActivity()).setup().get();
		assertEquals(code, ((TextView) shown.findViewById(R.id.sharedUidCode)).getText().toString());
		assertEquals("Cafe", ((TextView) shown.findViewById(R.id.sharedMerchantName)).getText().toString());
	}

	@Test
	public void textIsSharedAsText() {
		// Given a "TEXT" extra, PhotoDisplayer shares that text under EXTRA_TEXT instead of an
		// image.
		Intent intent = new Intent().putExtra("TEXT", "http://loyalty.example/card");
		PhotoDisplayer photo = Robolectric.buildActivity(PhotoDisplayer.class, intent).setup().get();
		assertEquals("http://loyalty.example/card", shareIntent(photo).getStringExtra(Intent.EXTRA_TEXT));
	}
}
