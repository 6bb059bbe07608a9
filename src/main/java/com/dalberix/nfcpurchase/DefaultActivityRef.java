/*
 * Passes the given Activity straight to ActivityRef and adds nothing else.
 */
package com.dalberix.nfcpurchase;

import android.app.Activity;

public class DefaultActivityRef extends ActivityRef {
	public DefaultActivityRef(Activity activity) {
		super(activity);
	}
}
