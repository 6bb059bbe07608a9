/*
 * Close-button handler for the advertisement preview that finishes that activity and returns to
 * the screen beneath it.
 */
package com.dalberix.ciloyalty;

import android.view.View;

class PreviewCloseListener implements View.OnClickListener {
    final AdvertisementPreviewActivity activity;

    PreviewCloseListener(AdvertisementPreviewActivity activity){
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
