/*
 * Lists recent payments from storage and returns the amount of the tapped one to the caller as an
 * integer "AMOUNT" extra with RESULT_OK. loadOrders fills two arrays whose indexes match the list
 * rows, so a click position maps directly to its PaymentRecord.
 */
package com.dalberix.ciloyalty;

import android.app.ListActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.dalberix.ciloyalty.nfc.R;

import java.util.ArrayList;
import java.util.Collection;

public class PaymentListActivity extends ListActivity  {
	
	/**
	 * Has the same length and order as orders; row i shows orderLabels[i].
	 */
	private String[] orderLabels;
	private PaymentRecord[] orders;
	
	public String getAppName() {
		return "Loyalty";
	}	
		
	public String getProfileName() {
		return "default";
	}	
	
	public void returnAmount(float amount) {
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		// The amount is rounded to the nearest whole number, so 12.5 becomes 13 and 12.4 becomes
		// 12.
		bundle.putInt("AMOUNT", Math.round(amount));
		intent.putExtras(bundle);
		setResult(RESULT_OK, intent);
		finish();		
	}
	
	protected void loadOrders() {
		Collection<PaymentRecord> records = 
			PersistenceManager.getRecentPayments(getAppName(), getProfileName());
		orders = records.toArray(new PaymentRecord[0]);
		Collection<String> orderList = new ArrayList<String>();
		String descStr = null;
		String timeStr = null;
		String amtStr = null;
		
		for (PaymentRecord record : orders) {
			timeStr = TimeAgoFormatter.formatElapsed(record.getSecondsAgo());
			amtStr = ", amt " + record.getAmount();
			descStr = "     " + record.getDescription();
			// Each row is the elapsed-time text, then ", amt " and the amount, then a newline and
			// the description indented by five spaces, e.g. "<elapsed>, amt 12.5\n     Latte".
			orderList.add(timeStr + amtStr + "\n" + descStr);
		}
		orderLabels = orderList.toArray(new String[0]);
		
		ListAdapter adapter = 
			new ArrayAdapter<String>(
				this, 
				R.layout.payment_list_element_gui, R.id.payment_list_element,
				orderLabels);
		setListAdapter(adapter);		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.payment_list_gui);		
		// Payments are loaded only here, so payments added while this activity exists do not
		// appear until it is created again.
		this.loadOrders();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		// "position" gives you the index
		returnAmount(orders[position].getAmount());
	}	

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onStart() {
		super.onStart();
	}
	
	@Override
	public void onStop() {
		super.onStop();
	}
	
	@Override
	public void onResume() {		
		super.onResume();
	}
	
	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Always call the superclass so it can restore the view hierarchy
		super.onRestoreInstanceState(savedInstanceState);
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Always call the superclass so it can save the view hierarchy state
		super.onSaveInstanceState(outState);
	}
}
