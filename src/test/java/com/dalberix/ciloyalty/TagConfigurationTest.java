/*
 * Writes tags through TagConfigurationActivity and LocationTagConfigurationActivity, then checks
 * both the text each leaves on the tag and how the launcher reads that tag afterwards. write()
 * clicks a radio button before the tap because the choice decides what the tap writes. read() taps
 * in the launcher and returns the latest toast. The results are read from the NDEF message that
 * ShadowNdef keeps for each tag id.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static com.dalberix.ciloyalty.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.nfc.NdefMessage;
import android.nfc.tech.IsoDep;
import android.view.View;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.standin.ShadowNdef;

import org.junit.Test;
import org.junit.runner.RunWith;
import java.util.HashSet;
import java.util.Set;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class TagConfigurationTest {

	private static String written(byte[] id) {
		NdefMessage message = ShadowNdef.written(id);
		// Null when nothing was written to the id, which is how a refused write shows.
		return message == null ? null : new String(message.getRecords()[0].getPayload());
	}

	/** Checks the radio button and taps the tag; returns the toast shown. */
	private static String write(TagConfigurationActivity config, int choice, byte[] tag) {
		config.findViewById(choice).performClick();
		config.onNewIntent(ShadowNdef.tapIntent(tag));
		return ShadowToast.getTextOfLatestToast();
	}

	private static String read(LoyaltyNFCLauncher launcher, byte[] tag) {
		launcher.onNewIntent(ShadowNdef.tapIntent(tag));
		TestSupport.idle();
		return ShadowToast.getTextOfLatestToast();
	}

	@Test
	public void writesEachKindOfTagThatTheLauncherThenReadsAsThatKind() {
		LoyaltyNFCLauncher launcher = TestSupport.launchInDealMode();
		// The menu item starts the configuration screen, which is built next from the started
		// intent.
		shadowOf(launcher).clickMenuItem(R.id.tagConfiguration);
		TagConfigurationActivity config = Robolectric.buildActivity(TagConfigurationActivity.class,
				shadowOf(launcher).getNextStartedActivity()).setup().get();
		byte[] amount = { 0x7A, 1 }, location = { 0x7A, 2 }, friend = { 0x7A, 3 }, reset = { 0x7A, 4 };

		((TextView) config.findViewById(R.id.amountTagValueField)).setText("250");
		// The amount must be in the field before the tap; it ends up in the written text
		// "CIAmountTag;amount=250".
		assertEquals("Successfully set as amount tag with amount 250.", write(config, R.id.amountTagRadioButton, amount));
		assertEquals("CIAmountTag;amount=250", written(amount));
		assertEquals("Successfully set as proxy tag.", write(config, R.id.locationTagRadioButton, location));
		assertEquals("CILocationTag", written(location));
		assertEquals("Successfully set as friend tag.", write(config, R.id.friendTagRadioButton, friend));
		assertEquals("CIFriendTag;", written(friend));
		assertEquals("Successfully reset tag.", write(config, R.id.tagResetRadioButton, reset));
		// A reset leaves an empty payload.
		assertEquals("", written(reset));

		// A card is loaded first so that the amount tag has a deal to add to.
		launcher.onNewIntent(TestSupport.cardIntent(4, 5, 6, 7));
		read(launcher, amount);
		assertEquals("250", text(launcher, R.id.mainScreenAmount));
		// The friend preference is not set in this test, so the friend tag is refused.
		assertEquals("No support for friend tag outside friend mode.", read(launcher, friend));
		read(launcher, reset);
		// The reset tag carries no known text and is read as a card by its id; a two-byte id is
		// shown unmasked.
		assertEquals("7A 04 ", text(launcher, R.id.uidField));
		// The first page is where a location tag links the loaded card.
		launcher.getActionBar().setSelectedNavigationItem(0);
		assertEquals("Loyalty card successfully linked to proxy tag.", read(launcher, location));
	}

	@Test
	public void tagTappedBeforeAChoiceOrWithoutAValidAmountIsLeftBlank() {
		TagConfigurationActivity config = Robolectric.buildActivity(TagConfigurationActivity.class).setup().get();
		byte[] tag = { 0x7A, 5 };
		// A tap before any radio button is checked writes nothing and asks for a choice.
		config.onNewIntent(ShadowNdef.tapIntent(tag));
		assertEquals("Please choose an action.", ShadowToast.getTextOfLatestToast());
		View amountField = config.findViewById(R.id.amountTagValueField);
		// The amount field is still empty, so the amount choice refuses the tag and leaves it
		// unwritten.
		assertEquals("Invalid amount.", write(config, R.id.amountTagRadioButton, tag));
		assertEquals(View.VISIBLE, amountField.getVisibility());
		assertNull(written(tag));
		config.findViewById(R.id.friendTagRadioButton).performClick();
		// The amount field shows only for the amount choice.
		assertEquals(View.GONE, amountField.getVisibility());
	}

	@Test
	public void locationTagConfigurationIsALauncherEntryThatMarksEachTappedTag() {
		// Every launcher entry of the app's package is collected, and the location entry's class
		// is set on the intent so the activity below starts as it would from the launcher.
		Intent main = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage("com.dalberix.ciloyalty.nfc");
		Set<String> entries = new HashSet<>();
		for (ResolveInfo entry : RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(main, 0)) {
			entries.add(entry.activityInfo.name);
			if (entry.activityInfo.name.equals(LocationTagConfigurationActivity.class.getName())) {
				main.setClassName(entry.activityInfo.packageName, entry.activityInfo.name);
			}
		}
		// Exactly two entries: the main launcher and the location configuration.
		assertEquals(Set.of(LoyaltyNFCLauncher.class.getName(), LocationTagConfigurationActivity.class.getName()), entries);
		LocationTagConfigurationActivity config = Robolectric.buildActivity(LocationTagConfigurationActivity.class, main).setup().get();
		assertEquals("Location tag", config.getTitle().toString());
		byte[] tag = { 0x7A, 6 };
		// This screen needs no choice; each tap writes "CILocationTag".
		config.onNewIntent(ShadowNdef.tapIntent(tag));
		assertEquals("Successfully set as proxy tag.", ShadowToast.getTextOfLatestToast());
		assertEquals("CILocationTag", written(tag));
		// An IsoDep-only tag takes no NDEF text, so the write fails.
		config.onNewIntent(ShadowNdef.tapIntent(ShadowNdef.newTag(new byte[] { 0x7A, 7 }, IsoDep.class)));
		assertEquals("Cannot set as proxy tag.", ShadowToast.getTextOfLatestToast());
		config.findViewById(R.id.backButton).performClick();
		assertTrue(config.isFinishing());
	}
}
