/*
 * Stand-in for the Play services location library (a service absent here): a client of the
 * services, built by j. The services run in this process, so connecting succeeds at once when an
 * API was added, and fails otherwise.
 */
package com.google.android.gms.common.api;

import android.content.Context;
import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public class i
{
	
	private final Context context;
	
	private final List<a> apis;
	
	private final List<k> connectionCallbacks;
	
	private final List<l> failureCallbacks;
	
	private boolean connected;
	
	
	i(Context context, List<a> apis, List<k> connectionCallbacks, List<l> failureCallbacks)
	{
		this.context = context;
		this.apis = new ArrayList<a>(apis);
		this.connectionCallbacks = new ArrayList<k>(connectionCallbacks);
		this.failureCallbacks = new ArrayList<l>(failureCallbacks);
	}
	
	
	/**
	 * Connects (again, if already connected) and calls each connected callback, or each failed
	 * callback when the client was built without an API.
	 */
	public void a()
	{
		if (apis.isEmpty())
		{
			connected = false;
			for (l callback : failureCallbacks)
				callback.a(new com.google.android.gms.common.a("No API added to the client"));
			return;
		}
		connected = true;
		for (k callback : connectionCallbacks)
			callback.a((Bundle) null);
	}
	
	
	/** Disconnects. */
	public void b()
	{
		connected = false;
	}
	
	
	/** Used by the APIs (com.google.android.gms.location.g). */
	public boolean isConnected()
	{
		return connected;
	}
	
	
	/** The Context the client was built with; used by the APIs (com.google.android.gms.location.g). */
	public Context getContext()
	{
		return context;
	}
	
}
