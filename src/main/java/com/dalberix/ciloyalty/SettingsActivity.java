package com.dalberix.ciloyalty;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.dalberix.ciloyalty.nfc.R;

/**
 * The settings screen. The preferences are saved to the default shared preferences, which the
 * launcher reads in onStart.
 */
public class SettingsActivity extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.preferences);
	}
}
