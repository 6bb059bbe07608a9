/*
 * Confirm-button handler on the amount input screen that starts that activity's speech
 * recognition; it keeps no state of its own.
 */
package com.dalberix.ciloyalty;

import android.view.View;

class AmountInputConfirmListener implements View.OnClickListener {
    final AmountInputActivity activity;

    AmountInputConfirmListener(AmountInputActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.startSpeechRecognition();
    }

}
