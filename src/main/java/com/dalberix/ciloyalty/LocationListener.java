package com.dalberix.ciloyalty;

import android.location.Location;
import android.os.Bundle;

/**
 * Receives the single location update the launcher requests and records it as the merchant
 * location.
 */
public class LocationListener
	implements android.location.LocationListener
{
	private ActivityRecord activity;
	
	
	public LocationListener(ActivityRecord activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onLocationChanged(Location location)
	{
		activity.setMerchantLocation(location);
	}
	
	
	/**
	 * Status and provider changes are not used. Android before API 30 has no default for them.
	 */
	@Override
	public void onStatusChanged(String provider, int status, Bundle extras)
	{
	}
	
	
	@Override
	public void onProviderEnabled(String provider)
	{
	}
	
	
	@Override
	public void onProviderDisabled(String provider)
	{
	}
	
}
