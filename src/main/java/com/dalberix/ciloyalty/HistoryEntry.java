package com.dalberix.ciloyalty;

/**
 * One past redemption or activity of a customer, as read by getCustomerHistory. An activity has no
 * label and counts as one visit.
 */
public class HistoryEntry
{
	/**
	 * Seconds between the record's savedTime and now.
	 */
	private long ago;
	
	private String label;
	
	private int amount;
	
	private int visits;
	
	
	public HistoryEntry(long ago, String label, int amount, int visits)
	{
		this.ago = ago;
		this.label = label;
		this.amount = amount;
		this.visits = visits;
	}
	
	
	public long getSecondsAgo()
	{
		return ago;
	}
	
	
	public String getLabel()
	{
		return label;
	}
	
	
	public int getAmount()
	{
		return amount;
	}
	
	
	public int getVisits()
	{
		return visits;
	}
	
}
