/*
 * Action whose run method logs a debug line and then passes the stored purchase id and showAd flag
 * unchanged to AdvertisingActivity.submitAd.
 */
package com.dalberix.ciloyalty;

public class VerifiedPurchaseAction
	implements Action
{
	private AdvertisingActivity activity;
	

	private String purchaseId;
	
	
	private boolean showAd;
	
	
	public VerifiedPurchaseAction(AdvertisingActivity activity1, String purchaseId1, boolean showAd1)
	{
		activity = activity1;
		purchaseId = purchaseId1;
		showAd = showAd1;
	}
	
	
	@Override
	public void run()
	{
		// Positive
		DebugLog.logDebug("PositiveVerifyPurchaseCompletionAction", "Purchase should not be consumed yet, so proceed to advertise");
		activity.submitAd(purchaseId, showAd);
	}
	
}
