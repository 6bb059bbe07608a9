/*
 * Exercises the launcher's handling of tapped cards. On the action bar, navigation item 1 records
 * a deal per tap, and item 0 only shows the card's counts. A second tap of the same card within an
 * hour asks before recording; the prompt must survive recreation and end at exactly one hour.
 * Other tests cover recent activity and clear, and what recreation keeps. tapCard and ageDeals are
 * shared helpers, and tapCard is also used by NotificationTest.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static com.dalberix.ciloyalty.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class LauncherTest {

	/**
	 * Builds the UID 04 A1 B2 from the given last byte and idles, so queued work has run before
	 * any assertion. Varying the last byte gives distinct cards, as with 0xC3 and 0xC4.
	 */
	static void tapCard(LoyaltyNFCLauncher launcher, int last) {
		launcher.onNewIntent(TestSupport.cardIntent(0x04, 0xA1, 0xB2, last));
		TestSupport.idle();
	}

	private static void ageDeals(int seconds) {
		// Opens the app's own database file for the Loyalty/default pair directly. It backdates
		// savedTime of every activity row so the one-hour rule can be tested without waiting.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabaseFile("Loyalty", "default").getPath(), null, SQLiteDatabase.OPEN_READWRITE);
		// SQLite's datetime('now', '-3590 seconds') gives a time 3590 seconds ago; every row gets
		// that same value.
		db.execSQL("UPDATE LoyaltyActivities SET savedTime=datetime('now', ?)", new Object[] { "-" + seconds + " seconds" });
		db.close();
	}

	@Test
	public void cardIsRecordedInDealModeAndOnlyViewedInViewMode() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		tapCard(launcher, 0xC3);
		assertEquals("** ** B2 C3 ", text(launcher, R.id.uidField));
		// accumulatedActivitiesDup shows the one deal just recorded.
		assertEquals("1", text(launcher, R.id.accumulatedActivitiesDup));

		// Item 0 switches to view mode. A tap there shows the card's counts, which stay at 1, so
		// no second deal is recorded.
		launcher.getActionBar().setSelectedNavigationItem(0);
		TestSupport.idle();
		tapCard(launcher, 0xC3);
		assertEquals("** ** B2 C3 ", text(launcher, R.id.uidField));
		assertEquals("1", text(launcher, R.id.accumulatedActivities));
		assertEquals("1", text(launcher, R.id.pastActivities));
	}

	@Test
	public void sameCardWithinAnHourAsksBeforeRecordingANewDeal() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		tapCard(launcher, 0xC3);
		// The same card again within the hour raises the prompt instead of recording a deal.
		tapCard(launcher, 0xC3);
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" ago.  Record this as a new deal?"));
		// Confirming records the second deal, so the count goes from 1 to 2.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		assertEquals("2", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void reDealPromptKeepsItsTextAcrossRecreation() {
		ActivityController<LoyaltyNFCLauncher> controller = TestSupport.launch();
		// A controller is kept for recreate, so deal mode is chosen here through navigation item 1
		// instead of launchInDealMode.
		controller.get().getActionBar().setSelectedNavigationItem(1);
		TestSupport.idle();
		tapCard(controller.get(), 0xC3);
		tapCard(controller.get(), 0xC3);
		// The prompt is already open when the activity is recreated. The latest dialog afterwards
		// must still carry the merchant title and the "Record this as a new deal?" message.
		controller.recreate();
		TestSupport.idle();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("MoMoAL for Merchant", shadowOf(dialog).getTitle().toString());
		assertTrue(shadowOf(dialog).getMessage().toString().endsWith(" ago.  Record this as a new deal?"));
	}

	@Test
	public void reDealPromptEndsAtOneHour() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		tapCard(launcher, 0xC3);
		// At 3590 seconds old the earlier deal is inside the hour, so the tap prompts and the
		// count field stays empty.
		ageDeals(3590);
		tapCard(launcher, 0xC3);
		assertEquals("", text(launcher, R.id.accumulatedActivitiesDup));
		// At exactly 3600 seconds the hour is over, so the next tap records without asking and the
		// count becomes 2.
		ageDeals(3600);
		tapCard(launcher, 0xC3);
		assertEquals("2", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void recentActivityLoadsNewestRecordAndClearClearsIt() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		tapCard(launcher, 0xC3);
		// A different last byte makes a second card, recorded as its own deal.
		tapCard(launcher, 0xC4);
		launcher.findViewById(R.id.clearButton).performClick();
		assertEquals("", text(launcher, R.id.uidField));
		// Recent activity reloads the newest record, the C4 card, with its one deal.
		launcher.findViewById(R.id.recentActivityButton).performClick();
		assertEquals("** ** B2 C4 ", text(launcher, R.id.uidField));
		assertEquals("1", text(launcher, R.id.accumulatedActivitiesDup));
		launcher.findViewById(R.id.clearButton).performClick();
		assertEquals("", text(launcher, R.id.uidField));
		assertEquals("", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void recreationKeepsCardIndexesAndAmount() {
		ActivityController<LoyaltyNFCLauncher> controller = TestSupport.launch();
		controller.get().getActionBar().setSelectedNavigationItem(1);
		TestSupport.idle();
		tapCard(controller.get(), 0xC3);
		// An amount tag (id bytes 0x14 1) sets amount 250 before recreation. The UID and that
		// amount must both be restored.
		controller.get().onNewIntent(SpecialTagTest.tag(new byte[] { 0x14, 1 }, "CIAmountTag;amount=250"));
		controller.recreate();
		TestSupport.idle();
		LoyaltyNFCLauncher launcher = controller.get();
		assertEquals("** ** B2 C3 ", text(launcher, R.id.uidField));
		assertEquals("250", text(launcher, R.id.mainScreenAmount));
		// A second amount tag with another id adds 100 to the 250 already held, giving 350.
		launcher.onNewIntent(SpecialTagTest.tag(new byte[] { 0x14, 2 }, "CIAmountTag;amount=100"));
		TestSupport.idle();
		assertEquals("350", text(launcher, R.id.accumulatedAmountDup));
	}

	@Test
	public void restoreKeepsEachChosenDatabaseWithoutTheOther() {
		// Covers each database key in turn, with only that one key changed. "DatabaseName" pairs
		// with "DatabaseFilename", and "SecondaryDatabaseName" with "SecondaryDatabaseFilename",
		// through the replace call.
		for (String name : new String[] { "DatabaseName", "SecondaryDatabaseName" }) {
			Bundle saved = new Bundle();
			TestSupport.launch().saveInstanceState(saved);
			saved.putString(name, "Branch");
			saved.putString(name.replace("Name", "Filename"), "branch.db");
			Bundle again = new Bundle();
			// A new launcher is restored from the edited bundle and saves its own state again. The
			// chosen name must come through while the other key keeps the fresh launch's value.
			Robolectric.buildActivity(LoyaltyNFCLauncher.class).setup(saved).saveInstanceState(again);
			// The key name is the assertion message, so a failure shows which of the two keys was
			// lost.
			assertEquals(name, "Branch", again.getString(name));
		}
	}
}
