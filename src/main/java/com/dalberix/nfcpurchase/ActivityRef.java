/*
 * Keeps a reference to the Activity passed to its constructor.
 */
package com.dalberix.nfcpurchase;

import android.app.Activity;

public class ActivityRef {
	private Activity activity;
	
	public ActivityRef(Activity activity) {
		this.activity = activity;
	}
}
