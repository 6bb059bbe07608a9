/*
 * Drops info and debug messages; only errors reach Android's log, together with their throwable.
 */
package com.dalberix.ciloyalty;

import android.util.Log;

public class DebugLog {
	
	public static void logInfo(String tag, String msg) {
	}
	
	public static void logDebug(String tag, String msg) {
	}

	public static void logError(String tag, String errorMsg, Throwable error) {
		Log.e(tag, errorMsg, error) ;
	}
}
