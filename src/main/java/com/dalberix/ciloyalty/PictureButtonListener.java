/*
 * Opens IconPreviewActivity and passes the current text of the given TextView as the PICTURE
 * extra.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class PictureButtonListener implements View.OnClickListener {

    private Activity activity;
    private TextView pictureView;

    public PictureButtonListener(Activity activity, TextView pictureView) {

        this.activity = activity;
        this.pictureView = pictureView;
    }

    @Override
    public void onClick(View v) {

        v.setEnabled(false);
        Intent startImageViewer = new Intent(activity, IconPreviewActivity.class);
        Bundle picturePathBundle = new Bundle();
        // The text is read at click time, so later changes to pictureView are picked up. The
        // button is disabled while the activity is being started.
        picturePathBundle.putString("PICTURE", pictureView.getText().toString());
        startImageViewer.putExtras(picturePathBundle);
        activity.startActivity(startImageViewer);
        v.setEnabled(true);
    }
}
