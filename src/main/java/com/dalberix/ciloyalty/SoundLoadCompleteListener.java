/*
 * Plays each sample as soon as the SoundPool finishes loading it. It uses full left and right
 * volume, priority 1, no loop, and the activity's current pitch as the playback rate.
 */
package com.dalberix.ciloyalty;

import android.media.SoundPool;

class SoundLoadCompleteListener implements SoundPool.OnLoadCompleteListener {
    final AdvertisingActivity advertisingActivity;

    SoundLoadCompleteListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onLoadComplete(SoundPool soundPool, int sampleId, int status) {
        soundPool.play(sampleId, 1.0f, 1.0f, 1, 0, advertisingActivity.getPitch());

    }
}
