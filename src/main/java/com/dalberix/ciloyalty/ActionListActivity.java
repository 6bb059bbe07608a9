/*
 * Shows one customer's loyalty history: onCreate reads the customer id from the "UID" intent
 * extra, creates the client and finds the views. Each onStart then fetches the history, turning
 * the pair's second collection into rewards and its first into redemptions. Each list is formatted
 * into text labels. The reward labels fill the list, and the first redemption label goes into the
 * latest-redemption text view. onCreate must have run before onStart, because fetchData and the
 * show methods use the client and views it sets.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.R;

public class ActionListActivity extends Activity {

	/**
	 * Built in onCreate with two null arguments and used only by fetchData.
	 */
	private PersistenceManager loyaltyClient;
	
	private ListView activityList;
	private TextView latestRedemption;

	private HistoryEntry[] redemptions, rewards;
	private String[] rewardLabels, redemptionLabels;
	
	/**
	 * Stays null when the intent carries no extras, and is passed unchanged to getCustomerHistory.
	 */
	private String uid;
	
	/**
	 * Program name and category come from the overridable getters, so a subclass can query another
	 * program or category by overriding them.
	 */
	protected CollectionPair fetchData() {
		return loyaltyClient.getCustomerHistory(uid, getProgramName(), getDefaultCategory());
	}
	
	protected void showList(String[] actionLabels) {
		// A null array, such as formatRewards returns for null input, becomes empty so the list
		// shows no rows.
		if(actionLabels == null) {
			actionLabels = new String[0];
		}
		
		// Create an ArrayAdapter to show the events of the program for the current customer
		ArrayAdapter<String> arrayAdapter = new ArrayAdapter<String>(this, R.layout.action_list_element_gui, R.id.action_list_element, actionLabels);
		activityList.setAdapter(arrayAdapter);
	}
	
	/**
	 * Each label is the TimeAgoFormatter text for the entry's seconds, then ", amt " and the
	 * amount, e.g. amount 5 ends in ", amt 5". Labels keep the input order, and null input returns
	 * null.
	 */
	protected String[] formatRewards(HistoryEntry[] rewards) {
		String[] rewardLabels = null;
		
		if(rewards == null) {
			rewardLabels = null;
		} else {
			rewardLabels = new String[rewards.length];
			
			int i = 0;
			for(HistoryEntry reward : rewards) {
				StringBuffer message = new StringBuffer();
				message.append(TimeAgoFormatter.formatElapsed(reward.getSecondsAgo()) + ", ");
				message.append("amt " + reward.getAmount());
				rewardLabels[i] = message.toString();
				i++;
			}
		}
		
		return rewardLabels;
	}

	public String getProgramName() {
		return "Loyalty";
	}

	protected void showLatestRedemption(String[] redemptionLabels) {
		String latestRedemptionText = null;
		// Element 0 is taken as the latest, so this relies on the order the history arrives in; an
		// empty array shows "-".
		if(redemptionLabels.length == 0) {
			latestRedemptionText = "-";
		} else {
			latestRedemptionText = redemptionLabels[0];
		}
		
		// Show latest redemption for the customer
		latestRedemption.setText(latestRedemptionText);
	}
	
	protected String[] formatRedemptions(HistoryEntry[] redemptions) {
		String[] redemptionLabels = null;
		
		if(rewards == null) {
			redemptionLabels = null;
		} else {
			redemptionLabels = new String[redemptions.length];
			
			int i = 0;
			for(HistoryEntry redemption : redemptions) {
				StringBuffer message = new StringBuffer();
				message.append(TimeAgoFormatter.formatElapsed(redemption.getSecondsAgo()) + ", ");
				message.append(redemption.getLabel());
				
				// Condition text examples: amount 0 and 0 visits gives ", no condition"; amount 10
				// and 2 visits gives ", for amt 10 and 2 visits"; 1 visit alone gives ", for 1
				// visit". Negative values fail both checks below, so amount -1 with 0 visits
				// leaves just ", for".
				if(redemption.getAmount() == 0 && redemption.getVisits() == 0) {
					message.append(", no condition");
				} else {
					message.append(", for");
					
					boolean hasAmount = redemption.getAmount() > 0;
					boolean hasVisits = redemption.getVisits() > 0;
					
					if(hasAmount) {
						message.append(" amt " + redemption.getAmount());	
					}
					if(hasVisits) {
						if(hasAmount) {
							message.append(" and");
						}

						message.append(" " + redemption.getVisits() );
						
						if(redemption.getVisits() == 1) {
							message.append(" visit");							
						} else {
							message.append(" visits");							
						}
					}
				}
				
				redemptionLabels[i++] = message.toString();
			}
		}
		
		return redemptionLabels;
	}

	protected String getDefaultCategory() {
		return "default";
	}

	/** Called when the activity is first created. */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.action_list_gui);
        
        loyaltyClient = new PersistenceManager(null, null);
        
        // Get user id from intent
        Bundle extras = getIntent().getExtras();
        
		if (extras != null) {
			uid = extras.getString("UID");
		} else {
			uid = null;
		}
    
        latestRedemption = (TextView) findViewById(R.id.latest_redemption);
        activityList = (ListView) findViewById(R.id.activity_list);
    }

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
	    super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onResume() {
	    super.onResume();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	    super.onSaveInstanceState(outState);
	}

	/**
	 * Runs on every start, so the labels are rebuilt each time the activity becomes visible again.
	 */
	@Override
	public void onStart() {
		super.onStart();

        // Load data and list of events
        CollectionPair collectionPair = fetchData();
        // The second collection holds rewards and the first holds redemptions; the toArray casts
        // expect HistoryEntry elements.
        rewards = (HistoryEntry[]) collectionPair.getSecond().toArray(new HistoryEntry[0]);
        redemptions = (HistoryEntry[]) collectionPair.getFirst().toArray(new HistoryEntry[0]);
        
        rewardLabels = formatRewards(rewards);
        redemptionLabels = formatRedemptions(redemptions);
        
        showList(rewardLabels);
        showLatestRedemption(redemptionLabels);
	}
}
