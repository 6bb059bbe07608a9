package com.dalberix.ciloyalty;

import android.text.Editable;
import android.text.TextWatcher;

/**
 * Once the ad text changes, the "advertised ... ago" line no longer applies to it, so it is
 * cleared. loadSavedAd sets the line after the text, so loading a saved ad keeps it.
 */
public class DescriptionWatcher implements TextWatcher {
    private AdvertisingActivity advertisingActivity;

    public DescriptionWatcher(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
    }

    @Override
    public void afterTextChanged(Editable s) {
        advertisingActivity.clearTimeText();
    }
}
