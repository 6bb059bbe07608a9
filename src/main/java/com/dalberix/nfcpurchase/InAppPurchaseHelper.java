/*
 * Runs the purchase cycle for one PurchaseProduct through the billingService object supplied by
 * the caller. launchPurchaseFlow reads a BUY_INTENT PendingIntent from the bundle that
 * billingService.a returns, retrying while it is absent, and then starts it on the Activity under
 * requestCode. queryOwnedPurchases looks for the product's SKU in the owned-item lists and caches
 * that item's SKU, purchase JSON and signature, setting purchased. getPurchaseToken and
 * consumePurchase work from the purchase JSON cached by that query.
 */
package com.dalberix.nfcpurchase;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;
import android.os.RemoteException;

import com.dalberix.ciloyalty.DebugLog;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class InAppPurchaseHelper {
	
	private com.b.a.a.a billingService;
	private PurchaseProduct product;
	private int requestCode;
	private Activity activity;
	
	/**
	 * Only queryOwnedPurchases sets this to true, on a matching SKU, and nothing resets it to
	 * false afterwards.
	 */
	private boolean purchased;
	private String sku;
	/**
	 * Raw purchase JSON and its signature for the matched SKU, taken from the same index in
	 * parallel lists.
	 */
	private String purchaseData;
	private String dataSignature;

	
	public InAppPurchaseHelper(Activity activity, com.b.a.a.a billingService, PurchaseProduct product, int requestCode) {
		this.activity = activity;
		this.billingService = billingService;
		this.product = product;
		this.requestCode = requestCode;
		this.purchased = false;
	}
	
	public boolean isPurchased() {
		return(purchased);
	}
	
	public void launchPurchaseFlow() {
		try {
			int count = 0;
			PendingIntent pendingIntent = null;
			// Makes at most four attempts. After a null result on attempts one to three it sleeps
			// for one second. The fourth attempt ends the loop with whatever came back, so the
			// wait is about three seconds at most.
			do {
				// The product supplies every argument except the fixed developer payload string.
				Bundle buyIntentBundle = billingService.a(product.apiVersion(), product.packageName(), product.skuId(), product.itemType(), "CI Loyalty developer payload");
				pendingIntent = (PendingIntent)buyIntentBundle.getParcelable("BUY_INTENT");
				
				DebugLog.logDebug("InAppPurchaseHelper", "Launcher : " + activity);
				DebugLog.logDebug("InAppPurchaseHelper", "Pending intent : " + pendingIntent);
				
				count++;
				if (pendingIntent == null && count < 4) {
					DebugLog.logDebug("InAppPurchaseHelper", "Pending intent is null, so forcing a 1 second sleep");
					Thread.currentThread().sleep(1000);
				}
			} while (pendingIntent == null && count < 4);
			
			if (pendingIntent == null) {
				DebugLog.logDebug("InAppPurchaseHelper", "Pending intent is still null after looping, please expect a null pointer exception");
			}
			
			// The result arrives in the Activity's onActivityResult under requestCode. The empty
			// Intent and the zero flag values add nothing to the fill-in.
			activity.startIntentSenderForResult(
	        		pendingIntent.getIntentSender(), 
	        		requestCode, 
	        		new Intent(), 
	        		Integer.valueOf(0), 
	        		Integer.valueOf(0), 
	        		Integer.valueOf(0));			
		}
		catch (Exception e) {
			DebugLog.logError("InAppPurchaseHelper", "Purchase initiation failed", e);
		}
	}
	
	/**
	 * Sends nothing when no token can be read. A RemoteException from billingService.b is logged
	 * and not thrown.
	 */
	public void consumePurchase() {		
		// Get the purchase token from the purchase JSON data
		String purchaseToken = getPurchaseToken();
		if (purchaseToken != null) {
			DebugLog.logDebug("InAppPurchaseHelper", "Consuming purchase, token is " + purchaseToken);
			
			// Consume purchase
			try {
				billingService.b(product.apiVersion(), product.packageName(), purchaseToken);
			}
			catch (RemoteException e) {
				DebugLog.logError("InAppPurchaseHelper", "Cannot consume purchase", e);
			}					
		}
		else {
			DebugLog.logDebug("InAppPurchaseHelper", "No purchase token to consume !!!");
		}
	}
	
    /**
     * Returns purchased, which stays true from an earlier match even if this query fails.
     */
    public boolean queryOwnedPurchases() {
            Bundle purchases = null;
            
            try {
            	purchases = billingService.a(product.apiVersion(), product.packageName(), product.itemType(), null);
            }
            catch (Exception e) {
            	DebugLog.logError("InAppPurchaseHelper", "Owned item retrieval failed", e);
            }

            if (purchases != null) {
            	int response = purchases.getInt("RESPONSE_CODE");
            	// Only response code 0 leads to reading the lists. Any other code leaves the
            	// cached fields unchanged.
            	if (response == 0) {
	                ArrayList<String> ownedSkus = purchases.getStringArrayList("INAPP_PURCHASE_ITEM_LIST");
	                ArrayList<String> purchaseDataList = purchases.getStringArrayList("INAPP_PURCHASE_DATA_LIST");
	                ArrayList<String> signatureList = purchases.getStringArrayList("INAPP_DATA_SIGNATURE_LIST");
	            	
	                // The three lists are treated as parallel, so index i in each refers to the
	                // same owned item. The loop bound comes from the data list.
	                int count = purchaseDataList.size()-1;	            	
	                for (int i=0; i<=count; i++) {
	                	// The first match wins, and break leaves later entries unread.
	                	if (product.skuId().equals(ownedSkus.get(i))) {
		                	this.sku = ownedSkus.get(i);
		                	this.purchaseData = purchaseDataList.get(i);
		                	this.dataSignature = signatureList.get(i);
		                	this.purchased = true;
		                	break;
	                	}
	                }            	
            	}
            }
            
            return(purchased);
    }
    
    public String getPurchaseData() {
        return(this.purchaseData);
    }
    
    public String getDataSignature() {
        return(this.dataSignature);
    }
    
    /**
     * Parses purchaseData again on each call. Bad JSON or a missing purchaseToken key is logged
     * and gives null.
     */
    public String getPurchaseToken() {
		String purchaseToken = null;
		try {
			JSONObject jsonData = new JSONObject(purchaseData);
			purchaseToken = jsonData.getString("purchaseToken");
		}
		catch (JSONException e) {
			DebugLog.logError("InAppPurchaseHelper", "Cannot handle purchase data : " + purchaseData, e);
		}
		return(purchaseToken);
    }	
}
