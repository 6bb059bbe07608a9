/*
 * Stand-in for the Play services location library (a service absent here): the builder of a
 * client (i).
 */
package com.google.android.gms.common.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class j
{
	
	private final Context context;
	
	private final List<a> apis = new ArrayList<a>();
	
	private final List<k> connectionCallbacks = new ArrayList<k>();
	
	private final List<l> failureCallbacks = new ArrayList<l>();
	
	
	public j(Context context)
	{
		this.context = context;
	}
	
	
	public j a(a api)
	{
		apis.add(api);
		return this;
	}
	
	
	public j a(k callback)
	{
		connectionCallbacks.add(callback);
		return this;
	}
	
	
	public j a(l callback)
	{
		failureCallbacks.add(callback);
		return this;
	}
	
	
	public i b()
	{
		return new i(context, apis, connectionCallbacks, failureCallbacks);
	}
	
}
