/*
 * Tests the merchant setup screens reached from the launcher menu. It covers settings and reward
 * configuration, both read back by the launcher after a restart, and the merchant profile with
 * icon preview, location confirmation, map, privacy and currency. It also covers the profile's
 * validation and stable merchant id, a shared Drive link turned into a download link, and the
 * payment account screen with its currency chooser. open, field, property, locateAt and
 * detectLocation are the shared steps; all properties are read from the Loyalty/default database.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.standin.LoyaltyServer;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class MerchantSetupTest {

	/** Picks the launcher's menu item and starts the screen it asks for. */
	private static <T extends Activity> T open(LoyaltyNFCLauncher launcher, int item, Class<T> type) {
		shadowOf(launcher).clickMenuItem(item);
		// Clicking the item only starts an intent, so the screen is built from the launcher's next
		// started intent.
		return Robolectric.buildActivity(type, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private static TextView field(Activity activity, int id) {
		return (TextView) activity.findViewById(id);
	}

	private static String property(DataKey key) {
		// Gives null for a key never saved, as the validation test relies on.
		return PersistenceManager.getProperty("Loyalty", "default", key);
	}

	/** The location service's last known location, as Android would have it. */
	private static void locateAt(Activity activity, double latitude, double longitude) {
		Location here = new Location(LocationManager.GPS_PROVIDER);
		here.setLatitude(latitude);
		here.setLongitude(longitude);
		// The shadow LocationManager now returns this GPS fix as the last known location, which
		// the profile uses when it detects the shop location.
		shadowOf((LocationManager) activity.getSystemService(Activity.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, here);
	}

	/** Asks the location service for the shop location and answers its confirmation. */
	private static void detectLocation(MerchantProfileActivity profile, int button) {
		// The detect button raises a confirmation dialog after posted work, hence idling before
		// reading it. BUTTON_POSITIVE accepts the detected location and BUTTON_NEGATIVE declines
		// it.
		profile.findViewById(R.id.newLocationButton).performClick();
		TestSupport.idle();
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
		TestSupport.idle();
	}

	@Test
	public void settingsAreReadByTheLauncherOnItsNextStart() {
		ActivityController<LoyaltyNFCLauncher> controller = TestSupport.launch();
		LoyaltyNFCLauncher launcher = controller.get();
		// The friend indication starts hidden with default settings.
		assertEquals(View.INVISIBLE, launcher.findViewById(R.id.friendIndicationField).getVisibility());
		ListView preferences = open(launcher, R.id.settings, SettingsActivity.class).getListView();
		// Clicking the first preference row toggles that setting in the shared preferences.
		preferences.performItemClick(preferences.getAdapter().getView(0, null, preferences), 0, 0);
		// Taking the same launcher through stop and restart makes it reread settings on start,
		// which shows the indicator.
		controller.pause().stop().restart().start().resume();
		assertEquals(View.VISIBLE, launcher.findViewById(R.id.friendIndicationField).getVisibility());
	}

	@Test
	public void rewardConfigurationIsSavedAndReloadedByTheLauncher() {
		ActivityController<LoyaltyNFCLauncher> controller = TestSupport.launch();
		LoyaltyNFCLauncher launcher = controller.get();
		RewardConfigurationActivity config = open(launcher, R.id.rewardConfiguration, RewardConfigurationActivity.class);
		// Row 10's index field shows "10", so the rows are numbered by position.
		assertEquals("10", field(config, R.id.indexNumberField10).getText().toString());
		((CheckBox) config.findViewById(R.id.activeField2)).setChecked(true);
		// Row 2 becomes an active reward needing amount 0 and 0 visits.
		field(config, R.id.amountField2).setText("0");
		field(config, R.id.visitsField2).setText("0");
		field(config, R.id.descriptionField2).setText("Free coffee");
		config.findViewById(R.id.okButton).performClick();
		assertTrue(config.isFinishing());
		// Reopening the screen must show row 2 as saved, not the defaults.
		config = open(launcher, R.id.rewardConfiguration, RewardConfigurationActivity.class);
		assertTrue(((CheckBox) config.findViewById(R.id.activeField2)).isChecked());
		assertEquals("Free coffee", field(config, R.id.descriptionField2).getText().toString());

		controller.pause().stop().restart().start().resume();
		launcher.getActionBar().setSelectedNavigationItem(1);
		TestSupport.idle();
		// After the restart, a card tap in deal mode starts RewardListActivity. The first reward
		// passed is row 2, whose zero targets are met by the first deal.
		launcher.onNewIntent(TestSupport.cardIntent(1, 2, 3, 4));
		TestSupport.idle();
		Intent rewards = shadowOf(launcher).getNextStartedActivity();
		assertEquals(RewardListActivity.class.getName(), rewards.getComponent().getClassName());
		// The extra is a serialized ArrayList of RewardRecord, hence the unchecked cast.
		RewardRecord reward = ((ArrayList<RewardRecord>) rewards.getSerializableExtra("REWARD_CONFIGURATIONS")).get(0);
		assertEquals("Free coffee", reward.getDescription());
	}

	@Test
	public void merchantProfileIsSavedWithTheConfirmedShopLocation() throws Exception {
		// Writes a 30 by 20 PNG named icon.png into the folder LoyaltyServer serves. The icon
		// field below points at that file, and the preview must show its width of 30.
		ImageIO.write(new BufferedImage(30, 20, BufferedImage.TYPE_INT_RGB), "png", new File(LoyaltyServer.start().folder(), "icon.png"));
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		// The fix is set before the profile opens, so detection finds 1.5, 103.8.
		locateAt(launcher, 1.5, 103.8);
		MerchantProfileActivity profile = open(launcher, R.id.merchantProfile, MerchantProfileActivity.class);
		field(profile, R.id.merchantNameField).setText("Cake Shop");
		field(profile, R.id.phoneNumberField).setText("555 1234");
		field(profile, R.id.merchantIconField).setText("http://server.example/icon.png");

		profile.findViewById(R.id.previewButton).performClick();
		IconPreviewActivity preview = Robolectric.buildActivity(IconPreviewActivity.class, shadowOf(profile).getNextStartedActivity()).setup().get();
		ImageView icon = preview.findViewById(R.id.iconPicture);
		// The preview's drawable becomes a BitmapDrawable only once the icon has loaded, so the
		// test waits for that.
		TestSupport.waitFor(() -> icon.getDrawable() instanceof BitmapDrawable);
		assertEquals(30, ((BitmapDrawable) icon.getDrawable()).getBitmap().getWidth());
		// Tapping the picture closes the preview.
		preview.findViewById(R.id.iconLayout).performClick();
		assertTrue(preview.isFinishing());

		detectLocation(profile, AlertDialog.BUTTON_POSITIVE);
		profile.findViewById(R.id.viewLocationButton).performClick();
		Intent map = shadowOf(profile).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, map.getAction());
		// The map intent zooms to 15 and queries the confirmed coordinates. The merchant name
		// follows in parentheses with its space as "+".
		assertEquals("geo:0,0?z=15&q=1.5,103.8(Cake+Shop)", map.getDataString());
		profile.findViewById(R.id.privacyButton).performClick();
		TestSupport.idle();
		assertEquals("Privacy", shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getTitle());
		// Delivers the currency result straight to the profile, as if the chooser had returned EUR
		// under request code 3301.
		profile.onActivityResult(3301, Activity.RESULT_OK, new Intent().putExtra("CURRENCY", "EUR"));
		assertEquals("EUR (Press to change)", field(profile, R.id.merchantCurrencyField).getText().toString());

		profile.findViewById(R.id.okButton).performClick();
		assertTrue(profile.isFinishing());
		assertEquals("Cake Shop", property(DataKey.MERCHANT_NAME));
		assertEquals("555 1234", property(DataKey.PHONE_NUMBER));
		assertEquals("http://server.example/icon.png", property(DataKey.MERCHANT_ICON));
		// Coordinates are stored as text, so 1.5 stays "1.5".
		assertEquals("1.5", property(DataKey.MERCHANT_LATITUDE));
		assertEquals("103.8", property(DataKey.MERCHANT_LONGITUDE));
	}

	@Test
	public void profileNeedsANameAndAConfirmedLocationAndKeepsItsMerchantId() {
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		locateAt(launcher, 1.5, 103.8);
		MerchantProfileActivity profile = open(launcher, R.id.merchantProfile, MerchantProfileActivity.class);
		// Saving with an empty name is refused with a toast.
		profile.findViewById(R.id.okButton).performClick();
		assertEquals("Name is needed.", ShadowToast.getTextOfLatestToast());
		field(profile, R.id.merchantNameField).setText("Cake Shop");
		// Declining the detected location leaves the profile without a shop location, so saving is
		// refused again and nothing is stored.
		detectLocation(profile, AlertDialog.BUTTON_NEGATIVE);
		profile.findViewById(R.id.okButton).performClick();
		assertEquals("Please set the shop location.", ShadowToast.getTextOfLatestToast());
		assertNull(property(DataKey.MERCHANT_NAME));

		detectLocation(profile, AlertDialog.BUTTON_POSITIVE);
		profile.findViewById(R.id.okButton).performClick();
		String id = property(DataKey.MERCHANT_ID);
		// The generated merchant id has 36 characters, the length of a canonical UUID string.
		assertEquals(36, id.length());
		profile = open(launcher, R.id.merchantProfile, MerchantProfileActivity.class);
		assertEquals("Cake Shop", field(profile, R.id.merchantNameField).getText().toString());
		// Reopening and saving without detecting again succeeds, so the stored location counts.
		// The merchant id must stay the one made on the first save.
		profile.findViewById(R.id.okButton).performClick();
		assertTrue(profile.isFinishing());
		assertEquals(id, property(DataKey.MERCHANT_ID));
	}

	@Test
	public void sharedDriveLinkBecomesTheIconDownloadLink() {
		// The profile is started directly, not through the launcher, so the database is created
		// here first.
		DatabaseManager.createDatabase("Loyalty", "default");
		Intent shared = new Intent(Intent.ACTION_SEND).setType("text/plain")
				.putExtra(Intent.EXTRA_TEXT, "https://drive.google.com/file/d/0B7abcDEFghiJKL/view?usp=sharing");
		MerchantProfileActivity profile = Robolectric.buildActivity(MerchantProfileActivity.class, shared).setup().get();
		// A Drive "file/d/<id>/view" link becomes "uc?export=download&id=<id>". Here the id
		// 0B7abcDEFghiJKL is carried over unchanged.
		assertEquals("https://drive.google.com/uc?export=download&id=0B7abcDEFghiJKL",
				field(profile, R.id.merchantIconField).getText().toString());
	}

	@Test
	public void merchantPaymentSavesUsernameAndChosenCurrency() {
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		MerchantPaymentActivity payment = open(launcher, R.id.merchantPayment, MerchantPaymentActivity.class);
		field(payment, R.id.merchantPaymentUsernameField).setText("shop@example.com");
		payment.findViewById(R.id.merchantPaymentCurrencyField).performClick();
		Intent choose = shadowOf(payment).getNextStartedActivity();
		CurrencyListActivity currencies = Robolectric.buildActivity(CurrencyListActivity.class, choose).setup().get();
		ListView list = currencies.getListView();
		// The currency list is searched for the row reading "EUR", whose position is then clicked.
		int euro = 0;
		while (!"EUR".equals(list.getAdapter().getItem(euro))) {
			euro++;
		}
		list.performItemClick(list.getAdapter().getView(euro, null, list), euro, 0);
		// Hands the chooser's result code and intent back to the payment screen, as the system
		// would when the chooser closes.
		shadowOf(payment).receiveResult(choose, shadowOf(currencies).getResultCode(), shadowOf(currencies).getResultIntent());
		assertEquals("EUR (Press to change)", field(payment, R.id.merchantPaymentCurrencyField).getText().toString());

		payment.findViewById(R.id.paypalRegistrationButton).performClick();
		Intent signUp = shadowOf(payment).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, signUp.getAction());
		// The registration button opens the PayPal sign-up page in a viewer.
		assertEquals("https://www.paypal.com/signup", signUp.getDataString());

		payment.findViewById(R.id.okButton).performClick();
		assertTrue(payment.isFinishing());
		assertEquals("shop@example.com", property(DataKey.PAYMENT_USERNAME));
		assertEquals("EUR", property(DataKey.PAYMENT_CURRENCY));
	}
}
