/*
 * Click handler that finishes the IconPreviewActivity it was given, closing that screen whenever
 * the attached view is clicked.
 */
package com.dalberix.ciloyalty;

import android.view.View;

class CloseButtonListener implements View.OnClickListener {

    final IconPreviewActivity activity;

    CloseButtonListener(IconPreviewActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        activity.finish();
    }
}
