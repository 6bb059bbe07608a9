/*
 * Gives the API version, SKU, package name and item type used for a purchase.
 */
package com.dalberix.nfcpurchase;

public interface PurchaseProduct {
	int apiVersion();
	String skuId();
	String packageName();
	String itemType();
}
