/*
 * Pairs a reader command string with the data key sent alongside it.
 */
package com.dalberix.ciloyalty;

public interface CommandGenerator
{
	
	public String getCommand();
	
	public DataKey getDataKey();
	
}
