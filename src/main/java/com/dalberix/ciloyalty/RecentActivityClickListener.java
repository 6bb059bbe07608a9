package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.Toast;

/**
 * Loads the most recent loyalty record for the current name and profile onto the display.
 */
public class RecentActivityClickListener
	implements View.OnClickListener
{
	private ActivityRecord display;
	
	private DisplayManager store;
	
	private PersistenceManager service;
	
	
	public RecentActivityClickListener(ActivityRecord display, DisplayManager store, PersistenceManager service)
	{
		this.display = display;
		this.store = store;
		this.service = service;
	}
	
	
	/**
	 * Both branches end by resetting the swipe count, refreshing, and showing the current
	 * activity.
	 */
	protected void showRecentActivity()
	{
		LatestActivity recentActivity = service.getLatestActivity(display.getFileTitle(), display.getSubtitle());
		
		// A missing record or a blank UID only clears the display. Otherwise the display is
		// cleared first, so old values do not mix with the loaded UID.
		if (recentActivity == null || recentActivity.getUid() == null || recentActivity.getUid().trim().length() <= 0)
		{
			// Clear display
			store.clearValues();
		} 
		else
		{
			// Clear the display
			store.clearValues();
			// Set the UID
			store.setValue(
				DataKey.UID, 
				recentActivity.getUid());
			// Refresh
			store.refreshDisplay(true);
			// Record latest activity
			service.recordActivity(
				DataKey.UID, 
				store.getValue(DataKey.UID), 
				false);
			// Calculate view parameters
			long lastActivityIndex = recentActivity.getLastActivityIndex();
			// The balance runs up to this index from the service, not the record's own index;
			// setActivityIndexes receives both.
			long realLastActivityIndex = service.getLatestUidActivityIndex();
			// Calculate accumulations
			AmountVisitCounts accumulations = service.computeRedemptionBalance(
				store.getValue(DataKey.UID), 
				display.getFileTitle(), 
				display.getSubtitle(),
				-1l, 
				realLastActivityIndex,
				null);
			// Totals are stored as decimal text.
			store.setValue(DataKey.ACCUMULATED_AMOUNT, String.valueOf(accumulations.getAmount()));
			store.setValue(DataKey.ACCUMULATED_ACTIVITIES, String.valueOf(accumulations.getVisits()));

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
		store.refreshDisplay(true);
		// Display the current activity
		display.refreshCurrentFragment();
	}
	
	
	@Override
	public void onClick(View button)
	{
		showRecentActivity();
		DebugLog.logDebug("RecentActivityButtonOnClickListener", "Accumulated amount text view in display manager is " + store.getTextViews(DataKey.ACCUMULATED_AMOUNT));
	}

}
