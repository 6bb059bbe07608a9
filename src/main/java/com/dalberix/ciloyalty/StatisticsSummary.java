package com.dalberix.ciloyalty;

/**
 * Data holding small summaries of statistical data,
 * for displaying a summarised view of primary data.
 *
 */
public class StatisticsSummary {
	/**
	 * Public mutable fields. Numbers start at 0 and references at null until set.
	 */
	public int amount = 0;
	public int count = 0;
	public String uid = null;
	public DataKey category = null;
	public int median = 0;
	/**
	 * Transmission parameters, set by ReaderManager.sendCommand. Numbers start at 0 and
	 * references at null until set.
	 */
	public int slotNumber = 0;
	public int timeout = 0;
	public String command = null;
	public DataKey key = null;
	public int tag = 0;
}
