/*
 * Robolectric tests of the amount input screen, filled from the keypad, from speech and from a
 * recent payment. Each test builds the next screen from the intent that the previous screen
 * started, then returns that screen's result code and intent with receiveResult, as the framework
 * would.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static com.dalberix.ciloyalty.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.speech.RecognizerIntent;
import android.widget.ListView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.standin.LoyaltyTestRunner;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoyaltyTestRunner.class)
public class AmountInputTest {

	@Test
	public void keypadAmountIsStoredOnTheDeal() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		// A card is presented before the amount button is pressed.
		launcher.onNewIntent(TestSupport.cardIntent(4, 0xA1, 0xB2, 0xC3));
		launcher.findViewById(R.id.amountButton).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		AmountInputActivity input = Robolectric.buildActivity(AmountInputActivity.class, started).setup().get();
		for (int id : new int[] { R.id.digitOne, R.id.clearButton, R.id.digitFour, R.id.digitTwo }) {
			input.findViewById(id).performClick();
		}
		input.findViewById(R.id.okButton).performClick();
		shadowOf(launcher).receiveResult(started, shadowOf(input).getResultCode(), shadowOf(input).getResultIntent());
		TestSupport.idle();
		assertEquals("42", text(launcher, R.id.mainScreenAmount));
		assertEquals("42", text(launcher, R.id.accumulatedAmountDup));
	}

	@Test
	public void spokenAmountFillsTheFieldAndConfirms() {
		// Tapping the amount field opens the input screen, and that screen starts speech
		// recognition as soon as it is created.
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		launcher.onNewIntent(TestSupport.cardIntent(4, 0xA1, 0xB2, 0xC4));
		launcher.findViewById(R.id.mainScreenAmount).performClick();
		Intent started = shadowOf(launcher).getNextStartedActivity();
		AmountInputActivity input = Robolectric.buildActivity(AmountInputActivity.class, started).setup().get();
		Intent speech = shadowOf(input).getNextStartedActivity();
		assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, speech.getAction());
		// From "twelve", " 35 " and "36", the field gets "35": "twelve" is passed over and the
		// spaces are trimmed. The result intent already carries AMOUNT=35 although OK is never
		// pressed.
		Intent data = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
				new ArrayList<>(Arrays.asList("twelve", " 35 ", "36")));
		shadowOf(input).receiveResult(speech, Activity.RESULT_OK, data);
		assertEquals("35", text(input, R.id.amountField));
		assertEquals("35", shadowOf(input).getResultIntent().getStringExtra("AMOUNT"));
	}

	@Test
	public void recentPaymentFillsTheField() {
		// The stored payment of 12.5 is picked from the first row of the list and comes back into
		// the field as the whole number 13.
		PersistenceTest.seed();
		PersistenceManager.insertPayment("Loyalty", "default", 12.5f, "coffee");
		// Built without an intent, so the screen starts with no amount passed in.
		AmountInputActivity input = Robolectric.buildActivity(AmountInputActivity.class).setup().get();
		input.findViewById(R.id.getPaymentAmountButton).performClick();
		Intent started = shadowOf(input).getNextStartedActivity();
		PaymentListActivity list = Robolectric.buildActivity(PaymentListActivity.class, started).setup().get();
		ListView view = list.getListView();
		view.performItemClick(view.getAdapter().getView(0, null, view), 0, 0);
		shadowOf(input).receiveResult(started, shadowOf(list).getResultCode(), shadowOf(list).getResultIntent());
		assertEquals("13", text(input, R.id.amountField));
	}
}
