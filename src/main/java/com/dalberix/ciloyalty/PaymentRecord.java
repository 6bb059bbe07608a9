package com.dalberix.ciloyalty;

/**
 * One recent payment, as read by getRecentPayments.
 */
public class PaymentRecord
{
	/**
	 * Seconds between the payment's savedTime and now.
	 */
	private long ago;
	
	private float amount;
	
	private String description;
	
	
	public PaymentRecord(long ago, float amount, String description)
	{
		this.ago = ago;
		this.amount = amount;
		this.description = description;
	}
	
	
	public long getSecondsAgo()
	{
		return ago;
	}
	
	
	public float getAmount()
	{
		return amount;
	}
	
	
	public String getDescription()
	{
		return description;
	}
	
}
