/*
 * Drives a redemption through the screens: a card seeded with 100 and one reward costing 50 and 1
 * visit, a tap in deal mode, the redeem button starting RewardListActivity, a chosen item
 * confirmed in a dialog, and the list's result handed back to the launcher, after which the shown
 * balance is 50. A second test checks that cancel closes the list with RESULT_CANCELED.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.standin.LoyaltyTestRunner;

import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

@RunWith(LoyaltyTestRunner.class)
public class RedeemTest {

	@Test
	public void chosenRewardIsRedeemedAndTheBalanceDrops() {
		PersistenceTest.seed("04 A1 B2 C3 ", 100, "-2 hours");
		PersistenceManager.updateRewardConfigurations(Collections.singleton(new RewardRecord(1, true, 50, 1, "Free cake")), "Loyalty", "default");
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		// The bytes 04 A1 B2 C3 match the seeded UID "04 A1 B2 C3 ".
		launcher.onNewIntent(TestSupport.cardIntent(4, 0xA1, 0xB2, 0xC3));
		TextView balance = launcher.findViewById(R.id.accumulatedAmountDup);
		assertEquals("100", balance.getText().toString());
		// Cleared so that the next started activity read below is the one the redeem button
		// starts.
		shadowOf(launcher).clearNextStartedActivities();

		launcher.findViewById(R.id.redeemButton).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		RewardListActivity list = Robolectric.buildActivity(RewardListActivity.class, started).setup().get();
		ListView rewards = list.findViewById(R.id.reward_list);
		assertEquals("Free cake, for amt 50 and 1 visit", rewards.getAdapter().getItem(0));
		rewards.performItemClick(rewards.getAdapter().getView(0, null, rewards), 0, 0);
		TestSupport.idle();
		AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
		// Robolectric does not pass the result back by itself; without this the launcher never
		// learns of the redemption and the balance stays at 100.
		shadowOf(launcher).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("50", balance.getText().toString());
	}

	@Test
	public void cancelClosesTheListWithoutAResult() {
		RewardListActivity list = Robolectric.buildActivity(RewardListActivity.class).setup().get();
		list.findViewById(R.id.cancelButton).performClick();
		assertTrue(list.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(list).getResultCode());
	}
}
