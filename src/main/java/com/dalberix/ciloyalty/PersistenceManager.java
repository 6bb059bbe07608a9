/*
 * Stores and reads loyalty data in SQLite databases located through DatabaseManager: card
 * activities, redemptions, location-to-loyalty mappings, named properties, recent payments and
 * reward settings. Each method that reaches the database resolves a path, opens the database for
 * that call, runs its statements and closes it again, so no connection is kept between calls. The
 * instance methods depend on the constructor's databaseSettings and displayManager: displayManager
 * supplies the uid bound into statements and receives past-month totals from recordActivity.
 * runRedLightCommands additionally needs setReaderManager to have been called. The static helpers
 * queryForLong and queryPeriodSummaries back the count, median, balance and statistics methods,
 * and most lookups turn an empty result into a default such as -1 or null.
 */
package com.dalberix.ciloyalty;

import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteDoneException;
import android.database.sqlite.SQLiteStatement;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Iterator;

public class PersistenceManager 
{
	
	/**
	 * Starts null and is set only through setReaderManager. If runRedLightCommands runs first, the
	 * resulting exception is raised inside runCommands' second try block, so it is logged once per
	 * reading type instead of propagating.
	 */
	private ReaderManager readerManager;
	
	/**
	 * Supplies the uid that LoyaltyDatabaseHelper.bindUid places into statements, receives the
	 * PAST_ACTIVITIES and PAST_AMOUNT values, and is handed to the reader manager with each
	 * command.
	 */
	private DisplayManager displayManager;
	
	/**
	 * Its file title and subtitle are passed as the type ID and location to
	 * DatabaseManager.getDatabaseFile by recordActivity and getLatestUidActivityIndex.
	 */
	private ActivityRecord databaseSettings;
	
	/**
	 * Maps a ReadingType to the CommandGenerator whose command and data key runCommands forwards
	 * to the reader manager.
	 */
	private CommandGeneratorManager commandGeneratorManager;
	
	/**
	 * Holds only RED_LIGHT_ON; runRedLightCommands passes it to runCommands.
	 */
	private Collection redLightSignals;
	
	private Collection greenLightSignals;
	
	
	/**
	 * databaseSettings selects the database for the instance methods that take no path arguments.
	 * displayManager supplies the uid and receives the PAST_ACTIVITIES and PAST_AMOUNT values.
	 */
	public PersistenceManager(ActivityRecord databaseSettings, DisplayManager displayManager)
	{
		
		this.databaseSettings = databaseSettings;
		
		this.displayManager = displayManager;
		
		commandGeneratorManager = new CommandGeneratorManager();
		
		// The signal lists are filled once here; runCommands walks a list in insertion order.
		redLightSignals = new ArrayList();
		
		redLightSignals.add(ReadingType.RED_LIGHT_ON);
		
		greenLightSignals = new ArrayList();
		
		greenLightSignals.add(ReadingType.GREEN_LIGHT_ON);
		
		
	}
	
	
	/**
	 * Replaces any earlier reader manager; later runCommands calls use the new one.
	 */
	public void setReaderManager(ReaderManager readerManager)
	{
		
		this.readerManager = readerManager;
		
		
	}
	
	
	
	
	/**
	 * For each reading type, looks up a generator and sends its command and data key to the reader
	 * manager together with displayManager. Failures are contained per item: a lookup that throws
	 * or returns null skips that reading type, a send that throws is logged, and the loop always
	 * moves on to the next item.
	 */
	private void runCommands(Collection readingTypes)
	{
		
		for (Iterator iterator = readingTypes.iterator(); iterator.hasNext();)
		{
			
			ReadingType readingType = (ReadingType) iterator.next();
			
			
			CommandGenerator generator = null;
			
			
			try
			{
				
				DebugLog.logDebug("PersistenceManager", "Getting command generator ...");
				
				generator = commandGeneratorManager.getGenerator(readingType);
				
				
			}
			catch (Exception e)
			{
				
				DebugLog.logError("PersistenceManager", "Command generator manager error", e);
				
				
			}
			
			
			// generator is still null both when getGenerator returned null and when it threw, so
			// both cases skip the send.
			if (generator == null)
			{
				
				continue;
				
				
			}
			
			
			try
			{
				
				DebugLog.logDebug("PersistenceManager", "Doing reader manager read ...");
				
				// Any exception here is caught below, so one failing reading type does not stop
				// the ones after it.
				readerManager.sendCommand(generator.getCommand(), generator.getDataKey(), displayManager, null);
				
				
			}
			catch (Exception e)
			{
				
				DebugLog.logError("PersistenceManager", "Reader manager error", e);
				
				
			}
			
			
		}
		
		
	}
	
	
	/**
	 * Sends only the RED_LIGHT_ON command, through the same per-item error handling as
	 * runCommands.
	 */
	public void runRedLightCommands()
	{
		
		runCommands(redLightSignals);
		
		
	}
	
	
	/**
	 * Counts distinct uid values across all activities. Returns -1 when the database path is null
	 * or no row comes back, and the count is narrowed to int by queryForLong.
	 */
	public static int countUniqueCards(String databaseTypeID, String databaseLocation)
	{
		
		return queryForLongSimple(databaseTypeID, databaseLocation, "SELECT COUNT(DISTINCT uid) FROM LoyaltyActivities");
		
		
	}
	
	
	/**
	 * Always inserts a new activity row; see the three-argument overload for the result rules.
	 */
	public long recordActivity(DataKey dataKey, String databaseFileName)
	{
		
		return recordActivity(dataKey, databaseFileName, true);
		
		
		
	}
	
	
	/**
	 * Handles only DataKey.UID and returns -1 for any other key. The uid comes from
	 * displayManager. When performInsert is true, a new activity row is added and its index
	 * returned. Otherwise the newest existing index for that uid is looked up. In both cases, the
	 * past month's visit count and amount sum are written back into displayManager.
	 */
	public long recordActivity(DataKey dataKey, String databaseFileName, boolean performInsert)
	{
		
		// Stays 0 if the sum query reports no row, which is then written to PAST_AMOUNT.
		long amountSum = 0L;
		
		long activityIndexNumber = -1;
		
		
		if (dataKey.equals(DataKey.UID))
		{
			
			// The database is chosen by databaseSettings.
			String databasePath = DatabaseManager.getDatabaseFile(databaseSettings.getFileTitle(), databaseSettings.getSubtitle()).getPath();
			
			
			if (databasePath != null)
			{
				
				// Opened read-write because the insert branch writes; it is closed only at the end
				// of this block.
				SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
				
				DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
				
				
				if (performInsert)
				{
					
					// The single placeholder is filled with the uid held by displayManager.
					SQLiteStatement insertStatement = LoyaltyDatabaseHelper.bindUid(database.compileStatement("INSERT INTO LoyaltyActivities (uid) values (?)"), displayManager);
					
					
					// If executeInsert throws, setTransactionSuccessful is skipped and
					// endTransaction rolls back, leaving activityIndexNumber at -1 while the
					// past-month values below are still refreshed.
					database.beginTransaction();
					
					
					try
					{
						
						// executeInsert returns the new row ID, or -1 when the insert did not
						// succeed.
						activityIndexNumber = insertStatement.executeInsert();
						
						
						database.setTransactionSuccessful();
						
						
					}
					catch (Exception exception)
					{
						
						DebugLog.logError("PersistenceManager", "Activity data insertion failed", exception);
						
						
					}
					finally
					{
						
						database.endTransaction();
						
						
					}
					
					
				}
				else
				{
					
					// Reads the highest indexNumber for this uid; when the uid has no rows,
					// SQLiteDoneException is swallowed and -1 remains.
					SQLiteStatement indexRetrievalStatement = LoyaltyDatabaseHelper.bindUid(database.compileStatement("SELECT indexNumber FROM LoyaltyActivities WHERE uid=? ORDER BY indexNumber DESC LIMIT 1"), displayManager);
					
					
					try
					{
						
						activityIndexNumber = indexRetrievalStatement.simpleQueryForLong();
						
						
					}
					catch (SQLiteDoneException sqlException){}
					
					
				}
				
				
				// Counts this uid's rows whose savedTime is later than one month before SQLite's
				// 'now', which datetime() evaluates in UTC.
				SQLiteStatement pastActivitiesStatement = LoyaltyDatabaseHelper.bindUid(database.compileStatement("SELECT COUNT(*) FROM LoyaltyActivities WHERE uid=? AND savedTime>datetime('now','-1 month')"), displayManager);
				
				
				long activityCount = 0L;
				
				try 
				{
					
					activityCount = pastActivitiesStatement.simpleQueryForLong();
					
					
				}
				catch (SQLiteDoneException sqlException){}
				
				
				// These two display manager values are refreshed on every call, including when the
				// insert failed.
				displayManager.setValue(DataKey.PAST_ACTIVITIES, String.valueOf(activityCount));
				
				
				// Sums amount over the same one-month window and uid as the count above.
				SQLiteStatement amountStatement = LoyaltyDatabaseHelper.bindUid(database.compileStatement("SELECT SUM(amount) FROM LoyaltyActivities WHERE uid=? AND savedTime>datetime('now','-1 month')"), displayManager);
				
				
				try 
				{
					
					amountSum = amountStatement.simpleQueryForLong();
					
					
				}
				catch (SQLiteDoneException sqlException){}
				
				
				displayManager.setValue(DataKey.PAST_AMOUNT, String.valueOf(amountSum));
				
				
				database.close();
				
				
			}
			
			
		}
		
		
		// -1 when the key is not UID, the path is null, the insert failed, or no existing row was
		// found.
		return activityIndexNumber;
		
		
	}
	
	
	/**
	 * Returns the whole seconds between now and this uid's newest savedTime, using Unix-second
	 * values from strftime('%s'). For example, a savedTime of 10:00:00 read at 10:05:30 gives 330.
	 * Returns -1 when the uid has no activity or the path is null.
	 */
	public long getSecondsSinceLastActivity(String uid, String databaseTypeID, String databaseLocation)
	{
		
		long secondsSinceLastActivity = -1;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			SQLiteStatement statement = LoyaltyDatabaseHelper.bindString(database.compileStatement("SELECT strftime('%s','now') - strftime('%s',savedTime) FROM LoyaltyActivities WHERE uid=? ORDER BY savedTime DESC LIMIT 1"), uid);
			
			try
			{
				
				secondsSinceLastActivity = statement.simpleQueryForLong();
				
			}
			catch (SQLiteDoneException sqlException){}
			
			
			database.close();
			
			
		}
		
		
		return secondsSinceLastActivity;
		
		
	}
	
	
	/**
	 * Computes a uid's balance as the remaining amount and visits of its latest redemption plus
	 * the activities recorded after that redemption. With a RewardRecord, the reward is subtracted
	 * and a new redemption row is stored whose lastActivityIndexNumber marks where the next
	 * calculation starts. Returns null only when the database path is null.
	 */
	public AmountVisitCounts computeRedemptionBalance(String uid, String activitiesDatabaseTypeID, String activitiesDatabaseLocation, long activityIndexNumber, long previousIndexNumber, RewardRecord redemption)
	{
		
		String databasePath = DatabaseManager.getDatabaseFile(activitiesDatabaseTypeID, activitiesDatabaseLocation).getPath();
		
		
		AmountVisitCounts retval = null;
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
			
			DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
			
			
			// Find the last redemption for this uid, and determine its remaining amount and index number
			
			long lastRedemptionIndexNumber = -1;
			
			int lastRedemptionRemainingAmount = 0;
			
			int lastRedemptionRemainingVisits = 0;
			
			boolean lastRedemptionFound = false;
			
			Cursor cursor = null;
			
			
			try
			{
				
				// Picks the uid's most recent redemption by indexNumber; the uid is passed as a
				// bound argument.
				cursor = database.rawQuery("SELECT * FROM LoyaltyRedemptions WHERE uid=? ORDER BY indexNumber DESC LIMIT 1", new String[] {uid});
				
				
				if (cursor.moveToNext())
				{
					
					lastRedemptionFound = true;
					
					lastRedemptionIndexNumber = cursor.getLong(cursor.getColumnIndex("lastActivityIndexNumber"));
					
					lastRedemptionRemainingAmount = cursor.getInt(cursor.getColumnIndex("remainingAmount"));
					
					lastRedemptionRemainingVisits = cursor.getInt(cursor.getColumnIndex("remainingVisits"));
					
					
					DebugLog.logDebug("PersistenceManager", "Last redemption found; lastRedemptionLastIndexNumber:" + lastRedemptionIndexNumber + ", lastRedemptionRemainingAmount:" + lastRedemptionRemainingAmount + ", lastRedemptionRemainingVisits:" + lastRedemptionRemainingVisits);
					
					
				}
				else
				{
					
					DebugLog.logDebug("PersistenceManager", "Last redemption not found");
					
					
				}
				
					
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot retrieve last redemption", exception);
				
				// A failed lookup is treated like having no earlier redemption.
				lastRedemptionFound = false;
				
				
			}
			finally
			{
				
				if (cursor != null)
				{
					
					cursor.close();
					
					
				}
				
				
			}
			
			
			// Compute activity range, the difference of the current (latest) activity and the last activity related to the last redemption
			
			if (!lastRedemptionFound)
			{
				
				// A lower bound of -1 makes the range query below include every activity index
				// from 0 upward for this uid.
				lastRedemptionIndexNumber = -1;
				
				
			}
			
			
			long activityIndexMinimumThreshold = lastRedemptionIndexNumber;
			
			// The upper bound excludes the current activity. Example: the last redemption stopped
			// at index 10 and activityIndexNumber is 15, so activities 11 through 14 are summed.
			// When activityIndexNumber is 0 or less, previousIndexNumber is used as the upper
			// bound instead.
			long activityIndexMaximumThreshold = activityIndexNumber > 0 ? activityIndexNumber - 1 : previousIndexNumber;
			
			
			int activityRangeAmount = 0;
			
			int activityRangeVisits = 0;
			
			
			try
			{
				
				// COUNT(amount) counts only rows whose amount is not NULL, so an activity without
				// an amount adds no visit.
				cursor = database.rawQuery("SELECT SUM(amount) AS amountSum, COUNT(amount) AS visitsSum FROM LoyaltyActivities WHERE uid=? AND indexNumber>? AND indexNumber<=?", new String[] {uid, String.valueOf(activityIndexMinimumThreshold), String.valueOf(activityIndexMaximumThreshold)});
				
				
				if (cursor.moveToNext())
				{
					
					activityRangeAmount = cursor.getInt(cursor.getColumnIndex("amountSum"));
					
					activityRangeVisits = cursor.getInt(cursor.getColumnIndex("visitsSum"));
					
					
					DebugLog.logDebug("PersistenceManager", "Activity range found; activityRangeAmount:" + activityRangeAmount + ", activityRangeVisits:" + activityRangeVisits);
					
					
				}
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot retrieve activity range", exception);
				
				// A failed range query also drops the earlier redemption's remaining values, so
				// the totals fall back to the range values, which are still 0 unless set before
				// the failure.
				lastRedemptionFound = false;
				
				
			}
			finally
			{
				
				if (cursor != null)
				{
					
					cursor.close();
					
					
				}
				
				
			}
			
			
			int finalRemainingAmount, finalRemainingVisits;
			
			
			// With no redemption this is only a balance query, and nothing is written.
			if (redemption == null)
			{
				
				finalRemainingAmount = lastRedemptionFound ? (lastRedemptionRemainingAmount + activityRangeAmount) : activityRangeAmount;
				
				finalRemainingVisits = lastRedemptionFound ? (lastRedemptionRemainingVisits + activityRangeVisits) : activityRangeVisits;
				
				
			}
			else
			{
				
				// Example: remaining 5 amount and 1 visit, plus a range of 40 amount over 4
				// visits, minus a reward of 30 and 3 gives 15 and 2. Nothing here stops the
				// results from going below zero, and the row is inserted anyway.
				finalRemainingAmount = lastRedemptionFound ? (lastRedemptionRemainingAmount + activityRangeAmount - redemption.getAmount()) : (activityRangeAmount - redemption.getAmount());
				
				finalRemainingVisits = lastRedemptionFound ? (lastRedemptionRemainingVisits + activityRangeVisits - redemption.getVisits()) : (activityRangeVisits - redemption.getVisits());
				
				
				// Storing the upper bound as lastActivityIndexNumber makes the next call start its
				// range just after the activities already counted here.
				SQLiteStatement statement = LoyaltyDatabaseHelper.bindRedemption(database.compileStatement("INSERT INTO LoyaltyRedemptions (uid, lastActivityIndexNumber, redemptionAmount, redemptionVisits, redemptionDescription, remainingAmount, remainingVisits) values (?, ?, ?, ?, ?, ?, ?)"), uid, activityIndexMaximumThreshold, redemption.getAmount(), redemption.getVisits(), redemption.getDescription(), finalRemainingAmount, finalRemainingVisits);

				
				// If the insert fails it is rolled back and logged, but the computed balance is
				// still returned.
				database.beginTransaction();
				
				
				try
				{

					statement.executeInsert();

					database.setTransactionSuccessful();
					
					
				}
				catch (Exception exception)
				{
					
					DebugLog.logError("PersistenceManager", "Redemption data insertion failed", exception);
					
					
				}
				finally
				{
					
					database.endTransaction();
					
					
				}
				
				
			}
			
			
			retval = new AmountVisitCounts(finalRemainingAmount, finalRemainingVisits);
			
		
			database.close();
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Stores a location-to-loyalty UID pair with REPLACE, which removes any row that conflicts on
	 * a unique key before inserting. Returns true only when the statement runs without
	 * SQLException, and false on failure or a null path.
	 */
	public boolean mapLocationToLoyalty(String locationUID, String loyaltyUID, String databaseTypeID, String databaseLocation)
	{
		
		boolean success = false;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();

		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

			DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement statement = LoyaltyDatabaseHelper.bindTwoStrings(database.compileStatement("REPLACE INTO LocationLoyaltyMap (locationUID, loyaltyUID) VALUES (?, ?)"), locationUID, loyaltyUID);
			
			
			try
			{
				
				statement.executeUpdateDelete();
				
				success = true;
				
				
			}
			catch (SQLException ex)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot replace location and loyalty UID pair", ex);
				
				
			}
			
		
			database.close();
			
			
		}
		
		
		return success;
		
		
	}
	
	
	/**
	 * Looks up the loyalty UID mapped to a location UID; returns null when no mapping exists or
	 * the path is null.
	 */
	public String getLoyaltyUID(String locationUID, String databaseTypeID, String databaseLocation)
	{
		
		String loyaltyUID = null;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement statement = LoyaltyDatabaseHelper.bindString(database.compileStatement("SELECT loyaltyUID FROM LocationLoyaltyMap WHERE locationUID=?"), locationUID);
			
			
			try
			{
				
				loyaltyUID = statement.simpleQueryForString();
				
				
			}
			catch (SQLiteDoneException sqlException){}
			
			
			database.close();
			
			
		}
		
		
		return loyaltyUID;
		
		
	}
	
	
	// Returns a pair of collections
	// First collection: redemption data
	// Second collection: past visits data
	public CollectionPair getCustomerHistory(String uid, String databaseTypeID, String databaseLocation)
	{
		
		// The two queries run independently, so a failure in the redemption query still leaves the
		// visit list to be filled.
		Cursor cursor = null;
		
		Collection pastRedemptions = new ArrayList();
		
		Collection pastVisits = new ArrayList();
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			try
			{
				
				// The bound limit of 1 means the first collection holds at most the latest
				// redemption; ago is the number of seconds since its savedTime.
				cursor = database.rawQuery("SELECT strftime('%s','now') - strftime('%s',savedTime) AS ago, * FROM LoyaltyRedemptions WHERE uid=? ORDER BY savedTime DESC LIMIT ?", new String[] {uid, "1"});
				
				
				while (cursor.moveToNext())
				{
					
					long ago = cursor.getLong(cursor.getColumnIndex("ago"));
					
					int amount = cursor.getInt(cursor.getColumnIndex("redemptionAmount"));
					
					int visits = cursor.getInt(cursor.getColumnIndex("redemptionVisits"));
					
					String redemptionDescription = cursor.getString(cursor.getColumnIndex("redemptionDescription"));
					
					
					HistoryEntry entry = new HistoryEntry(ago, redemptionDescription, amount, visits);
					
					
					pastRedemptions.add(entry);
					
					
				}
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot retrieve redemptions", exception);
				
				
			}
			finally
			{
				
				if (cursor != null)
				{
					
					cursor.close();
					
					
				}
				
				
			}
			
			
			try
			{
				
				cursor = database.rawQuery("SELECT strftime('%s','now') - strftime('%s',savedTime) AS ago, * FROM LoyaltyActivities WHERE uid=? ORDER BY savedTime DESC LIMIT ?", new String[] {uid, "20"});
				
				
				while (cursor.moveToNext())
				{
					
					long ago = cursor.getLong(cursor.getColumnIndex("ago"));
					
					int amount = cursor.getInt(cursor.getColumnIndex("amount"));
					
					// Each activity row counts as one visit and has no description; the limit
					// bound below keeps only the 20 newest rows.
					int visits = 1;
					
					String redemptionDescription = null;
					
					
					HistoryEntry entry = new HistoryEntry(ago, redemptionDescription, amount, visits);
					
					
					pastVisits.add(entry);
					
					
				}
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot retrieve activities", exception);
				
				
			}
			finally
			{
				
				if (cursor != null)
				{
					
					cursor.close();
					
					
				}
				
				
			}
			
			
			database.close();
			
			
		}
		
		
		return new CollectionPair(pastRedemptions, pastVisits);
		
		
	}
	
	
	/**
	 * Returns the newest activity across all uids, picked by indexNumber, with its age in seconds.
	 * Returns null when the table is empty, the query fails or the path is null.
	 */
	public LatestActivity getLatestActivity(String databaseTypeID, String databaseLocation)
	{
		
		Cursor cursor = null;
		
		LatestActivity retval = null;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			try
			{
				
				cursor = database.rawQuery("SELECT strftime('%s','now') - strftime('%s',savedTime) AS ago, * FROM LoyaltyActivities ORDER BY indexNumber DESC LIMIT 1", null);
				
				
				while (cursor.moveToNext())
				{
					
					String uid = cursor.getString(cursor.getColumnIndex("uid"));
					
					long ago = cursor.getLong(cursor.getColumnIndex("ago"));
					
					long indexNumber = cursor.getLong(cursor.getColumnIndex("indexNumber"));
					
					
					retval = new LatestActivity(ago, indexNumber, uid);
					
					
					break;
					
					
				}
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot retrieve latest activity", exception);
				
				
			}
			finally
			{
				
				if (cursor != null)
				{
					
					cursor.close();
					
					
				}
				
				
			}
			
			
			database.close();
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Uses the uid held in displayManager and the database from databaseSettings. Returns -1 when
	 * the uid has no activity.
	 */
	public long getLatestUidActivityIndex()
	{
		
		long retval = -1;
		
		
		// Uses the same database as recordActivity, so an index inserted there can be read back
		// here.
		String databasePath = DatabaseManager.getDatabaseFile(databaseSettings.getFileTitle(), databaseSettings.getSubtitle()).getPath();
		
		
		if (databasePath != null)
		{
		
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);

			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());

			
			SQLiteStatement statement = LoyaltyDatabaseHelper.bindUid(database.compileStatement("SELECT indexNumber FROM LoyaltyActivities WHERE uid=? ORDER BY indexNumber DESC LIMIT 1"), displayManager);
			
			
			try
			{
				
				retval = statement.simpleQueryForLong();
				
				
			}
			catch (SQLiteDoneException sqlException){}
			
			
			database.close();
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Runs a single-value query and returns it narrowed to int, so values outside the int range
	 * wrap. Parameters bind to placeholders 1, 2, ... in array order: a String goes through
	 * bindString and an Integer through bindLong. Any other type is only logged and left unbound,
	 * which SQLite reads as NULL, and the counter still advances so later parameters keep their
	 * positions. Returns -1 when the path is null or no row comes back.
	 */
	protected static int queryForLong(String databaseTypeID, String databaseLocation, String query, Object[] parameters)
	{
		
		int longValueRetrieved = -1;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement statement = database.compileStatement(query);
			
			
			// A null array means the query has no placeholders.
			if (parameters != null)
			{
				
				int parameterOrder = 1;
				
				
				for (Object parameter: parameters)
				{
					
					if (parameter instanceof String)
					{
						
						statement.bindString(parameterOrder, (String) parameter);
						
						
					}
					else if (parameter instanceof Integer)
					{
						
						statement.bindLong(parameterOrder, ((Integer) parameter).intValue());
						
						
					}
					else
					{
						
						DebugLog.logDebug("PersistenceManager", "Unrecognized paramater (" + parameterOrder + ") : " + parameter);
						
						
					}
					
					
					++parameterOrder;
					
					
				}
				
				
			}
			
			
			try
			{
				
				// simpleQueryForLong throws SQLiteDoneException when there is no row, and catching
				// it keeps -1.
				longValueRetrieved = (int) statement.simpleQueryForLong();
				
				
			}
			catch (SQLiteDoneException sqlException){}
			
			
			statement.close();
			
			
			database.close();
			
			
		}
		
		
		return longValueRetrieved;
		
		
	}
	
	
	/**
	 * Same as queryForLong with no bound parameters.
	 */
	protected static int queryForLongSimple(String databaseTypeID, String databaseLocation, String query)
	{
		
		return queryForLong(databaseTypeID, databaseLocation, query, null);
		
		
	}
	
	
	/**
	 * Takes the count of activities in the last two months and uses count / 2 as an offset into
	 * their amounts sorted ascending. Example: 5 rows give offset 2, the middle value, and 4 rows
	 * give offset 2, the upper of the two middle values. With no rows the offset is 0, no row
	 * comes back, and -1 is returned. The two queries open the database separately, so a row saved
	 * between them can shift the offset.
	 */
	public static int getMedianAmount(String databaseTypeID, String databaseLocation)
	{
		
		int retval = -1;
		
		
		try
		{
			
			String activityCountSql = "SELECT COUNT(*) FROM LoyaltyActivities WHERE savedTime BETWEEN datetime('now', '-2 month') AND datetime('now')";
			
			
			int activityQuantity = queryForLong(databaseTypeID, databaseLocation, activityCountSql, null);
			
			
			// A count of -1 from a null path gives 0 here, because integer division truncates
			// toward zero, and the second query then also returns -1.
			int medianIndex = activityQuantity / 2;
			
			
			String activityAmountSql = "SELECT amount FROM LoyaltyActivities WHERE savedTime BETWEEN datetime('now', '-2 month') AND datetime('now') ORDER BY amount LIMIT 1 OFFSET ?";
			
			
			retval = queryForLong(databaseTypeID, databaseLocation, activityAmountSql, new Integer[] {medianIndex});
			
			
			DebugLog.logDebug("PersistenceManager", "All UID median amount computation.  activityQuantity " + activityQuantity + ", medianIndex " + medianIndex + ", medianAmount " + retval);
			
		
		}
		catch (Exception exception)
		{
			
			DebugLog.logError("PersistenceManager", "Cannot compute the median amount", exception);
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Largest amount this uid recorded in the last two months, or -1 when there is none.
	 */
	public static int getMaxUidAmount(String databaseTypeID, String databaseLocation, String uid)
	{
		
		String activityAmountSql = "SELECT amount FROM LoyaltyActivities WHERE uid=? AND savedTime BETWEEN datetime('now', '-2 month') AND datetime('now') ORDER BY amount DESC LIMIT 1";
		
		
		return queryForLong(databaseTypeID, databaseLocation, activityAmountSql, new Object[] {uid});
		
		
	}
	
	
	/**
	 * Per-uid version of getMedianAmount, using the same offset rule over this uid's last two
	 * months of amounts.
	 */
	public static int getUidMedianAmount(String databaseTypeID, String databaseLocation, String uid)
	{
		
		int retval = -1;
		
		
		try
		{
			
			String activityCountSql = "SELECT COUNT(*) FROM LoyaltyActivities WHERE uid=? AND savedTime BETWEEN datetime('now', '-2 month') AND datetime('now')";
			
			
			int activityQuantity = queryForLong(databaseTypeID, databaseLocation, activityCountSql, new Object[] {uid});
			
			
			int medianIndex = activityQuantity / 2;
			
			
			String activityAmountSql = "SELECT amount FROM LoyaltyActivities WHERE uid=? AND savedTime BETWEEN datetime('now', '-2 month') AND datetime('now') ORDER BY amount LIMIT 1 OFFSET ?";
			
			
			// medianIndex is autoboxed to an Integer, so queryForLong binds it with bindLong.
			retval = queryForLong(databaseTypeID, databaseLocation, activityAmountSql, new Object[] {uid, medianIndex});
			
			
			DebugLog.logDebug("PersistenceManager", "UID median amount computation.  activityQuantity " + activityQuantity + ", medianIndex " + medianIndex + ", medianAmount " + retval);
			
		
		}
		catch (Exception exception)
		{
			
			DebugLog.logError("PersistenceManager", "Cannot compute the median amount", exception);
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Total activity amount minus total redeemed amount across all uids. Returns -1 if either
	 * query gives a negative value, as it does for a null path or no row, and -2 when redemptions
	 * exceed activities. Example: 500 and 120 give 380, while 100 and 150 give -2.
	 */
	public static int getAmountBalance(String databaseTypeID, String databaseLocation)
	{
		
		int amountBalance = -1;
		
		
		int activityAmountSum = queryForLongSimple(databaseTypeID, databaseLocation, "SELECT SUM(AMOUNT) FROM LoyaltyActivities");
		
		
		int redemptionSum = queryForLongSimple(databaseTypeID, databaseLocation, "SELECT SUM(redemptionAmount) FROM LoyaltyRedemptions");
		

		if (activityAmountSum >= 0 && redemptionSum >= 0)
		{
			
			amountBalance = activityAmountSum >= redemptionSum ? (activityAmountSum - redemptionSum) : -2;
			
			
		}
		
		
		return amountBalance;
		
		
	}
	
	
	/**
	 * Number of activity rows minus total redeemed visits, using the same -1 and -2 codes as
	 * getAmountBalance.
	 */
	public static int getVisitBalance(String databaseTypeID, String databaseLocation)
	{
		
		int visitBalance = -1;
		
		
		int activitiesSum = queryForLongSimple(databaseTypeID, databaseLocation, "SELECT COUNT(*) FROM LoyaltyActivities");
		
		
		int redemptionSum = queryForLongSimple(databaseTypeID, databaseLocation, "SELECT SUM(redemptionVisits) FROM LoyaltyRedemptions");
		
		
		if (activitiesSum >= 0 && redemptionSum >= 0)
		{
			
			visitBalance = activitiesSum >= redemptionSum ? (activitiesSum - redemptionSum) : -2;
			
			
		}
		
		
		return visitBalance;
		
		
	}
	
	
	/**
	 * Uses the key's toString() as the property name.
	 */
	public static String getProperty(String databaseTypeID, String databaseLocation, DataKey dataKey)
	{
		
		return getProperty(databaseTypeID, databaseLocation, dataKey.toString());
		
		
	}
	
	
	/**
	 * Uses the key's toString() as the property name.
	 */
	public static long getPropertyAgeSeconds(String databaseTypeID, String databaseLocation, DataKey dataKey)
	{
		
		return getPropertyAgeSeconds(databaseTypeID, databaseLocation, dataKey.toString());
		
		
	}
	
	
	/**
	 * Returns the seconds since the property's savedTime. A missing property gives Long.MAX_VALUE,
	 * so it reads as older than any age limit, while a null database path gives 0. Example: a
	 * property saved 90 seconds ago returns 90.
	 */
	public static long getPropertyAgeSeconds(String databaseTypeID, String databaseLocation, String name)
	{
		
		long retval = 0;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());

			
			SQLiteStatement statement = database.compileStatement("SELECT strftime('%s','now') - strftime('%s',savedTime) AS ago FROM Properties WHERE name=?");

			
			statement.bindString(1, name);
			
			
			// Set only after the path is found, which is what separates the missing-property value
			// from the null-path value of 0.
			retval = Long.MAX_VALUE;
			
			try
			{
				
				retval = statement.simpleQueryForLong();
				
				
			}
			catch (SQLiteDoneException sqlException){}
			
			
			statement.close();
			
			
			database.close();
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Returns the stored text value for the name, or null when the property is missing or the path
	 * is null.
	 */
	public static String getProperty(String databaseTypeID, String databaseLocation, String name)
	{
		
		String value = null;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
		
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);

			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());

			
			SQLiteStatement statement = database.compileStatement("SELECT value FROM Properties WHERE name=?");

			
			statement.bindString(1, name);
			
			
			try
			{
				
				value = statement.simpleQueryForString();
				
				
			}
			catch (SQLiteDoneException sqlException){}
			
			
			statement.close();
			
			
			database.close();
			
			
		}
		
		
		return value;
		
		
	}
	
	
	/**
	 * Turns each of this uid's activities from the last two months into its own summary, with
	 * cards and visits fixed at 1. period is savedTime shifted to local time and expressed in
	 * seconds by strftime('%s'), and the rows are sorted by it ascending.
	 */
	public static Collection getUidPeriodSummaries(String databaseTypeID, String databaseLocation, String uid)
	{
		
		return queryPeriodSummaries(databaseTypeID, databaseLocation, "SELECT strftime('%s',datetime(savedTime,'localtime')) AS period, 1 AS cards, 1 AS visits, amount AS amount FROM LoyaltyActivities WHERE uid=? AND savedTime BETWEEN datetime('now', '-2 month') AND datetime('now') ORDER BY period", new String[] {uid});
		
		
	}
	
	
	/**
	 * DAILY groups the last month by the local date digits year, month and day, and MONTHLY groups
	 * the last year by year and month digits. Each group gives distinct uids, row count and amount
	 * sum. Any other period type leaves the SQL null, which makes queryPeriodSummaries return an
	 * empty collection.
	 */
	public static Collection getPeriodicActivityStatistics(String databaseTypeID, String databaseLocation, PeriodType periodType)
	{
		
		String sqlStatement = null;
		
		
		switch (periodType)
		{
			

			case DAILY:
				
				sqlStatement = "SELECT strftime('%Y%m%d',datetime(savedTime,'localtime')) AS period, COUNT(DISTINCT uid) AS cards, COUNT(*) AS visits, SUM(amount) AS amount FROM LoyaltyActivities WHERE savedTime BETWEEN datetime('now', '-1 month') AND datetime('now') GROUP BY period";
				
				break;
				
			case MONTHLY:
				
				sqlStatement = "SELECT strftime('%Y%m',datetime(savedTime,'localtime')) AS period, COUNT(DISTINCT uid) AS cards, COUNT(*) AS visits, SUM(amount) AS amount FROM LoyaltyActivities WHERE savedTime BETWEEN datetime('now', '-1 year') AND datetime('now') GROUP BY period";
				
				break;
				
				
		}
		
		
		return queryPeriodSummaries(databaseTypeID, databaseLocation, sqlStatement, null);
		
		
	}
	
	
	/**
	 * Same grouping as the activity statistics, but visits and amount are the summed redemption
	 * columns from LoyaltyRedemptions.
	 */
	public static Collection getPeriodicRedemptionStatistics(String databaseTypeID, String databaseLocation, PeriodType periodType)
	{
		
		String sqlStatement = null;
		
		
		switch (periodType)
		{
			

			case DAILY:
				
				sqlStatement = "SELECT strftime('%Y%m%d',datetime(savedTime,'localtime')) AS period, COUNT(DISTINCT uid) AS cards, SUM(redemptionVisits) AS visits, SUM(redemptionAmount) AS amount FROM LoyaltyRedemptions WHERE savedTime BETWEEN datetime('now', '-1 month') AND datetime('now') GROUP BY period";
				
				break;
				
			case MONTHLY:
				
				sqlStatement = "SELECT strftime('%Y%m',datetime(savedTime,'localtime')) AS period, COUNT(DISTINCT uid) AS cards, SUM(redemptionVisits) AS visits, SUM(redemptionAmount) AS amount FROM LoyaltyRedemptions WHERE savedTime BETWEEN datetime('now', '-1 year') AND datetime('now') GROUP BY period";
				
				break;
				
				
		}
		
		
		return queryPeriodSummaries(databaseTypeID, databaseLocation, sqlStatement, null);
		
		
	}
	
	
	/**
	 * Maps each row to a PeriodSummary and needs the result columns period, cards, visits and
	 * amount. Returns an empty collection when the path or the SQL is null.
	 */
	public static Collection queryPeriodSummaries(String databaseTypeID, String databaseLocation, String sql, String[] selectionArgs)
	{
		
		Collection retval = new ArrayList();
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null && sql != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			Cursor cursor = database.rawQuery(sql, selectionArgs);
			
			
			while (cursor.moveToNext())
			{
				
				long period = cursor.getLong(cursor.getColumnIndex("period"));
				
				int cards = cursor.getInt(cursor.getColumnIndex("cards"));
				
				int visits = cursor.getInt(cursor.getColumnIndex("visits"));
				
				int amount = cursor.getInt(cursor.getColumnIndex("amount"));
				
				
				// PeriodSummary takes amount before visits, the reverse of the column order in the
				// queries.
				PeriodSummary periodSummary = new PeriodSummary(period, cards, amount, visits);
				
				
				retval.add(periodSummary);
				
				
			}
			
			
			cursor.close();
			
			
			database.close();
			
			
		}
		
		
		return retval;
		
		
	}
	
	
	/**
	 * Uses the key's toString() as the property name.
	 */
	public static boolean setProperty(String databaseTypeID, String databaseLocation, DataKey dataKey, String value)
	{
		
		return setProperty(databaseTypeID, databaseLocation, dataKey.toString(), value);
		
		
	}
	
	
	/**
	 * Writes a name/value pair with REPLACE, which also refreshes any existing entry that
	 * conflicts on a unique key. value must not be null, since bindString rejects null before the
	 * try block is reached. Returns false on a null path or a failed write, and a failed write is
	 * rolled back.
	 */
	public static boolean setProperty(String databaseTypeID, String databaseLocation, String name, String value)
	{
		
		// Starts true, and only the null-path and exception branches set it false.
		boolean success = true;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

			DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement statement = database.compileStatement("REPLACE INTO Properties (name, value) VALUES (?, ?)");
			
			
			statement.bindString(1, name);
			
			
			statement.bindString(2, value);
			
			
			database.beginTransaction();
			
			
			try
			{
				
				statement.executeUpdateDelete();
				
				database.setTransactionSuccessful();
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Property data insert-replace failed", exception);
				
				success = false;
				
				
			}
			finally
			{
				
				database.endTransaction();
				

			}
			
			
			statement.close();
			
			
			database.close();
			
			
		}
		else
		{
			
			success = false;
			
			
		}
		
		
		return success;
		
		
	}
	
	
	/**
	 * Returns up to the 5 newest payments by indexNumber saved within the last hour, each with its
	 * age in seconds; amount is read back as a float.
	 */
	public static Collection<PaymentRecord> getRecentPayments(String databaseTypeID, String databaseLocation)
	{
		
		Collection<PaymentRecord> recentPayments = new ArrayList<PaymentRecord>();
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);
			
			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			Cursor cursor = database.rawQuery("SELECT strftime('%s','now') - strftime('%s',savedTime) AS ago, * FROM Payments WHERE savedTime BETWEEN datetime('now', '-1 hour') AND datetime('now') ORDER BY indexNumber DESC LIMIT 5", null);
			
			
			while (cursor.moveToNext())
			{
				
				long ago = cursor.getLong(cursor.getColumnIndex("ago"));
				
				float amount = cursor.getFloat(cursor.getColumnIndex("amount"));
				
				String description = cursor.getString(cursor.getColumnIndex("description"));
				
				
				PaymentRecord payment = new PaymentRecord(ago, amount, description);
				
				
				recentPayments.add(payment);
				
				
			}
			
			
			cursor.close();
			
			
			database.close();
			
			
		}
		
		
		return recentPayments;
		
		
	}
	
	
	/**
	 * Inserts a payment and deletes payments older than one hour in one transaction, so either
	 * both changes commit or neither does. The purge window matches the one-hour read window of
	 * getRecentPayments. The float amount is widened to double for binding.
	 */
	public static boolean insertPayment(String databaseTypeID, String databaseLocation, float amount, String description)
	{
		
		boolean success = true;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

			DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement insertStatement = database.compileStatement("INSERT INTO Payments (amount, description) VALUES (?, ?)");
			
			
			insertStatement.bindDouble(1, amount);
			
			insertStatement.bindString(2, description);

			
			SQLiteStatement purgeStatement = database.compileStatement("DELETE FROM Payments WHERE savedTime < datetime('now', '-1 hour')");
			
			
			database.beginTransaction();
			
			
			try
			{

				insertStatement.executeInsert();
				
				
				purgeStatement.executeUpdateDelete();
				
				
				database.setTransactionSuccessful();
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Payment data insert-deletion failed", exception);
				
				success = false;
				
				
			}
			finally
			{
				
				database.endTransaction();
				

			}
			
			
			insertStatement.close();
			

			purgeStatement.close();
			
			
			database.close();
			
			
		}
		else
		{
			
			success = false;
			
			
		}
		
		
		return success;
		
		
	}
	
	
	/**
	 * Reads every reward row ordered by indexNumber, treating any non-zero active value as
	 * enabled. If reading fails partway, the records already built are kept and returned.
	 */
	public static Collection getRewardConfigurations(String databaseTypeID, String databaseLocation)
	{
		
		Cursor cursor = null;
		
		Collection rewardConfigurations = new ArrayList();
		
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READONLY);

			DebugLog.logDebug("PersistenceManager", "Readable database obtained, path is " + database.getPath());
			
			
			try
			{
				
				cursor = database.rawQuery("SELECT * FROM LoyaltyRewards ORDER BY indexNumber", null);
				
				
				while (cursor.moveToNext())
				{
					
					RewardRecord rewardConfiguration = new RewardRecord();
					
					
					rewardConfiguration.setIndex(cursor.getInt(cursor.getColumnIndex("indexNumber")));
					
					rewardConfiguration.setEnabled(cursor.getInt(cursor.getColumnIndex("active")) != 0);
					
					rewardConfiguration.setAmount(cursor.getInt(cursor.getColumnIndex("amount")));
					
					rewardConfiguration.setVisits(cursor.getInt(cursor.getColumnIndex("visits")));
					
					rewardConfiguration.setDescription(cursor.getString(cursor.getColumnIndex("description")));
					
					
					rewardConfigurations.add(rewardConfiguration);
					
					
				}
				
				
			}
			catch (Exception exception)
			{
				
				DebugLog.logError("PersistenceManager", "Cannot retrieve reward configurations", exception);
				
				
			}
			finally
			{
				
				if (cursor != null)
				{
					
					cursor.close();
					
					
				}
				
				
				database.close();
				
				
			}
			
			
		}
		
		
		return rewardConfigurations;
		
		
	}
	
	
	/**
	 * Returns true once the UPDATE runs without an exception, even when no row matched, because
	 * the affected-row count is not checked.
	 */
	public static boolean updateActivityAmount(long index, long amount, String databaseTypeID, String databaseLocation)
	{
		
		boolean success = false;
		
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

			DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement statement = database.compileStatement("UPDATE LoyaltyActivities SET amount=? WHERE indexNumber=?");
			
			
			statement = LoyaltyDatabaseHelper.bindTwoLongs(statement, index, amount);
			
			
			database.beginTransaction();
			
			
			try
			{

				statement.executeUpdateDelete();
				
				
				database.setTransactionSuccessful();
				
				
				success = true;
				
				
			}
			catch (Exception exception)
			{
			
				DebugLog.logError("PersistenceManager", "Activity data update failed", exception);
				
				
			}
			finally
			{
				
				database.endTransaction();
				
			
			}
			
			
			database.close();
			
			
		}
		
		
		return success;
		

	}
	
	
	/**
	 * Updates every record in one transaction, matching rows by indexNumber and refreshing their
	 * savedTime. An exception on any record rolls back the updates already made in the batch, and
	 * a record whose index matches no row changes nothing. The one compiled statement is rebound
	 * for each record.
	 */
	public static void updateRewardConfigurations(Collection rewardConfigurations, String databaseTypeID, String databaseLocation)
	{
		
		String databasePath = DatabaseManager.getDatabaseFile(databaseTypeID, databaseLocation).getPath();
		
		
		if (databasePath != null)
		{
			
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);

			DebugLog.logDebug("PersistenceManager", "Writable database obtained, path is " + database.getPath());
			
			
			SQLiteStatement statement = database.compileStatement("UPDATE LoyaltyRewards SET active=?, amount=?, visits=?, description=?, savedTime=datetime('now') WHERE indexNumber=?");
			
			
			database.beginTransaction();
			
			
			try
			{
				
				for (Iterator iterator = rewardConfigurations.iterator(); iterator.hasNext();)
				{
					
					RewardRecord record = (RewardRecord) iterator.next();
					
					
					statement = LoyaltyDatabaseHelper.bindRewardRecord(statement, record);
					
					
					statement.executeUpdateDelete();
					
					
					DebugLog.logDebug("PersistenceManager", "Updated this reward configuration : " + record.getIndex() + ", " + record.getDescription());
					
					
				}
				
			
				database.setTransactionSuccessful();
				
				
			}
			catch (Exception exception)
			{
			
				DebugLog.logError("PersistenceManager", "Reward configuration update failed", exception);
				
				
			}
			finally
			{
			
				database.endTransaction();
				
			
			}
			
			
			database.close();
			
			
		}
		
		
	}
	
	
}
