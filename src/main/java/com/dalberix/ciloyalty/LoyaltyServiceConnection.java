package com.dalberix.ciloyalty;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

/**
 * Service connection that keeps the bound service interface on the launcher. 
 */
class LoyaltyServiceConnection implements ServiceConnection {
	final ActivityRecord launcher;
	
	LoyaltyServiceConnection(ActivityRecord launcher) {
		super() ;
		this.launcher = launcher;
	}
	
	@Override
	public void onServiceConnected(ComponentName componentname, IBinder service) {
		this.launcher.billingService = com.b.a.a.b.a(service);
	}
	
	@Override
	public void onServiceDisconnected(ComponentName name) {
		// Cleared when the service goes away, so users of launcher.billingService must expect
		// null.
		this.launcher.billingService = null;
	}
	
}
