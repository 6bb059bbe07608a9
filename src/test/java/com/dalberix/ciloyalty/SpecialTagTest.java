/*
 * Checks how the launcher reacts to tags that carry text written by NfcHelper (location, friend,
 * amount and device tags) and to IsoDep tags whose replies come from the PhoneCard shadow. tag()
 * writes the text onto a formatable tag and returns a tap intent for the same id, so the launcher
 * reads what was written. Tests that touch IsoDep set PhoneCard.answers before the tap, because
 * the reply queue is filled when the tag's IsoDep is constructed. Masked UIDs show only their last
 * bytes or characters, as in "** ** B2 C3 " and "****9876".
 */
package com.dalberix.ciloyalty;

import static com.dalberix.ciloyalty.LauncherTest.tapCard;
import static com.dalberix.ciloyalty.TestSupport.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.preference.PreferenceManager;


import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.standin.ShadowNdef;
import com.dalberix.nfcpurchase.NfcHelper;

import java.util.ArrayDeque;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowIsoDep;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
@Config(shadows = SpecialTagTest.PhoneCard.class)
public class SpecialTagTest {

	/** A phone (or card) on IsoDep, answering the APDUs in turn. */
	@Implements(IsoDep.class)
	public static class PhoneCard extends ShadowIsoDep {
		static List<byte[]> answers;

		@Implementation
		@Override
		protected void __constructor__(Tag tag) {
			// A new deque on each construction, so every IsoDep answers from the first reply
			// onward.
			setTransceiveResponseQueue(new ArrayDeque<>(answers));
		}
	}

	/** The tap of a tag with this id after the text was written onto it. */
	static Intent tag(byte[] id, String text) {
		NfcHelper.writeNdefTag(RuntimeEnvironment.getApplication(), ShadowNdef.newTag(id, NdefFormatable.class), text);
		return ShadowNdef.tapIntent(id);
	}

	@Test
	public void locationTagLinksTheCardInViewModeAndLoadsItInDealMode() {
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		Intent location = tag(new byte[] { 0x17, 1 }, "CILocationTag");
		// A card is loaded first so that the location tag has one to link to.
		tapCard(launcher, 0xC3);
		// Still on the first page, where a location tag links the loaded card instead of loading
		// one.
		launcher.onNewIntent(location);
		assertEquals("Loyalty card successfully linked to proxy tag.", ShadowToast.getTextOfLatestToast());
		launcher.findViewById(R.id.clearButton).performClick();
		// After clearing and switching to the deal page, the same location tag loads the linked
		// card and records one deal.
		launcher.getActionBar().setSelectedNavigationItem(1);
		TestSupport.idle();
		launcher.onNewIntent(location);
		TestSupport.idle();
		assertEquals("** ** B2 C3 ", text(launcher, R.id.uidField));
		assertEquals("1", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void friendTagGetsTheLinkInViewModeAndLoadsTheMasterInDealMode() {
		// Friend mode must be on; with it off, the launcher refuses friend tags.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("friend_mode_checkbox", true).commit();
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		byte[] id = { 0x17, 2 };
		tapCard(launcher, 0xC3);
		launcher.onNewIntent(tag(id, "CIFriendTag;"));
		// The master is written back onto the tag in the background, so the test polls until the
		// payload carries the card's UID.
		TestSupport.waitFor(() -> new String(ShadowNdef.written(id).getRecords()[0].getPayload()).equals("CIFriendTag;master=04 A1 B2 C3 "));
		launcher.findViewById(R.id.clearButton).performClick();
		launcher.getActionBar().setSelectedNavigationItem(1);
		TestSupport.idle();
		launcher.onNewIntent(ShadowNdef.tapIntent(id));
		TestSupport.idle();
		assertEquals("** ** B2 C3 ", text(launcher, R.id.uidField));
		assertEquals("1", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void amountTagAddsItsAmountToTheDeal() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		tapCard(launcher, 0xC3);
		// The amount in the tag text becomes both the deal amount and the card's accumulated
		// amount.
		launcher.onNewIntent(tag(new byte[] { 0x17, 3 }, "CIAmountTag;amount=250"));
		TestSupport.idle();
		assertEquals("250", text(launcher, R.id.mainScreenAmount));
		assertEquals("250", text(launcher, R.id.accumulatedAmountDup));
	}

	@Test
	public void deviceTagLoadsTheDeviceId() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		// No card tap is needed: the device id in the text is loaded as the UID and shown as
		// "*****1234", with its last four characters kept.
		launcher.onNewIntent(tag(new byte[] { 0x17, 4 }, "CIDeviceTag;device=PHONE1234"));
		TestSupport.idle();
		assertEquals("*****1234", text(launcher, R.id.uidField));
		assertEquals("1", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void phoneCardAnswersItsUidOverIsoDep() {
		// Two replies in order; the second is the text whose last four characters appear in the
		// UID field.
		PhoneCard.answers = List.of(new byte[] { 0x11, 0x22, 0x11, (byte) 0x90, 0x00 }, "HCE-9876".getBytes());
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		launcher.onNewIntent(ShadowNdef.tapIntent(ShadowNdef.newTag(new byte[] { 0x17, 5 }, IsoDep.class)));
		TestSupport.waitFor(() -> text(launcher, R.id.uidField).equals("****9876"));
		assertEquals("1", text(launcher, R.id.accumulatedActivitiesDup));
	}

	@Test
	public void isoDepCardWithoutTheLoyaltyAnswerIsReadByItsTagId() {
		// A single reply that is not the loyalty answer makes the launcher fall back to the tag id
		// 17 06 33 44, shown with its last two bytes.
		PhoneCard.answers = List.of(new byte[] { 0x6A, (byte) 0x82 });
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		launcher.onNewIntent(ShadowNdef.tapIntent(ShadowNdef.newTag(new byte[] { 0x17, 6, 0x33, 0x44 }, IsoDep.class)));
		TestSupport.waitFor(() -> text(launcher, R.id.uidField).equals("** ** 33 44 "));
		// A plain id intent carries no NDEF message, so no text is read.
		assertNull(NfcHelper.readNdefText(launcher, TestSupport.cardIntent(0x17, 6)));
	}

	@Test
	public void tagWithNdefTextIsLoadedBeforeAnyIsoDepExchange() {
		PhoneCard.answers = List.of(new byte[] { 0x11, 0x22, 0x11, (byte) 0x90, 0x00 }, "HCE-9876".getBytes());
		byte[] id = { 0x17, 7, 0x55, 0x66 };
		tag(id, "text");
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		// The tag offers both Ndef and IsoDep; the UID comes from the tag id, not from the queued
		// "HCE-9876".
		launcher.onNewIntent(ShadowNdef.tapIntent(ShadowNdef.newTag(id, Ndef.class, IsoDep.class)));
		TestSupport.idle();
		assertEquals("** ** 55 66 ", text(launcher, R.id.uidField));
	}

	@Test
	public void amountAndMasterAreTakenFromTheirTokens() {
		// Only built, not set up, because the two extractors just parse text. A non-numeric amount
		// gives 0, and a master token without "=" gives null.
		ActivityRecord launcher = Robolectric.buildActivity(LoyaltyNFCLauncher.class).get();
		assertEquals(250, launcher.extractAmount("CIAmountTag;amount=250"));
		assertEquals(0, launcher.extractAmount("CIAmountTag;amount=ten"));
		assertEquals("04 A1 ", launcher.extractMasterId("CIFriendTag;master=04 A1 "));
		assertNull(launcher.extractMasterId("CIFriendTag;master"));
	}
}
