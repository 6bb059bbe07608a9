/*
 * Text-to-speech initialisation callback that warns the user with a toast when the engine reports
 * an error.
 */
package com.dalberix.ciloyalty;

import android.speech.tts.TextToSpeech;

class TtsInitListener implements TextToSpeech.OnInitListener {
    final AdvertisingActivity advertisingActivity;

    TtsInitListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onInit(int status) {
        // Only TextToSpeech.ERROR triggers the message; SUCCESS and any other status pass
        // silently.
        if(status == TextToSpeech.ERROR){
            advertisingActivity.showToast("Voice engine not functioning, so cannot play " +
                    "advertisement text in voice.");
        }
    }
}
