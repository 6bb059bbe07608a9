/*
 * Lets the user pick one reward from a list passed in through the "REWARD_CONFIGURATIONS" Intent
 * extra, as an ArrayList of RewardRecord. onCreate turns that list into rewardConfigs and builds
 * the matching rewardStrings shown in the list view. selectReward records the chosen position, and
 * finishWithResult returns that record's own index number to the caller. Both arrays are saved to
 * and restored from the instance-state Bundle.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ListView;

import com.dalberix.ciloyalty.nfc.R;

import java.util.ArrayList;

public class RewardListActivity extends Activity {
	
	private RewardRecord[] rewardConfigs;
	private String[] rewardStrings;
	private ListView rewardListView;
	private Button cancelButton;
	
	/**
	 * The list position of the chosen reward. It is 0 until selectReward runs, so
	 * finishWithResult(true) before any selection returns the first record's index.
	 */
	private int selectedIndex;
	
	public String selectReward(int index) {
		selectedIndex = index;
		return rewardStrings[index];
	}
	
	public void showRewardDialog(int dialogId, String message) {
		DialogFragment dialog = null;
		
		switch (dialogId) {
		// Only ID 3004 shows a dialog, with a fixed title; any other ID does nothing.
		case 3004:
			dialog = new RewardDialogFragment(this,
					"MoMoAL for Merchant", message);
			break;
		default:
			break;
		}
		if (dialog != null) {
			dialog.show(this.getFragmentManager(), "dialog");
		}
	}	
	
	protected void showRewards(String[] dataValues) {
		// A null array is replaced by an empty one, so the list shows no rows.
		if (dataValues == null) {
			dataValues = new String[0];
		}
		
		ArrayAdapter<String> adapter =
			new ArrayAdapter<String>(
				this,
				R.layout.reward_list_element_gui,
				R.id.reward_list_element,
				dataValues);
		rewardListView.setAdapter(adapter);		
	}
	
	protected String[] buildRewardStrings(RewardRecord[] configs) {
		String[] strings = null;
		if (configs != null) {
			strings = new String[configs.length];
			String description = null;
			String amountAndVisitStr = null;
			int i = 0;
			for (RewardRecord config : configs) {
				StringBuffer buffer = new StringBuffer();
				description = config.getDescription();
				buffer.append(description);
				// Format the list item text
				if (config.getAmount() == 0 && config.getVisits() == 0) {
					amountAndVisitStr = ", no condition";
					buffer.append(amountAndVisitStr);
				} else {
					buffer.append(", for");
					if (config.getAmount() > 0) {
						buffer.append(" amt " + config.getAmount());
					}
					if (config.getVisits() > 0) {
						if (config.getAmount() > 0) {
							buffer.append(" and");
						}
						buffer.append(" " + config.getVisits());
						if (config.getVisits() == 1) {
							buffer.append(" visit");
						} else {
							buffer.append(" visits");
						}
					}
				}
				amountAndVisitStr = buffer.toString();
				strings[i++] = amountAndVisitStr;				
			}
		}
		return strings;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		this.setContentView(R.layout.reward_list_gui);

		Intent intent = this.getIntent();
		Bundle bundle = intent.getExtras();
		if (bundle != null) {
			// The extra must hold an ArrayList; its elements are copied into a RewardRecord array
			// in list order.
			this.rewardConfigs =
					(RewardRecord[]) ((ArrayList)(bundle.getSerializable("REWARD_CONFIGURATIONS"))).toArray(new RewardRecord[0]);
		} else {
			this.rewardConfigs = null;
		}	
		this.rewardStrings = this.buildRewardStrings(this.rewardConfigs);
		
		rewardListView = (ListView) findViewById(R.id.reward_list);
		
		// With no extras, rewardStrings is null and no adapter is set, so the list stays empty.
		if (this.rewardStrings != null) {
			this.showRewards(this.rewardStrings);
		}
		
		rewardListView.setOnItemClickListener(new RewardItemClickListener(this));
		
		cancelButton = (Button) findViewById(R.id.cancelButton);
		cancelButton.setOnClickListener(new CancelClickListener(this));		
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);

		// Restore state members from saved instance
		this.rewardConfigs = (RewardRecord[]) savedInstanceState.getSerializable("REWARD_CONFIGURATIONS");
		this.rewardStrings = (String[]) savedInstanceState.getSerializable("REWARD_STRINGS");
		
		// Only when both arrays were saved non-null do they replace the ones built in onCreate and
		// refresh the list.
		if (this.rewardConfigs != null && this.rewardStrings != null) {
			this.showRewards(this.rewardStrings);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		outState.putSerializable("REWARD_CONFIGURATIONS", this.rewardConfigs);
		outState.putSerializable("REWARD_STRINGS", this.rewardStrings);

		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}

	public void finishWithResult(boolean ok) {
		if (ok) {
			Bundle bundle = new Bundle();
			// Returns the record's own getIndex value, not its list position: selecting row 0
			// whose record has index 4 returns 4.
			bundle.putInt("REWARD_CONFIGURATION_INDEX_NUMBER", this.rewardConfigs[selectedIndex].getIndex());
			Intent intent = new Intent();
			intent.putExtras(bundle);
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}
		this.finish();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
}
