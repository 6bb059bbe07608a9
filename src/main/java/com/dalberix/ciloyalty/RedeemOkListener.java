/*
 * Handles OK in the redeem dialog by inserting one row into the LoyaltyRedemptions table of the
 * SQLite database chosen by the activity's file title and subtitle.
 * LoyaltyDatabaseHelper.bindUidAndLong binds the values from the DisplayManager and an activity
 * index. The insert runs in its own transaction, and then the statement and database are closed.
 */
package com.dalberix.ciloyalty;

import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteStatement;

public class RedeemOkListener
	implements DialogInterface.OnClickListener
{

	private DisplayManager store;
	
	private BaseReaderActivity context;
	
	
	public RedeemOkListener(BaseReaderActivity context, DisplayManager store)
	{
		this.context = context;
		this.store = store;
	}
	
	
	protected void redeem()
	{
		String databasePath = DatabaseManager.getDatabaseFile(context.getFileTitle(), context.getSubtitle()).getPath();
		if (databasePath != null)
		{
			SQLiteDatabase database = SQLiteDatabase.openDatabase(databasePath, null, SQLiteDatabase.OPEN_READWRITE);
			DebugLog.logDebug("RedeemOKButtonOnClickListener", "Writable database obtained, path is " + database.getPath());
			// A positive current index is stepped back by one, so 7 becomes 6. An index of 0 or
			// less falls back to the latest index number.
			long activityIndex = context.getActivityIndexNumber() > 0l ? context.getActivityIndexNumber() - 1l : context.getLatestIndexNumber();
			SQLiteStatement statement = LoyaltyDatabaseHelper.bindUidAndLong(
				database.compileStatement(
					"INSERT INTO LoyaltyRedemptions (uid, lastActivityIndexNumber, redemptionAmount, redemptionVisits, redemptionDescription, remainingAmount, remainingVisits) values (?, ?, ?, ?, ?, ?, ?)"), 
				store, activityIndex);
			database.beginTransaction();
			try
			{
				statement.executeInsert();
				database.setTransactionSuccessful();
			}
			catch (Exception e)
			{
				// A failed insert is only logged. setTransactionSuccessful was not reached, so
				// endTransaction rolls the insert back.
				DebugLog.logError("RedeemOKButtonOnClickListener", "Activity data insertion failed", e);
			}
			finally
			{
				database.endTransaction();
			}
			statement.close();
			database.close();
		}
	}
	
	
	@Override
	public void onClick(DialogInterface dialog, int which)
	{
		redeem();
	}
}
