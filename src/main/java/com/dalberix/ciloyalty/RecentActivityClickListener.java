/*
 * On click, loads the latest stored activity for the current file title and subtitle. It fills the
 * display with that record's UID, accumulated amount, accumulated visits and both activity
 * indexes, then toasts how long ago the record was created. A missing record or a blank UID only
 * clears the values. In both cases setUidIndicator(0) runs, the display is refreshed and the
 * current fragment is redrawn.
 */
package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.Toast;

public class RecentActivityClickListener
	implements View.OnClickListener
{
	private ActivityRecord display;
	
	private DisplayManager displayManager;
	
	private PersistenceManager persistenceManager;
	
	
	public RecentActivityClickListener(ActivityRecord display, DisplayManager displayManager, PersistenceManager persistenceManager)
	{
		this.display = display;
		this.displayManager = displayManager;
		this.persistenceManager = persistenceManager;
	}
	
	
	protected void showRecentActivity()
	{
		LatestActivity recentActivity = persistenceManager.getLatestActivity(display.getFileTitle(), display.getSubtitle());
		
		// A null, empty or whitespace-only UID is treated the same as no record, so nothing is
		// recorded or computed.
		if (recentActivity == null || recentActivity.getUid() == null || recentActivity.getUid().trim().length() <= 0)
		{
			// Clear display
			displayManager.clearValues();
		} 
		else
		{
			// Clear the display
			displayManager.clearValues();
			// Set the UID
			displayManager.setValue(
				DataKey.UID, 
				recentActivity.getUid());
			// Refresh
			displayManager.refreshDisplay(true);
			// Record latest activity
			persistenceManager.recordActivity(
				DataKey.UID, 
				displayManager.getValue(DataKey.UID), 
				false);
			// Calculate view parameters
			long lastActivityIndex = recentActivity.getLastActivityIndex();
			// The balance runs up to this index from the persistence manager, not the record's own
			// index; setActivityIndexes receives both.
			long realLastActivityIndex = persistenceManager.getLatestUidActivityIndex();
			// Calculate accumulations
			AmountVisitCounts accumulations = persistenceManager.computeRedemptionBalance(
				displayManager.getValue(DataKey.UID), 
				display.getFileTitle(), 
				display.getSubtitle(),
				-1l, 
				realLastActivityIndex,
				null);
			// The balance is computed from -1 up to realLastActivityIndex with a null last
			// argument. The totals are stored as decimal strings, so an amount of 150 becomes
			// "150".
			displayManager.setValue(DataKey.ACCUMULATED_AMOUNT, String.valueOf(accumulations.getAmount()));
			displayManager.setValue(DataKey.ACCUMULATED_ACTIVITIES, String.valueOf(accumulations.getVisits()));

			// Fill the view
			display.setActivityIndexes(lastActivityIndex, realLastActivityIndex);

			// Notify
			Toast.makeText(
				display, 
				"Retrieved most recent loyalty record created " + TimeAgoFormatter.formatElapsed(recentActivity.getSecondsAgo()) + ".", 
				Toast.LENGTH_LONG).show();
		}

		// Reset swipe count
		display.setUidIndicator(0);
		// Refresh
		displayManager.refreshDisplay(true);
		// Display the current activity
		display.refreshCurrentFragment();
	}
	
	
	@Override
	public void onClick(View button)
	{
		showRecentActivity();
		// Logs the text views registered for the accumulated amount after the display has been
		// filled.
		DebugLog.logDebug("RecentActivityButtonOnClickListener", "Accumulated amount text view in display manager is " + displayManager.getTextViews(DataKey.ACCUMULATED_AMOUNT));
	}

}
