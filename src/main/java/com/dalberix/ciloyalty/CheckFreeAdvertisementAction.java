package com.dalberix.ciloyalty;

/**
 * Completion callback that reports to the advertising screen whether the advertisement with this
 * coverage is free.
 */
public class CheckFreeAdvertisementAction implements Action
{

	public CheckFreeAdvertisementAction(AdvertisingActivity activity, String coverageCode, boolean isFree)
	{
		this.activity = activity;
		this.coverageCode = coverageCode;
		this.isFree = isFree;
	}
	
	@Override
	public void run()
	{
		DebugLog.logDebug("CheckFreeAdvertisementCompletionAction", "Result of free advertisement check obtained.  Free? " + this.isFree);
		this.activity.checkPostCoverage(this.coverageCode, this.isFree);
	}
	
	private AdvertisingActivity activity;
	private String coverageCode;
	private boolean isFree;

}
