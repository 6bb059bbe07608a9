/*
 * Tests the reward notifications and the web reply handling. The first test seeds a merchant and a
 * reward and enables notifications. A deal then makes LoyaltyServer receive a notification for the
 * tapped UID. The second test checks the message the launcher builds for given counts, rewards and
 * reached rewards. The third feeds WebServiceTask success, failure and unparsable replies.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;

import android.preference.PreferenceManager;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.standin.LoyaltyServer;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class NotificationTest {

	@Test
	public void customerIsNotifiedOfRewardsAfterADeal() {
		DatabaseManager.createDatabase("Loyalty", "default");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_ID, "M1");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_NAME, "Cafe");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.PHONE_NUMBER, "555");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LATITUDE, "1.5");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_LONGITUDE, "2.5");
		// One enabled reward, "Free coffee", needing amount 0 and 1 visit, so a single deal
		// reaches it.
		PersistenceManager.updateRewardConfigurations(List.of(new RewardRecord(1, true, 0, 1, "Free coffee")), "Loyalty", "default");
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("reward_notification_checkbox", true).commit();
		LauncherTest.tapCard(TestSupport.launchInDealMode(), 0x99);
		LoyaltyServer server = LoyaltyServer.start();
		// The notification is sent to the server after the deal, so the test waits until one
		// arrives for 04 A1 B2 99.
		TestSupport.waitFor(() -> server.lastNotification() != null && server.lastNotification().uid().equals("04 A1 B2 99 "));
		assertEquals("RewardNotiProtocol:1:null:0&0:1&0::Free+coffee:", server.lastNotification().message());
	}

	@Test
	public void nextRewardIsTheSmallestEnabledOneNotYetReached() {
		RewardRecord coffee = new RewardRecord(1, true, 50, 1, "Coffee");
		RewardRecord tea = new RewardRecord(2, true, 100, 1, "Tea");
		// "Off" is disabled. Coffee and Tea are passed as already reached. Cake and Pie both need
		// 300, but Cake needs 1 visit and Pie 2.
		List<RewardRecord> rewards = List.of(coffee, new RewardRecord(3, false, 200, 1, "Off"),
				new RewardRecord(4, true, 300, 1, "Cake"), tea, new RewardRecord(5, true, 300, 2, "Pie"));
		// The activity is only constructed, not set up, which is enough to call the message
		// builder.
		String message = Robolectric.buildActivity(LoyaltyNFCLauncher.class).get()
				.buildNotificationMessage(new AmountVisitCounts(120, 3), rewards, List.of(coffee, tea));
		// Cake is the next reward, and the reached ones are joined as "Tea / Coffee"
		// (URL-encoded), the reverse of the order given. The counts 120 and 3 appear as 3&120.
		assertEquals("RewardNotiProtocol:1:1&50:3&120:1&300:Tea+%2F+Coffee:Cake:", message);
	}

	@Test
	public void serverReplyRunsTheSuccessOrFailureActionAndGarbageIsReported() {
		List<String> ran = new ArrayList<>();
		// The success and failure actions only append to ran, so their order and count can be
		// checked. "Sharing" is the label used in the error toast.
		WebServiceTask task = new WebServiceTask(1, RuntimeEnvironment.getApplication(), null, () -> ran.add("done"),
				() -> ran.add("failed"), "Sharing");
		task.handleResult("{\"code\":0}");
		task.handleResult("{\"code\":4}");
		task.handleResult("<html>");
		// Code 0 ran the success action and code 4 the failure action. The unparsable "<html>" ran
		// neither but showed the "not completed" toast.
		assertEquals(List.of("done", "failed"), ran);
		assertEquals("Sharing not completed.  Please try again later.", ShadowToast.getTextOfLatestToast());
	}
}
