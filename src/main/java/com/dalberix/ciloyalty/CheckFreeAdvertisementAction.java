/*
 * Holds the outcome of a free-advertisement check; running it logs the outcome and passes the ad
 * digest and free flag to the activity's checkPostCoverage.
 */
package com.dalberix.ciloyalty;

public class CheckFreeAdvertisementAction implements Action
{

	public CheckFreeAdvertisementAction(AdvertisingActivity activity, String adDigest, boolean isFree)
	{
		this.activity = activity;
		this.adId = adDigest;
		this.isFree = isFree;
	}
	
	@Override
	public void run()
	{
		DebugLog.logDebug("CheckFreeAdvertisementCompletionAction", "Result of free advertisement check obtained.  Free? " + this.isFree);
		this.activity.checkPostCoverage(this.adId, this.isFree);
	}
	
	private AdvertisingActivity activity;
	private String adId;
	private boolean isFree;

}
