/*
 * Raw Comparator that orders RewardRecord objects by amount then visits, or by visits then amount,
 * depending on sortKey, and negates the result for descending order.
 */
package com.dalberix.ciloyalty;

import java.util.Comparator;

public class RewardRecordComparator 
	implements Comparator
{
	private RewardSortKey sortKey;
	
	private boolean ascending;
	
	
	public RewardRecordComparator(RewardSortKey sortKey, boolean ascending)
	{
		this.sortKey = sortKey;
		this.ascending = ascending;
	}
	
	
	public int compareRecords(RewardRecord first, RewardRecord second)
	{
		int result;
		switch (sortKey)
		{
			case AMOUNT:
			{
				if (first.getAmount() < second.getAmount())
					result = -1;
				else if (first.getAmount() == second.getAmount())
				{
					if (first.getVisits() < second.getVisits())
						result = -1;
					else if (first.getVisits() == second.getVisits())
						result = 0;
					else
						result = 1;
				}
				else
					result = 1;
				break;
			}
			case VISITS:
			{
				if (first.getVisits() < second.getVisits())
					result = -1;
				else if (first.getVisits() == second.getVisits())
				{
					if (first.getAmount() < second.getAmount())
						result = -1;
					else if (first.getAmount() == second.getAmount())
						result = 0;
					else
						result = 1;
				}
				else
					result = 1;
				break;
			}
			default:
				result = 0;
		}
		// Descending order flips the sign: amounts 10 and 20 give -1 ascending and 1 descending,
		// and equal records stay at 0.
		return !ascending ? -1 * result : result;
	}
	
	
	@Override
	public int compare(Object first, Object second)
	{
		// Arguments that are not RewardRecord instances throw ClassCastException on the cast.
		return compareRecords(
			(RewardRecord)first, (RewardRecord)second);
	}
	
	
	@Override
	public boolean equals(Object o)
	{
		// Two comparators are equal only if they are the same instance, even when key and
		// direction match.
		return o == this;
	}
	
}
