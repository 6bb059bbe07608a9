/*
 * Describes the city coverage in-app product: API version 3, its SKU, its package name and item
 * type "inapp".
 */
package com.dalberix.nfcpurchase;

public class CityCoverageProduct implements PurchaseProduct {
	@Override
	public int apiVersion() { return 3; }
	@Override
	public String skuId() { return "com.dalberix.ciloyalty.nfc.coverage.city"; }
	@Override
	public String packageName() { return "com.dalberix.ciloyalty.nfc"; }
	@Override
	public String itemType() { return "inapp"; }
}
