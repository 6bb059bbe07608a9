package com.dalberix.ciloyalty;

/**
 * The newest loyalty activity across all cards, as read by getLatestActivity.
 */
public class LatestActivity
{
	/**
	 * Seconds between the activity's savedTime and now.
	 */
	private long ago;
	
	private long indexNumber;
	
	private String uid;
	
	
	public LatestActivity(long ago, long indexNumber, String uid)
	{
		this.ago = ago;
		this.indexNumber = indexNumber;
		this.uid = uid;
	}
	
	
	public long getSecondsAgo()
	{
		return ago;
	}
	
	
	public long getLastActivityIndex()
	{
		return indexNumber;
	}
	
	
	public String getUid()
	{
		return uid;
	}
	
}
