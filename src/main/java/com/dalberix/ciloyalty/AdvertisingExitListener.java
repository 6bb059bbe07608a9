/*
 * Closes the advertising screen when the exit button is tapped, but only if the activity's
 * validateAd returns true; otherwise the screen stays open.
 */
package com.dalberix.ciloyalty;

import android.view.View;

public class AdvertisingExitListener implements View.OnClickListener {
    private AdvertisingActivity advertisingActivity;

    public AdvertisingExitListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        if(advertisingActivity.validateAd()) {
            advertisingActivity.finish();
        }
        view.setEnabled(true);
    }
}
