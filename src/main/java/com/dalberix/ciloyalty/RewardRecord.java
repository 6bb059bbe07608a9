package com.dalberix.ciloyalty;

import java.io.Serializable;

/**
 * One reward setting: an index, an active flag, amount and visit values, and a description. Every
 * field is part of its serialized form.
 */
public class RewardRecord
	implements Serializable
{
	private int index;
	
	private boolean enabled;
	
	private int amount;
	
	private int visits;
	
	private String description;
	
	
	/**
	 * Leaves index, amount and visits at 0, the flag off, and the description null.
	 */
	public RewardRecord()
	{
		super();
	}
	
	
	public RewardRecord(int index1, boolean enabled1, int amount1, int visits1, String description1)
	{
		super();
		index = index1;
		enabled = enabled1;
		amount = amount1;
		visits = visits1;
		description = description1;
	}
	
	
	public int getIndex()
	{
		return index;
	}
	
	
	public void setIndex(int index1)
	{
		index = index1;
	}
	
	
	public void setDescription(String description1)
	{
		description = description1;
	}
	
	
	public void setEnabled(boolean enabled1)
	{
		enabled = enabled1;
	}
	
	
	public void setAmount(int amount1)
	{
		amount = amount1;
	}


	public boolean isEnabled()
	{
		return enabled;
	}


	public int getAmount()
	{
		return amount;
	}


	public void setVisits(int visits1)
	{
		visits = visits1;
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
