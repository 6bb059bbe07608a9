/*
 * Robolectric tests of the advertising screen: each opens it the way a user would, through the
 * launcher's menu, drives its buttons and dialogs, and checks the outcome in the ads, tokens and
 * agents held by a LoyaltyServer, in toasts and dialogs, or in the next activity started. The
 * helpers chain as open, then advertise, then a wait on a dialog message, toast or server count,
 * because sending an ad finishes in the background. Tests that pass null to open write no merchant
 * profile of their own.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.PictureAdDemoActivity;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.nfc.VoiceInputDemoActivity;
import com.dalberix.ciloyalty.standin.LoyaltyServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.List;
import java.util.Locale;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class AdvertisingTest {

	/**
	 * JUnit 4 creates a new test instance for each test method, so start() runs once per test and
	 * each test reads the ads and purchase tokens that its own run sent.
	 */
	private final LoyaltyServer server = LoyaltyServer.start();

	/**
	 * Writes a complete merchant profile under Loyalty/default only when merchantId is given, then
	 * picks the advertising menu item and builds the activity that the pick started.
	 */
	private static AdvertisingActivity open(String merchantId) {
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		if (merchantId != null) {
			// The properties are written before the menu click, so they are already stored when
			// the advertising activity is created.
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_ID, merchantId);
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_NAME, "Kedai " + merchantId);
			PersistenceManager.setProperty("Loyalty", "default", DataKey.PHONE_NUMBER, "0123");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LATITUDE, "3.1");
			PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LONGITUDE, "101.6");
		}
		shadowOf(launcher).clickMenuItem(R.id.advertising);
		return start(AdvertisingActivity.class, launcher);
	}

	/**
	 * Takes the next intent started from the given activity, asserts that it targets the expected
	 * class, and builds that activity with this intent so its extras reach it; idle then lets
	 * queued work run before the test goes on.
	 */
	private static <T extends Activity> T start(Class<T> type, Activity from) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		TestSupport.idle();
		return activity;
	}

	private static TextView field(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	/**
	 * Fills the ad text, presses Advertise, taps the given row of the list dialog that appears and
	 * confirms with the positive button. In these tests row 2 goes with the metropolis product and
	 * comes back from the server as coverage "p".
	 */
	private static void advertise(AdvertisingActivity activity, String text, int coverageRow) {
		field(activity, R.id.advertisementTextField).setText(text);
		activity.findViewById(R.id.advertiseButton).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		dialog.getListView().performItemClick(null, coverageRow, coverageRow);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		TestSupport.idle();
	}

	/**
	 * Only the ads sent for this merchant, in the order ads() returns them.
	 */
	private List<LoyaltyServer.Ad> adsOf(String merchantId) {
		return server.ads().stream().filter(ad -> ad.merchantId().equals(merchantId)).toList();
	}

	/**
	 * Gives null while no dialog has been shown, so waitFor can keep polling instead of failing on
	 * the first check.
	 */
	private static String latestDialogMessage() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		return dialog == null ? null : String.valueOf(shadowOf(dialog).getMessage());
	}

	@Test
	public void advertisesFreeAdThenSecondFreeAdMeetsUnpaidStore() {
		advertise(open("m-free"), "Half price nasi lemak today", 0);
		TestSupport.waitFor(() -> "Advertising is successful.".equals(latestDialogMessage()));
		assertEquals("Half price nasi lemak today", adsOf("m-free").get(0).message());
		AdvertisingActivity activity = open("m-free");
		assertTrue(field(activity, R.id.advertisementTimeTextField).getText().toString().startsWith("This was advertised "));

		advertise(activity, "Free teh tarik with every meal", 1);
		TestSupport.waitFor(() -> ShadowLog.getLogsForTag("InAppPurchaseHelper").stream()
				.anyMatch(log -> log.msg.equals("Purchase initiation failed")));
		assertNull(shadowOf(activity).getLastIntentSenderRequest());
		assertEquals(1, adsOf("m-free").size());
	}

	@Test
	public void ownedPurchaseIsVerifiedAdvertisedAndConsumed() throws Exception {
		// The product is marked owned with token tok-m1 before advertising. After the ad is sent,
		// the server must report the token as used, and the INAPP_PURCHASE_ITEM_LIST of the bundle
		// returned by the a call must be empty.
		com.b.a.a.b.ownForTest("com.dalberix.ciloyalty.nfc.coverage.metropolis", "{\"purchaseToken\":\"tok-m1\"}", "sig");
		advertise(open("m-paid"), "Metropolis wide grand opening", 2);
		TestSupport.waitFor(() -> "Advertising is successful.".equals(latestDialogMessage()));
		assertEquals("p", adsOf("m-paid").get(0).coverage());
		assertTrue(server.isPurchaseTokenUsed("tok-m1"));
		assertTrue(new com.b.a.a.b().a(3, "com.dalberix.ciloyalty.nfc", "inapp", null)
				.getStringArrayList("INAPP_PURCHASE_ITEM_LIST").isEmpty());
	}

	@Test
	public void purchaseResultWithoutPaymentIsRefused() {
		AdvertisingActivity activity = open("m-unpaid");
		field(activity, R.id.advertisementTextField).setText("Metropolis wide grand opening");
		// A result for request code 4403 with RESULT_OK but no data intent must not send the ad;
		// the configuration toast is shown instead.
		shadowOf(activity).callOnActivityResult(4403, Activity.RESULT_OK, null);
		TestSupport.waitFor(() -> "Cannot advertise.  Check configurations.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, adsOf("m-unpaid").size());
	}

	@Test
	public void subscribedAdGoesOutWithTheAgent() {
		// With the subscription box ticked, the unregistered agent AGT-5521 is refused with a
		// toast and nothing is sent. Once agent-7 is registered on the server, the same ad goes
		// out with agent-7 in its form.
		AdvertisingActivity activity = open("m-sub");
		activity.findViewById(R.id.advertisementSubscriptionCheckbox).performClick();
		field(activity, R.id.advertisementAgentField).setText("AGT-5521");
		advertise(activity, "Metropolis wide grand opening", 2);
		TestSupport.waitFor(() -> "Cannot advertise.  Check configurations.".equals(ShadowToast.getTextOfLatestToast()));
		assertEquals(0, adsOf("m-sub").size());
		server.registerAgentForTest("agent-7");
		field(activity, R.id.advertisementAgentField).setText("agent-7");
		advertise(activity, "Metropolis wide grand opening", 2);
		TestSupport.waitFor(() -> adsOf("m-sub").size() == 1);
		assertEquals("agent-7", adsOf("m-sub").get(0).form().get("agent"));
	}

	@Test
	public void advertisingWithoutMerchantOpensTheProfile() {
		// With no merchant configured, pressing Advertise shows a toast and starts the merchant
		// profile; start asserts that class.
		AdvertisingActivity activity = open(null);
		advertise(activity, "Half price nasi lemak today", 0);
		assertEquals("Please configure merchant first.", ShadowToast.getTextOfLatestToast());
		start(MerchantProfileActivity.class, activity);
	}

	@Test
	public void sharedDriveLinkBecomesThePictureDownloadUrl() {
		TestSupport.launch();
		// The file id that follows /file/d/ in a shared Drive link is moved into the id parameter
		// of a direct download link, which fills the picture field.
		Intent share = new Intent(Intent.ACTION_SEND).putExtra(Intent.EXTRA_TEXT,
				"https://drive.google.com/file/d/1AbCdEfGhIjK/view?usp=sharing");
		AdvertisingActivity activity = Robolectric.buildActivity(AdvertisingActivity.class, share).setup().get();
		assertEquals("https://drive.google.com/uc?export=download&id=1AbCdEfGhIjK",
				field(activity, R.id.advertisementPictureField).getText().toString());
	}

	@Test
	public void savesReloadsAndClearsTheAd() {
		// Save finishes the screen. Reopening restores the text and details, and the time line
		// reads "This is not advertised yet" because the saved ad was never sent. Clear then
		// empties both the text and the picture fields.
		AdvertisingActivity activity = open(null);
		field(activity, R.id.advertisementTextField).setText("Satay night on Fridays");
		field(activity, R.id.advertisementPictureField).setText("http://server.example/satay.png");
		field(activity, R.id.advertisementDetailsField).setText("http://server.example/menu");
		activity.findViewById(R.id.saveButton).performClick();
		assertTrue(activity.isFinishing());

		activity = open(null);
		assertEquals("Satay night on Fridays", field(activity, R.id.advertisementTextField).getText().toString());
		assertEquals("This is not advertised yet", field(activity, R.id.advertisementTimeTextField).getText().toString());
		assertEquals("http://server.example/menu", field(activity, R.id.advertisementDetailsField).getText().toString());
		activity.findViewById(R.id.clearButton).performClick();
		assertEquals("", field(activity, R.id.advertisementTextField).getText().toString());
		assertEquals("", field(activity, R.id.advertisementPictureField).getText().toString());
	}

	@Test
	public void shortOverlongAndAgentlessAdsAreRefused() {
		// " Short ad! " gets the short-ad toast. 301 characters fail, and the toast gives the
		// excess as 301 - 300 = 1. 300 characters pass on length alone, but the ad still fails
		// while the subscription box is ticked and no agent is filled in; an agent makes it pass.
		AdvertisingActivity activity = open(null);
		field(activity, R.id.advertisementTextField).setText(" Short ad! ");
		activity.findViewById(R.id.advertiseButton).performClick();
		assertEquals("The ad is a little short.  Try make it longer.", ShadowToast.getTextOfLatestToast());
		field(activity, R.id.advertisementTextField).setText("x".repeat(301));
		assertFalse(activity.validateAd());
		assertEquals("Advertisement too long.  Maximum 300 characters.  Please shorten by 1.", ShadowToast.getTextOfLatestToast());
		field(activity, R.id.advertisementTextField).setText("x".repeat(300));
		activity.findViewById(R.id.advertisementSubscriptionCheckbox).performClick();
		assertFalse(activity.validateAd());
		field(activity, R.id.advertisementAgentField).setText("agent-7");
		assertTrue(activity.validateAd());
	}

	@Test
	public void previewShowsTextAndDownloadedPicture() throws Exception {
		// A 40 x 20 PNG is written into the server folder, so the width check of 40 proves that
		// the preview shows this downloaded file.
		ImageIO.write(new BufferedImage(40, 20, BufferedImage.TYPE_INT_RGB), "png", new File(server.folder(), "preview.png"));
		AdvertisingActivity activity = open(null);
		// The preview summary drops the <b> tags and keeps their text, so this becomes "Fresh roti
		// daily".
		field(activity, R.id.advertisementTextField).setText("Fresh <b>roti</b> daily");
		field(activity, R.id.advertisementPictureField).setText("http://server.example/preview.png");
		activity.findViewById(R.id.previewButton).performClick();
		AdvertisementPreviewActivity preview = start(AdvertisementPreviewActivity.class, activity);
		assertEquals("Fresh roti daily", field(preview, R.id.advertisementSummary).getText().toString());
		ImageView picture = (ImageView) preview.findViewById(R.id.advertisementPicture);
		TestSupport.waitFor(() -> picture.getDrawable() instanceof BitmapDrawable);
		assertEquals(40, ((BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
		assertEquals(View.VISIBLE, picture.getVisibility());
		preview.findViewById(R.id.advertisementLayout).performClick();
		assertTrue(preview.isFinishing());
	}

	@Test
	public void listenSpeaksTheAdAndPlaysIt() {
		// English is made available before open, and each synthesis reports SUCCESS. Listen writes
		// the ad text to a file, and the sound pool plays that path once it reports the path as
		// loaded.
		ShadowTextToSpeech.addLanguageAvailability(Locale.ENGLISH);
		AdvertisingActivity activity = open(null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		tts.simulateSynthesizeToFileResult(TextToSpeech.SUCCESS);
		field(activity, R.id.advertisementTextField).setText("Buy one get one free");
		activity.findViewById(R.id.listenButton).performClick();
		assertEquals("Buy one get one free", tts.getLastSynthesizeToFileText());
		String path = tts.getLastSynthesizeToFile().getPath();
		shadowOf(activity.soundPool).notifyPathLoaded(path, true);
		assertTrue(shadowOf(activity.soundPool).wasPathPlayed(path));
	}

	@Test
	public void setupTtsLanguageChoosesByScript() {
		AdvertisingActivity activity = open(null);
		ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
		// Plain English text returns false. With Chinese available, six characters that include
		// four Han characters select Chinese. Three Han characters out of six also return true,
		// but leave the default locale in use.
		assertFalse(activity.setupTtsLanguage("Plain English"));
		ShadowTextToSpeech.addLanguageAvailability(Locale.CHINESE);
		assertTrue(activity.setupTtsLanguage("今天半价ab"));
		assertEquals(Locale.CHINESE, tts.getCurrentLanguage());
		assertTrue(activity.setupTtsLanguage("今天半abc"));
		assertEquals(Locale.getDefault(), tts.getCurrentLanguage());
	}

	@Test
	public void pasteLinkPutsClipboardLinkIntoDetails() {
		// Paste Link copies the clipboard's plain text into the details field.
		AdvertisingActivity activity = open(null);
		((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE))
				.setPrimaryClip(ClipData.newPlainText("link", "https://server.example/menu"));
		activity.findViewById(R.id.pasteLinkButton).performClick();
		assertEquals("https://server.example/menu", field(activity, R.id.advertisementDetailsField).getText().toString());
	}

	@Test
	public void demosOpenAndCloseOnTap() {
		// Each demo button starts its demo activity, and a tap on demoLayout finishes the demo.
		AdvertisingActivity activity = open(null);
		activity.findViewById(R.id.pictureAdDemoButton).performClick();
		Activity demo = start(PictureAdDemoActivity.class, activity);
		demo.findViewById(R.id.demoLayout).performClick();
		assertTrue(demo.isFinishing());
		activity.findViewById(R.id.voiceInputDemoButton).performClick();
		demo = start(VoiceInputDemoActivity.class, activity);
		demo.findViewById(R.id.demoLayout).performClick();
		assertTrue(demo.isFinishing());
	}

	@Test
	public void privacyButtonExplainsAds() {
		AdvertisingActivity activity = open(null);
		activity.findViewById(R.id.privacyButton).performClick();
		// The dialog is read only after idle, once the click has been processed.
		TestSupport.idle();
		assertEquals("About ads", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getTitle().toString());
	}
}
