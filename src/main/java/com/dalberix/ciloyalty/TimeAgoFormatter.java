package com.dalberix.ciloyalty;

/**
 * Stateless formatting of elapsed times, used to give the user an idea of content freshness.
 * Months count as 30 days and years as 12 such months.
 */
public class TimeAgoFormatter {

	/**
	 * Values are truncated to whole units, and 0 or 1 takes the singular. For example, 90 gives "1
	 * min ago" and 7200 gives "2 hours ago".
	 */
	public static String formatElapsed(long seconds) {
		return seconds < 60L
				? seconds + " sec" + (seconds <= 1L ? "" : "s") + " ago"
				: seconds < 3600L
				? seconds / 60L + " min" + (seconds/60L <= 1L ? "" : "s") + " ago"
				: seconds < 86400L
				? seconds / 3600L + " hour" + (seconds/3600L <= 1L ? "" : "s") + " ago"
				: seconds < 30 * 86400L
				? seconds / 86400L + " day" + (seconds/86400L <= 1L ? "" : "s") + " ago"
				: seconds < 12 * 30 * 86400L
				? seconds / (30 * 86400L) + " mth" + (seconds/(30 * 86400L) <= 1L ? "" : "s") + " ago"
				: seconds / (12 * 30 * 86400L) + " year" + (seconds/(12 * 30 * 86400L) <= 1L ? "" : "s") + " ago";
	}
	
}
