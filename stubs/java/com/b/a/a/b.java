/*
 * Stand-in for the in-app billing service library (a store service absent here): turns the binder
 * of the bound billing service into the billing interface. No store runs on these machines, so the
 * interface is this in-process store, which answers unpaid: no buy intent is ever given, and
 * nothing is owned unless a test's own call (ownForTest) makes it so.
 */
package com.b.a.a;

import android.os.Bundle;
import android.os.IBinder;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The store. Response codes: 0 success, 3 billing unavailable (every buy intent), 8 not owned
 * (consuming a token that no owned purchase carries).
 */
public class b implements a
{
	
	/** Owned purchases, shared by every binding: sku -> { purchase data JSON, signature }. */
	private static final Map<String, String[]> owned = new LinkedHashMap<String, String[]>();
	
	
	/**
	 * The billing interface for the binder the service connection was given. There is no store
	 * process to talk to through it (under Robolectric the binder of an unknown service is null),
	 * so every binder gets this in-process store.
	 */
	public static a a(IBinder binder)
	{
		return new b();
	}
	
	
	/**
	 * For tests only (the app never calls it): makes sku owned, with purchaseData the purchase JSON
	 * (its "purchaseToken" is the token that consumes it) and signature its signature.
	 */
	public static void ownForTest(String sku, String purchaseData, String signature)
	{
		synchronized (owned)
		{
			owned.put(sku, new String[] { purchaseData, signature });
		}
	}
	
	
	@Override
	public Bundle a(int apiVersion, String packageName, String sku, String type, String payload)
	{
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 3);
		return bundle;
	}
	
	
	@Override
	public Bundle a(int apiVersion, String packageName, String type, String continuationToken)
	{
		ArrayList<String> skus = new ArrayList<String>();
		ArrayList<String> data = new ArrayList<String>();
		ArrayList<String> signatures = new ArrayList<String>();
		synchronized (owned)
		{
			for (Map.Entry<String, String[]> purchase : owned.entrySet())
			{
				skus.add(purchase.getKey());
				data.add(purchase.getValue()[0]);
				signatures.add(purchase.getValue()[1]);
			}
		}
		Bundle bundle = new Bundle();
		bundle.putInt("RESPONSE_CODE", 0);
		bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", skus);
		bundle.putStringArrayList("INAPP_PURCHASE_DATA_LIST", data);
		bundle.putStringArrayList("INAPP_DATA_SIGNATURE_LIST", signatures);
		return bundle;
	}
	
	
	@Override
	public int b(int apiVersion, String packageName, String token)
	{
		synchronized (owned)
		{
			Iterator<String[]> purchases = owned.values().iterator();
			while (purchases.hasNext())
			{
				String purchaseToken;
				try
				{
					purchaseToken = new JSONObject(purchases.next()[0]).optString("purchaseToken", null);
				}
				catch (JSONException e)
				{
					purchaseToken = null;
				}
				if (token != null && token.equals(purchaseToken))
				{
					purchases.remove();
					return 0;
				}
			}
		}
		return 8;
	}
	
}
