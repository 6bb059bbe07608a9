/*
 * Failure Action for the advertising flow that shows a fixed toast on the advertising activity,
 * telling the user to check configurations.
 */
package com.dalberix.ciloyalty;

public class AdvertisingFailureCallback implements Action {
    private AdvertisingActivity advertisingActivity;

    public AdvertisingFailureCallback(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void run() {
        advertisingActivity.showToast("Cannot advertise.  Check configurations.");
    }
}
