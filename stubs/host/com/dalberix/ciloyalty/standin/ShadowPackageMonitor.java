/*
 * Host stand-in (test scope): Robolectric's package manager does not support the package monitor
 * that ShareActionProvider registers when a share menu is built (PhotoDisplayer). Registering does
 * nothing here, so screens with a share menu can be shown.
 */
package com.dalberix.ciloyalty.standin;

import android.content.Context;
import android.os.Handler;
import android.os.UserHandle;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

@Implements(className = "com.android.internal.content.PackageMonitor", isInAndroidSdk = false)
public class ShadowPackageMonitor {
	@Implementation
	protected void register(Context context, UserHandle user, Handler handler) {
	}
}
