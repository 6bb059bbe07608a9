package com.dalberix.ciloyalty;

/**
 * Forwards the stored coverage code and ignorePurchase flag to submitAd unchanged when performed.
 */
public class VerifiedPurchaseAction
	implements Action
{
	private AdvertisingActivity activity;
	

	private String coverageCode;
	
	
	private boolean ignorePurchase;
	
	
	public VerifiedPurchaseAction(AdvertisingActivity activity, String coverageCode, boolean ignorePurchase)
	{
		this.activity = activity;
		this.coverageCode = coverageCode;
		this.ignorePurchase = ignorePurchase;
	}
	
	
	@Override
	public void run()
	{
		// Positive
		DebugLog.logDebug("PositiveVerifyPurchaseCompletionAction", "Purchase should not be consumed yet, so proceed to advertise");
		activity.submitAd(coverageCode, ignorePurchase);
	}
	
}
