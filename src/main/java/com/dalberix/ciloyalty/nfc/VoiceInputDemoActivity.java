/*
 * Shows the voice input demo layout and finishes the activity when its demoLayout view is tapped.
 */
package com.dalberix.ciloyalty.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

public class VoiceInputDemoActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.voice_input_demo);
		
		View demoLayout = findViewById(R.id.demoLayout);
		
		demoLayout.setOnClickListener(new VoiceInputFinishListener(this));
	}
}
