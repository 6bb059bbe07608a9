/*
 * Click handler that clears the advertising activity's fields. The tapped view is disabled while
 * clearFields runs.
 */
package com.dalberix.ciloyalty;

import android.view.View;

public class AdvertisingToggleListener implements View.OnClickListener {
    private AdvertisingActivity advertisingActivity;

    public AdvertisingToggleListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onClick(View view) {
        view.setEnabled(false);
        advertisingActivity.clearFields();
        view.setEnabled(true);
    }
}
