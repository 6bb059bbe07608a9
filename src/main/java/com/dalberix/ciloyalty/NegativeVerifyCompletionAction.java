/*
 * Action that consumes the current purchase through the helper and then starts a new purchase
 * flow.
 */
package com.dalberix.ciloyalty;

import com.dalberix.nfcpurchase.InAppPurchaseHelper;

public class NegativeVerifyCompletionAction implements Action {

	private InAppPurchaseHelper helper ;
	
	public NegativeVerifyCompletionAction(InAppPurchaseHelper helper) {
		this.helper = helper ;
	}
	
	@Override
	public void run() {
		DebugLog.logDebug("NegativeVerifyPurchaseCompletionAction", "Purchase should be consumed") ;
		// Called first; launchPurchaseFlow follows regardless of any outcome of this call.
		this.helper.consumePurchase();

		DebugLog.logDebug("NegativeVerifyPurchaseCompletionAction", "Do another purchase, and then advertise") ;
		this.helper.launchPurchaseFlow() ;
	}

}
