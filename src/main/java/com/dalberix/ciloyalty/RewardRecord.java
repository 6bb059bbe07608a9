/*
 * Mutable holder for one reward: its index, an enabled flag, an amount, a visit count and a
 * description. It is Serializable, so instances can go through Java serialization. The no-argument
 * constructor leaves the numbers at 0, enabled false and the description null, and the setters
 * fill them in.
 */
package com.dalberix.ciloyalty;

import java.io.Serializable;

public class RewardRecord
	implements Serializable
{
	private int index;
	
	private boolean enabled;
	
	private int amount;
	
	private int visits;
	
	private String description;
	
	
	public RewardRecord()
	{
		super();
	}
	
	
	public RewardRecord(int index, boolean enabled, int amount, int visits, String description)
	{
		super();
		this.index = index;
		this.enabled = enabled;
		this.amount = amount;
		this.visits = visits;
		this.description = description;
	}
	
	
	public int getIndex()
	{
		return index;
	}
	
	
	public void setIndex(int index)
	{
		this.index = index;
	}
	
	
	public void setDescription(String description)
	{
		this.description = description;
	}
	
	
	public void setEnabled(boolean enabled)
	{
		this.enabled = enabled;
	}
	
	
	public void setAmount(int amount)
	{
		this.amount = amount;
	}


	public boolean isEnabled()
	{
		return enabled;
	}


	public int getAmount()
	{
		return amount;
	}


	public void setVisits(int visits)
	{
		this.visits = visits;
	}


	public int getVisits()
	{
		return visits;
	}


	public String getDescription()
	{
		return description;
	}
	
}
