/*
 * Tests the payment screen opened from the launcher's pay button. openPayment stores a merchant
 * profile with payment username and currency, or nothing for null, before opening the screen.
 * Preview opens the PayPal pay URL without recording anything. Pay records the payment and shows
 * the same URL as a QR code, and status lists the recorded payments. Missing currency, amount or
 * merchant are each refused with a toast and nothing recorded.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.dalberix.ciloyalty.nfc.R;

import java.util.Collection;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class PaymentTest {

	/**
	 * Built from the stored username (its "@" as %40), amount 12.5, currency SGD and description
	 * "Two cakes" (its space as "+"). These are the values openPayment("SGD") and enter use.
	 */
	private static final String PAY_URL = "https://server.example/ls/r/sm/pay?username=shop%40example.com&amount=12.5&currency=SGD&description=Two+cakes";

	/** The merchant as the profile and payment screens store it (none for a null currency), then the payment screen. */
	private static PaymentActivity openPayment(String currency) {
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		// Null skips the merchant entirely, while an empty string stores a full merchant with a
		// blank currency.
		if (currency != null) {
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_ID, "m1");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_NAME, "Cake Shop");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LATITUDE, "1.5");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LONGITUDE, "103.8");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.PAYMENT_USERNAME, "shop@example.com");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.PAYMENT_CURRENCY, currency);
		}
		launcher.findViewById(R.id.payButton).performClick();
		return Robolectric.buildActivity(PaymentActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private static void enter(PaymentActivity payment, String amount, String description) {
		((TextView) payment.findViewById(R.id.amountField)).setText(amount);
		((TextView) payment.findViewById(R.id.descriptionField)).setText(description);
	}

	private static Collection<PaymentRecord> payments() {
		// Reads the payments recorded in the Loyalty/default database; empty until a pay succeeds.
		return PersistenceManager.getRecentPayments("Loyalty", "default");
	}

	@Test
	public void previewOpensThePayUrlPayShowsItsQrCodeAndStatusListsThePayment() throws Exception {
		PaymentActivity payment = openPayment("SGD");
		assertEquals("SGD", ((TextView) payment.findViewById(R.id.currencyField)).getText().toString());
		enter(payment, "12.5", "Two cakes");

		payment.findViewById(R.id.previewButton).performClick();
		Intent preview = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, preview.getAction());
		assertEquals(PAY_URL, preview.getDataString());
		// Preview only opens the URL; no payment is recorded.
		assertTrue(payments().isEmpty());

		payment.findViewById(R.id.payButton).performClick();
		PhotoDisplayer shown = Robolectric.buildActivity(PhotoDisplayer.class, shadowOf(payment).getNextStartedActivity()).create().get();
		assertEquals("Payment QR Code (PayPal)", shown.getTitle().toString());
		// The QR code carries the same URL the preview opened.
		assertEquals(PAY_URL, TestSupport.qrText(shown));

		payment.findViewById(R.id.statusButton).performClick();
		PaymentListActivity status = Robolectric.buildActivity(PaymentListActivity.class, shadowOf(payment).getNextStartedActivity()).setup().get();
		ListView list = status.getListView();
		assertEquals(1, list.getAdapter().getCount());
		// The row ends with the amount and, on the next line after five spaces, the description.
		assertTrue(list.getAdapter().getItem(0).toString().endsWith(" ago, amt 12.5\n     Two cakes"));
	}

	@Test
	public void payNeedsACurrencyAndAnAmountAndNamesABlankOrderMyOrder() {
		PaymentActivity payment = openPayment("");
		enter(payment, "12.5", "");
		payment.findViewById(R.id.payButton).performClick();
		// A blank stored currency is refused before the amount is looked at.
		assertEquals("Please configure merchant payment currency.", ShadowToast.getTextOfLatestToast());

		// The screen is not reopened, so the currency is read from the store again on the next
		// press.
		PersistenceManager.setProperty("Loyalty", "default", DataKey.PAYMENT_CURRENCY, "SGD");
		enter(payment, "", "");
		payment.findViewById(R.id.payButton).performClick();
		assertEquals("Please enter amount.", ShadowToast.getTextOfLatestToast());
		// The refused presses started nothing and recorded nothing.
		assertNull(shadowOf(payment).getNextStartedActivity());
		assertTrue(payments().isEmpty());

		enter(payment, "3", "  ");
		payment.findViewById(R.id.payButton).performClick();
		// A description of only spaces is saved as "My order".
		assertEquals("My order", payments().iterator().next().getDescription());
	}

	@Test
	public void payWithoutAMerchantProfileAsksForIt() {
		PaymentActivity payment = openPayment(null);
		enter(payment, "12.5", "");
		payment.findViewById(R.id.previewButton).performClick();
		// Without a stored merchant even preview is refused, and no browser is started.
		assertEquals("Please configure merchant first.", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(payment).getNextStartedActivity());
	}
}
