/*
 * Exercises the app's SQLite layer directly. seed() builds the Loyalty/default database through
 * DatabaseManager and inserts dated activity rows, and balance() runs the redemption balance query
 * for the fixed card. The tests check balances, medians and the schema upgrade against those rows,
 * while the upgrade test builds a version-one schema by hand and the last test uses no database.
 */
package com.dalberix.ciloyalty;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.sqlite.SQLiteDatabase;

import com.dalberix.ciloyalty.standin.LoyaltyTestRunner;

import org.junit.Test;
import org.junit.runner.RunWith;

@RunWith(LoyaltyTestRunner.class)
public class PersistenceTest {

	/**
	 * UIDs are stored as hex bytes, each followed by a space; rows of the other UID "05 00 " in
	 * the seeds must never count toward this card.
	 */
	private static final String CARD = "04 A1 ";

	/**
	 * Opens the very file DatabaseManager uses, creating it when absent, so rows written here are
	 * the ones the app queries.
	 */
	private static SQLiteDatabase open() {
		return SQLiteDatabase.openDatabase(DatabaseManager.getDatabaseFile("Loyalty", "default").getPath(), null,
				SQLiteDatabase.OPEN_READWRITE | SQLiteDatabase.CREATE_IF_NECESSARY);
	}

	/** Creates the database with activities given as (uid, amount, age such as "-2 days") triples. */
	static void seed(Object... activities) {
		DatabaseManager.createDatabase("Loyalty", "default");
		SQLiteDatabase db = open();
		for (int i = 0; i < activities.length; i += 3) {
			// Each age is an SQLite datetime modifier applied to now, so a row sits at the same
			// distance in the past on every run; row order also sets the autoincrement index
			// numbers, 1 for the first triple.
			db.execSQL("INSERT INTO LoyaltyActivities (uid, amount, savedTime) VALUES (?, ?, datetime('now', ?))",
					new Object[] { activities[i], activities[i + 1], activities[i + 2] });
		}
		// Closed so the app code opens its own connection on the file.
		db.close();
	}

	private static String balance(long current, long previous, RewardRecord redemption) {
		return new PersistenceManager(null, null).computeRedemptionBalance(CARD, "Loyalty", "default", current, previous, redemption).toString();
	}

	@Test
	public void redemptionBalance() {
		seed(CARD, 10, "-4 days", CARD, 20, "-3 days", CARD, 30, "-2 days", CARD, 40, "-1 days", "05 00 ", 99, "-1 days");
		assertEquals("amount:30,visits:2", balance(3, 4, null));
		// With -1 all four rows of the card count: 10+20+30+40 = 100 over 4 visits, without the
		// other card's 99.
		assertEquals("amount:100,visits:4", balance(-1, 4, null));
		assertEquals("amount:35,visits:2", balance(4, 4, new RewardRecord(1, true, 25, 1, "Cake")));
		// The cake redeemed above is now subtracted: 100 − 25 = 75, and 4 − 1 = 3 visits.
		assertEquals("amount:75,visits:3", balance(-1, 4, null));
		// The tea comes off what is left: 75 − 50 = 25, and 3 − 3 = 0 visits.
		assertEquals("amount:25,visits:0", balance(0, 4, new RewardRecord(2, true, 50, 3, "Tea")));
		assertEquals("amount:25,visits:0", balance(-1, 4, null));
	}

	@Test
	public void upgradeFromVersionOneReachesTheVersionEightSchema() {
		// Nothing calls createDatabase here, so the folder must exist before open() can create the
		// file.
		DatabaseManager.getDatabaseFile("Loyalty", "default").getParentFile().mkdirs();
		SQLiteDatabase db = open();
		db.execSQL("CREATE TABLE LoyaltyActivities (indexNumber integer primary key autoincrement, uid varchar(50) not null, amount integer default 0, savedTime datetime default current_timestamp)");
		db.execSQL("CREATE TABLE LoyaltyRedemptions (indexNumber integer primary key autoincrement, uid varchar(50) not null, lastActivityIndexNumber integer not null, savedTime datetime default current_timestamp)");
		db.execSQL("INSERT INTO LoyaltyActivities (uid, amount) VALUES (?, 60), (?, 70)", new Object[] { CARD, CARD });
		db.execSQL("INSERT INTO LoyaltyRedemptions (uid, lastActivityIndexNumber) VALUES (?, 1)", new Object[] { CARD });
		// Version 1 makes upgradeDatabase run every step up to 8 over the two activities and the
		// redemption row.
		db.setVersion(1);
		db.close();
		assertTrue(DatabaseManager.upgradeDatabase("Loyalty", "default") != null);
		db = open();
		assertEquals(8, db.getVersion());
		db.close();
		// Ten reward configurations exist after the upgrade, and the property, payment and balance
		// calls below pass only if the later tables were added.
		assertEquals(10, PersistenceManager.getRewardConfigurations("Loyalty", "default").size());
		assertTrue(PersistenceManager.setProperty("Loyalty", "default", DataKey.MERCHANT_NAME, "Cafe"));
		assertTrue(PersistenceManager.insertPayment("Loyalty", "default", 2.5f, "tea"));
		assertEquals(1, PersistenceManager.getRecentPayments("Loyalty", "default").size());
		assertEquals("amount:50,visits:0", balance(0, 2, new RewardRecord(1, true, 20, 1, "Cake")));
	}

	@Test
	public void helperCreatesItsTables() {
		// The helper creates its own Activities table on first open, apart from LoyaltyActivities.
		SQLiteDatabase db = new LoyaltyDatabaseHelper().getWritableDatabase();
		db.execSQL("INSERT INTO Activities (uid) VALUES (?)", new Object[] { CARD });
		assertEquals(1, android.database.DatabaseUtils.queryNumEntries(db, "Activities"));
	}

	@Test
	public void medianAndBalanceQueries() {
		seed(CARD, 40, "-1 days", CARD, 10, "-2 days", CARD, 30, "-3 days", CARD, 20, "-4 days", CARD, 1000, "-3 months", "05 00 ", 5, "-1 days");
		// Only the five recent rows count: sorted 5,10,20,30,40 gives 20, the middle one.
		assertEquals(20, PersistenceManager.getMedianAmount("Loyalty", "default"));
		// For the card, 10,20,30,40 gives 30, the upper of the two middle values; the
		// three-month-old 1000 is left out, as the maximum of 40 also shows.
		assertEquals(30, PersistenceManager.getUidMedianAmount("Loyalty", "default", CARD));
		assertEquals(40, PersistenceManager.getMaxUidAmount("Loyalty", "default", CARD));
		// The balance takes every row, old or not: 40+10+30+20+1000+5 = 1105.
		assertEquals(1105, PersistenceManager.getAmountBalance("Loyalty", "default"));
		// The returned text is ignored; the call records a redemption of 105 and 2 visits, leaving
		// 1000 and 6 − 2 = 4 visits.
		balance(7, 7, new RewardRecord(1, true, 105, 2, "Cake"));
		assertEquals(1000, PersistenceManager.getAmountBalance("Loyalty", "default"));
		assertEquals(4, PersistenceManager.getVisitBalance("Loyalty", "default"));
		balance(7, 7, new RewardRecord(1, true, 2000, 0, "Car"));
		assertEquals(-2, PersistenceManager.getAmountBalance("Loyalty", "default"));
	}

	@Test
	public void timeAgo() {
		assertEquals("1 sec ago", TimeAgoFormatter.formatElapsed(1));
		assertEquals("59 secs ago", TimeAgoFormatter.formatElapsed(59));
		// Units are truncated: 119 seconds is one whole minute.
		assertEquals("1 min ago", TimeAgoFormatter.formatElapsed(119));
		assertEquals("2 hours ago", TimeAgoFormatter.formatElapsed(7200));
		assertEquals("29 days ago", TimeAgoFormatter.formatElapsed(30 * 86400 - 1));
		// Thirty days of seconds is where days turn into months.
		assertEquals("1 mth ago", TimeAgoFormatter.formatElapsed(30 * 86400));
		assertEquals("1 year ago", TimeAgoFormatter.formatElapsed(400 * 86400));
	}
}
