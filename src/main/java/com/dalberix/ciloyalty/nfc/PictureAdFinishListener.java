/*
 * Holds a PictureAdDemoActivity and finishes it on any click, whichever view was clicked.
 */
package com.dalberix.ciloyalty.nfc;

import android.view.View;

class PictureAdFinishListener implements View.OnClickListener {
	final PictureAdDemoActivity activity;
	PictureAdFinishListener(PictureAdDemoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
