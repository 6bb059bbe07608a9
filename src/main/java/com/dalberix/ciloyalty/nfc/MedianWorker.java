/*
 * An IntentService that, for each intent, recomputes the median amount in the Loyalty/default
 * store and saves it as the MEDIAN_AMOUNT property. It skips the work while that property is under
 * 30 seconds old, and any failure is logged rather than thrown.
 */
package com.dalberix.ciloyalty.nfc;

import android.app.IntentService;
import android.content.Intent;

import com.dalberix.ciloyalty.DataKey;
import com.dalberix.ciloyalty.DebugLog;
import com.dalberix.ciloyalty.PersistenceManager;

import java.util.Date;

public class MedianWorker extends IntentService { 
	
	public MedianWorker() {
		super("MedianWorker");
	}

	protected void updateMedian() {
		final String tag = "MedianWorker";
		long secondsSinceUpdate = PersistenceManager.getPropertyAgeSeconds("Loyalty", "default", DataKey.MEDIAN_AMOUNT);
		long medianInterval = 30;
		// With an age of 12 seconds, which is below 30, it returns without touching the stored
		// value; an age of 30 or more recomputes it.
		if(secondsSinceUpdate < medianInterval) {
			DebugLog.logDebug(tag, "Median updated just a short while ago, so aborting the current update");
			return;
		}
		long median = PersistenceManager.getMedianAmount("Loyalty", "default");
		PersistenceManager.setProperty("Loyalty", "default", DataKey.MEDIAN_AMOUNT, String.valueOf(median));
	}

	@Override
	public void onHandleIntent(Intent intent) {
		final String tag = "MedianWorker";
		
		DebugLog.logDebug(tag, "At " + new Date() + ", handling an intent : " + intent);
		
		try {
			// Update median
			updateMedian();
		} catch(Exception e) {
			// Catching everything keeps a failed update from escaping onHandleIntent; the end is
			// logged either way.
			DebugLog.logError(tag, "Intent handling failed", e);
		}
		
		DebugLog.logDebug(tag, "Intent handling ends");
	}

}
