/*
 * Speaks the current ad text through the activity's speakText and shows a toast when that method
 * returns false.
 */
package com.dalberix.ciloyalty;

import android.view.View;

class SpeakTextListener implements View.OnClickListener {

    final AdvertisingActivity advertisingActivity;

    SpeakTextListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onClick(View v) {
        // The text is read at click time, so edits made since the last tap are spoken.
        if(!advertisingActivity.speakText(advertisingActivity.adText.getText().toString()))
            advertisingActivity.showToast("Unable to play advertisement text in voice.");
    }
}
