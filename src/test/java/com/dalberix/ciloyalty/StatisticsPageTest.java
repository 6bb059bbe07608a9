/*
 * Seeds three deals of one card (10, 40 and 30 on successive days) and one of another card. It
 * then checks that the launcher's pie and line charts stay hidden until the card is tapped and
 * afterwards show its figures. The all-cards median appears only after MedianWorker has run and
 * stored it as a property and the card has been tapped again.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.MedianWorker;
import com.dalberix.ciloyalty.nfc.R;
import com.dalberix.ciloyalty.standin.LoyaltyTestRunner;
import com.github.mikephil.charting.a.b;
import com.github.mikephil.charting.a.d;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;

@RunWith(LoyaltyTestRunner.class)
public class StatisticsPageTest {

	@Test
	public void chartsOfTheCardShownAndTheAllCardsMedian() {
		PersistenceTest.seed("04 A1 B2 C3 ", 10, "-3 days", "04 A1 B2 C3 ", 40, "-2 days", "04 A1 B2 C3 ", 30, "-1 days", "05 00 00 01 ", 70, "-1 days");
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		PieChart pie = launcher.findViewById(R.id.amountGraph);
		LineChart line = launcher.findViewById(R.id.activityGraph);
		assertEquals(View.INVISIBLE, pie.getVisibility());
		assertEquals(View.INVISIBLE, line.getVisibility());
		launcher.onNewIntent(TestSupport.cardIntent(4, 0xA1, 0xB2, 0xC3));
		TestSupport.idle();
		assertEquals(View.VISIBLE, pie.getVisibility());
		assertEquals(View.VISIBLE, line.getVisibility());
		// The top amount 40 and the card's median 30, taken from 10,30,40.
		assertEquals("40\n\n30", pie.getCenterText());
		assertEquals(3, line.getData().getXLabels().size());
		b amounts = line.getData().getDataSets().get(0);
		// Entries follow the days, so the second one is the 40 from two days ago.
		assertEquals(40f, amounts.getEntries().get(1).getValue(), 0);

		Intent service = shadowOf(launcher).getNextStartedService();
		// The started service is built from its intent, and its handler is called directly.
		MedianWorker worker = Robolectric.buildService(MedianWorker.class, service).create().get();
		worker.onHandleIntent(service);
		// All four amounts sorted as 10,30,40,70 give 40 at index two.
		assertEquals("40", PersistenceManager.getProperty("Loyalty", "default", DataKey.MEDIAN_AMOUNT));
		launcher.onNewIntent(TestSupport.cardIntent(4, 0xA1, 0xB2, 0xC3));
		TestSupport.idle();
		d allMedian = line.getData().getDataSets().get(2).getEntries().get(0);
		assertEquals(40f, allMedian.getValue(), 0);
	}
}
