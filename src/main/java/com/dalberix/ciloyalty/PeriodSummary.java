/*
 * Adds a long period value and a card count to the amount and visit totals. toString puts
 * "period:P,cards:C," in front of the parent's text, for example
 * "period:3,cards:2,amount:50,visits:4".
 */
package com.dalberix.ciloyalty;

public class PeriodSummary
	extends AmountVisitCounts
{
	private long period;
	
	private int cards;
	
	
	public PeriodSummary(long period, int cards, int amount, int visits)
	{
		super(amount, visits);
		this.period = period;
		this.cards = cards;
	}
	
	
	public long getPeriod()
	{
		return period;
	}
	
	
	public int getCards()
	{
		return cards;
	}


	@Override
	public String toString()
	{
		StringBuilder str = new StringBuilder();
		str.append("period:").append(getPeriod());
		str.append(",cards:").append(getCards());
		str.append(",").append(super.toString());
		return str.toString();
	}
	
}
