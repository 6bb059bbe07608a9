/*
 * Supplies one fixed command string whose reply is tagged with the CAN data key.
 */
package com.dalberix.ciloyalty;

public class CanCommandGenerator extends BaseRefreshable
{

	@Override
	public DataKey getDataKey()
	{
		return CanCommandGenerator.CAN_KEY;
	}

	@Override
	public String getCommand()
	{
		return "903203000000";
	}
	
	private static final DataKey CAN_KEY = DataKey.CAN;
	
}
