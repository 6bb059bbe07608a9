/*
 * Stand-in for the Play services location library (a service absent here): the location API.
 * The last location is Android's own last known location from the LocationManager.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.i;

public final class g
{
	
	/** The location API, added to a client through its builder. */
	public static final com.google.android.gms.common.api.a a = new com.google.android.gms.common.api.a("location");
	
	/** Gives the last location. */
	public static final g b = new g();
	
	
	private g()
	{
	}
	
	
	/**
	 * The last known location of the GPS, else the network, else the passive provider, or null
	 * when none has one. The client must be connected.
	 */
	public Location a(i client)
	{
		if (!client.isConnected())
			throw new IllegalStateException("The client is not connected");
		LocationManager manager = (LocationManager) client.getContext().getSystemService(Context.LOCATION_SERVICE);
		for (String provider : new String[] { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER })
		{
			Location location = manager.getLastKnownLocation(provider);
			if (location != null)
				return location;
		}
		return null;
	}
	
}
