/*
 * Field that RewardRecordComparator sorts on first, with the other field breaking ties.
 */
package com.dalberix.ciloyalty;

public enum RewardSortKey
{
	AMOUNT,
	VISITS
	;
	
}
