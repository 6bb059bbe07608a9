/*
 * Click handler that starts the voice input demo activity from the advertising screen with a plain
 * intent; no extras are attached and no result is awaited.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.view.View;

import com.dalberix.ciloyalty.nfc.VoiceInputDemoActivity;

class VoiceInputDemoListener implements View.OnClickListener {
    final AdvertisingActivity advertisingActivity;
    VoiceInputDemoListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(advertisingActivity, VoiceInputDemoActivity.class);
        advertisingActivity.startActivity(intent);
    }
}
