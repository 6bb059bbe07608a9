/*
 * Start-button handler that opens the coverage choice only when the activity reports that the ad
 * is long enough and valid.
 */
package com.dalberix.ciloyalty;

import android.view.View;

public class AdvertisingStartListener implements View.OnClickListener {
    private AdvertisingActivity advertisingActivity;

    public AdvertisingStartListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }
    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        // && short-circuits, so validateAd is not called when isAdLongEnough returns false.
        if(advertisingActivity.isAdLongEnough() && advertisingActivity.validateAd()) {
            advertisingActivity.showCoverageChoice();
        }
        view.setEnabled(true);
    }

}
