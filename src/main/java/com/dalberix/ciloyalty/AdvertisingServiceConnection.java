/*
 * Keeps the advertising activity's billingService field in step with the bound service: it is set
 * from the binder when the connection comes up and reset when it drops.
 */
package com.dalberix.ciloyalty;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

class AdvertisingServiceConnection implements ServiceConnection {
    final AdvertisingActivity advertisingActivity;

    AdvertisingServiceConnection(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        advertisingActivity.billingService = com.b.a.a.b.a(service);
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        // Code that reads billingService must treat null as not connected.
        advertisingActivity.billingService = null;
    }
}
