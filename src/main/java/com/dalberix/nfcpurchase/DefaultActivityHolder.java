/*
 * Passes the given Activity straight to ActivityHolder and adds nothing else.
 */
package com.dalberix.nfcpurchase;

import android.app.Activity;

public class DefaultActivityHolder extends ActivityHolder {
	public DefaultActivityHolder(Activity activity) {
		super(activity);
	}
}
