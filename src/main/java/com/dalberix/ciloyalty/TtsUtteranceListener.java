/*
 * Utterance progress listener that, when an utterance finishes, loads a sound into the activity's
 * SoundPool using the utterance ID as the file path.
 */
package com.dalberix.ciloyalty;

import android.speech.tts.UtteranceProgressListener;

class TtsUtteranceListener extends UtteranceProgressListener {
    final AdvertisingActivity advertisingActivity;

    TtsUtteranceListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onStart(String utteranceId) {
        // no op
    }

    @Override
    public void onDone(String utteranceId) {
        // The utterance ID must therefore be the path of the synthesized file.
        // SoundLoadCompleteListener plays a sample once its load completes.
        advertisingActivity.soundPool.load(utteranceId, 1);
    }

    @Override
    public void onError(String utteranceId) {
        // no op
    }
}
