/*
 * Opens StatisticsMainActivity from the launcher menu over rows inserted straight into the
 * database. There are four deals for cards A and B, three today and one three days back, and two
 * redemptions, one today and one forty days back. graph() picks a type and a period, opens
 * StatisticsGraphActivity from the intent the view button starts, and returns the values of each
 * data set in order.
 */
package com.dalberix.ciloyalty.nfc;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.sqlite.SQLiteDatabase;
import android.widget.TextView;

import com.dalberix.ciloyalty.DatabaseManager;
import com.dalberix.ciloyalty.TestSupport;
import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.a.b;
import com.github.mikephil.charting.a.d;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class StatisticsScreenTest {

	private StatisticsMainActivity main;

	@Before
	public void openWithDealsAndRedemptions() {
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		// Flags 0 is OPEN_READWRITE without CREATE_IF_NECESSARY, so the file made by the launch
		// above must already exist.
		SQLiteDatabase db = SQLiteDatabase.openDatabase(DatabaseManager.getDatabaseFile("Loyalty", "default").getPath(), null, 0);
		db.execSQL("INSERT INTO LoyaltyActivities (uid, amount, savedTime) VALUES ('A', 100, datetime('now')), "
				+ "('A', 50, datetime('now')), ('B', 30, datetime('now')), ('B', 20, datetime('now', '-3 days'))");
		db.execSQL("INSERT INTO LoyaltyRedemptions (uid, lastActivityIndexNumber, redemptionAmount, redemptionVisits, savedTime) "
				+ "VALUES ('A', 2, 20, 1, datetime('now')), ('B', 4, 10, 2, datetime('now', '-40 days'))");
		db.close();
		shadowOf(launcher).clickMenuItem(R.id.statisticsGraph);
		main = Robolectric.buildActivity(StatisticsMainActivity.class, shadowOf(launcher).getNextStartedActivity()).setup().get();
	}

	private String text(int id) {
		return ((TextView) main.findViewById(id)).getText().toString();
	}

	/**
	 * The type radio button must be checked before the view button is pressed, otherwise no graph
	 * activity starts.
	 */
	private List<List<Float>> graph(int type, int period, String title) {
		main.findViewById(type).performClick();
		main.findViewById(period).performClick();
		main.findViewById(R.id.graphViewButton).performClick();
		StatisticsGraphActivity graph = Robolectric.buildActivity(StatisticsGraphActivity.class,
				shadowOf(main).getNextStartedActivity()).setup().get();
		assertEquals(title, graph.getTitle().toString());
		a_2 data = ((LineChart) graph.findViewById(R.id.graph)).getData();
		List<List<Float>> lines = new ArrayList<>();
		for (b set : data.getDataSets()) {
			List<Float> values = new ArrayList<>();
			for (d entry : set.getEntries()) {
				values.add(entry.getValue());
			}
			lines.add(values);
		}
		return lines;
	}

	@Test
	public void mainShowsCardsDealsAndAmountBalances() {
		// Two distinct UIDs. The 4 deals less the 1 + 2 redeemed visits leaves 1, and 100+50+30+20
		// = 200 less 20+10 gives 170.
		assertEquals("2", text(R.id.uidCount));
		assertEquals("1", text(R.id.accumulatedActivities));
		assertEquals("170", text(R.id.accumulatedAmount));
		main.findViewById(R.id.graphViewButton).performClick();
		// No type is chosen yet, so the view button only shows a toast.
		assertEquals("Please choose deals or redemptions.", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void graphShowsDailyDealsAndMonthlyRedemptions() {
		// One point for each day with deals, oldest first: distinct cards 1 then 2, amounts 20
		// then 100+50+30 = 180, and deals 1 then 3.
		assertEquals(List.of(List.of(1f, 2f), List.of(20f, 180f), List.of(1f, 3f)),
				graph(R.id.activityGraphRadioButton, R.id.dailyPeriodRadioButton, "Deal Statistics"));
		// One point for each month: B's redemption of 10 and 2 visits forty days ago, then A's 20
		// and 1 visit.
		assertEquals(List.of(List.of(1f, 1f), List.of(10f, 20f), List.of(2f, 1f)),
				graph(R.id.redemptionGraphRadioButton, R.id.monthlyPeriodRadioButton, "Redemption Statistics"));
	}
}
