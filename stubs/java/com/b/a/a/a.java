/*
 * Stand-in for the in-app billing service library (a store service absent here): the billing
 * interface the app calls on the bound service. The store behind it is {@link b}.
 */
package com.b.a.a;

import android.os.Bundle;
import android.os.RemoteException;

/**
 * Answers are Bundles with an int "RESPONSE_CODE", 0 meaning success.
 */
public interface a
{
	
	/**
	 * Asks for a buy intent for sku; on success the Bundle holds a PendingIntent "BUY_INTENT".
	 */
	Bundle a(int apiVersion, String packageName, String sku, String type, String payload) throws RemoteException;
	
	/**
	 * Lists the owned purchases in "INAPP_PURCHASE_ITEM_LIST", "INAPP_PURCHASE_DATA_LIST" and
	 * "INAPP_DATA_SIGNATURE_LIST", one entry per purchase in each.
	 */
	Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;
	
	/**
	 * Consumes the owned purchase with this purchase token; returns a response code.
	 */
	int b(int apiVersion, String packageName, String token) throws RemoteException;
	
}
