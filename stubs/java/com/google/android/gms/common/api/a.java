/*
 * Stand-in for the Play services location library (a service absent here): names an API a client
 * is built for (see com.google.android.gms.location.g.a).
 */
package com.google.android.gms.common.api;

public final class a
{
	
	private final String name;
	
	
	public a(String name)
	{
		this.name = name;
	}
	
	
	@Override
	public String toString()
	{
		return name;
	}
	
}
