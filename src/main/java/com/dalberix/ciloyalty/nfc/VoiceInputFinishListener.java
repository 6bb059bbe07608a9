/*
 * Holds a VoiceInputDemoActivity and finishes it on any click, whichever view was clicked.
 */
package com.dalberix.ciloyalty.nfc;

import android.view.View;

class VoiceInputFinishListener implements View.OnClickListener {
	final VoiceInputDemoActivity activity;
	VoiceInputFinishListener(VoiceInputDemoActivity activity) {
		this.activity = activity;
	}
	@Override
	public void onClick(View v) {
		activity.finish();
	}
}
