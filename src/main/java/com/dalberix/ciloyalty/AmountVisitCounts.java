/*
 * Immutable pair of an integer amount and a visit count, fixed in the constructor; toString
 * renders it as "amount:N,visits:M", for example "amount:120,visits:3".
 */
package com.dalberix.ciloyalty;

public class AmountVisitCounts
{
	private int amount;
	
	private int visits;
	
	
	public AmountVisitCounts(int amount, int visits)
	{
		this.amount = amount;
		this.visits = visits;
	}
	
	
	public int getAmount()
	{
		return amount;
	}
	
	
	public int getVisits()
	{
		return visits;
	}


	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append("amount:").append(getAmount());
		str.append(",visits:").append(getVisits());
		return str.toString();
	}
	
}
