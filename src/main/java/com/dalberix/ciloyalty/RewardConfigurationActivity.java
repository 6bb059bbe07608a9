/*
 * Shows up to ten stored reward configurations in a fixed grid of rows. Five parallel arrays of
 * view IDs describe the rows: row i uses element i of each array for its index, enabled check box,
 * amount, visits and description. onCreate picks a layout by screen shape and attaches the save
 * listener, and onStart fills the rows from storage.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.R;

import java.io.File;
import java.util.Collection;

public class RewardConfigurationActivity extends Activity {
	
	/**
	 * All five arrays must keep the same length and order. Both layouts must contain every listed
	 * ID, because the found views are cast and used without null checks.
	 */
	public static final int[] indexNumberFieldIds = new int [] {
		R.id.indexNumberField1,
		R.id.indexNumberField2,
		R.id.indexNumberField3,
		R.id.indexNumberField4,
		R.id.indexNumberField5,
		R.id.indexNumberField6,
		R.id.indexNumberField7,
		R.id.indexNumberField8,
		R.id.indexNumberField9,
		R.id.indexNumberField10
	};
	
	public static final int[] activeFieldIds = new int [] {
		R.id.activeField1,
		R.id.activeField2,
		R.id.activeField3,
		R.id.activeField4,
		R.id.activeField5,
		R.id.activeField6,
		R.id.activeField7,
		R.id.activeField8,
		R.id.activeField9,
		R.id.activeField10
	};
	
	public static final int[] amountFieldIds = new int [] {
		R.id.amountField1,
		R.id.amountField2,
		R.id.amountField3,
		R.id.amountField4,
		R.id.amountField5,
		R.id.amountField6,
		R.id.amountField7,
		R.id.amountField8,
		R.id.amountField9,
		R.id.amountField10
	};
	
	public static final int[] visitsFieldIds = new int [] {
		R.id.visitsField1,
		R.id.visitsField2,
		R.id.visitsField3,
		R.id.visitsField4,
		R.id.visitsField5,
		R.id.visitsField6,
		R.id.visitsField7,
		R.id.visitsField8,
		R.id.visitsField9,
		R.id.visitsField10
	};				
	
	public static final int[] descriptionFieldIds = new int [] {
		R.id.descriptionField1,
		R.id.descriptionField2,
		R.id.descriptionField3,
		R.id.descriptionField4,
		R.id.descriptionField5,
		R.id.descriptionField6,
		R.id.descriptionField7,
		R.id.descriptionField8,
		R.id.descriptionField9,
		R.id.descriptionField10
	};
		
	/**
	 * These are carried across recreation through the instance-state Bundle under "DATABASE_FILES"
	 * and "DATABASE_NAMES".
	 */
	private File[] databaseFiles = null;
	private String[] databaseNames = null;
	
	public String getAppName() {
		return "Loyalty";
	}
	
	public String getProfileName() {
		return "default";
	}	
	
	protected void populateRewards() {
		// Get reward configurations
		
		int index = 0;
		
		Collection rewards =
			PersistenceManager.getRewardConfigurations(getAppName(), getProfileName());
		for (Object reward : rewards) {
			RewardRecord config = (RewardRecord) reward;
			
			// Rewards beyond the tenth are ignored; with fewer than ten, the remaining rows keep
			// their layout contents.
			if (index < indexNumberFieldIds.length) {
				TextView indexField = (TextView) findViewById(indexNumberFieldIds[index]);
				indexField.setText(String.valueOf(config.getIndex()));
				
				CheckBox activeField = (CheckBox) findViewById(activeFieldIds[index]);
				activeField.setChecked(config.isEnabled());
				
				TextView amountField = (TextView) findViewById(amountFieldIds[index]);
				amountField.setText(String.valueOf(config.getAmount()));
				
				TextView visitsField = (TextView) findViewById(visitsFieldIds[index]);
				visitsField.setText(String.valueOf(config.getVisits()));
				
				TextView descriptionField = (TextView) findViewById(descriptionFieldIds[index]);
				// String.valueOf turns a null description into the text "null".
				descriptionField.setText(String.valueOf(config.getDescription()));
				
				index++;
			} else {
				break;
			}
		}			
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		DisplayMetrics displaymetrics = new DisplayMetrics();
		this.getWindowManager().getDefaultDisplay().getMetrics(displaymetrics);		
		int width = displaymetrics.widthPixels;
		int height = displaymetrics.heightPixels;
		Log.i("RewardConfigurationActivity", "Screen size width x height = " + width + " x " + height);
		// For example, 1920 x 1080 picks the width_bigger layout, while a square 1080 x 1080
		// screen falls to the height_bigger layout.
		if (width > height) {
			this.setContentView(R.layout.reward_configuration_gui_width_bigger);
		} else {
			this.setContentView(R.layout.reward_configuration_gui_height_bigger);
		}
		
		Button saveButton = (Button) findViewById(R.id.okButton);
		saveButton.setOnClickListener(new RewardConfigSaveListener(this));
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		this.databaseFiles = (File[]) savedInstanceState.getSerializable("DATABASE_FILES");
		this.databaseNames = (String[]) savedInstanceState.getSerializable("DATABASE_NAMES");
		if (this.databaseNames != null) {
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("DATABASE_FILES", this.databaseFiles);
		outState.putSerializable("DATABASE_NAMES", this.databaseNames);
		
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	public void onStart() {
		// Runs on every start, so coming back to this screen reloads the stored values over any
		// unsaved edits.
		this.populateRewards();
		super.onStart();
	}	
}
