/*
 * Stand-in for the Play services location library (a service absent here): the result handed to
 * the connection-failed callback.
 */
package com.google.android.gms.common;

/**
 * Why a connection failed.
 */
public class a
{
	
	private final String reason;
	
	
	public a(String reason)
	{
		this.reason = reason;
	}
	
	
	@Override
	public String toString()
	{
		return reason;
	}
	
}
