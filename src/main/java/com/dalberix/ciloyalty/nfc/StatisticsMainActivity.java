package com.dalberix.ciloyalty.nfc;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalberix.ciloyalty.GraphButtonListener;
import com.dalberix.ciloyalty.PersistenceManager;

/**
 * Merchant App : Shows statistics and graph of the interaction between this merchant and users.
 *
 */
public class StatisticsMainActivity extends Activity {

	private TextView uidCountView;
	private TextView activitiesView;
	private TextView amountView;
	private RadioButton activityGraphRadio;
	private RadioButton redemptionGraphRadio;
	private RadioButton dailyPeriodRadio;
	private RadioButton monthlyPeriodRadio;
	private Button graphViewButton;

	/**
	 * Retrieves the statistics from the database and show them in the
	 * corresponding text views.
	 */
	protected void refreshStatistics() {
		int uidCount = PersistenceManager.countUniqueCards("Loyalty",
				"default");
		if (uidCount != -1) {
			uidCountView.setText(String.valueOf(uidCount));
		}

		int activityCount = PersistenceManager.getVisitBalance("Loyalty",
				"default");
		if (activityCount != -1) {
			activitiesView.setText(String.valueOf(activityCount));
		}

		int amount = PersistenceManager.getAmountBalance("Loyalty",
				"default");
		if (amount != -1) {
			amountView.setText(String.valueOf(amount));
		}
	}

	/**
	 * Show message dialogs using Android system Toast
	 * 
	 * @param message
	 *            Message to show
	 */
	public void showToast(String message) {
		Toast.makeText(this, message, Toast.LENGTH_LONG).show();
	}

	/**
	 * Is the activity graph option selected from the radio buttons ?
	 * 
	 * @return true if selected, false otherwise
	 */
	public boolean isActivityGraphSelected() {
		return activityGraphRadio.isChecked();
	}

	/**
	 * Is the redemption graph option selected from the radio buttons ?
	 * 
	 * @return true if selected, false otherwise
	 */
	public boolean isRedemptionGraphSelected() {
		return redemptionGraphRadio.isChecked();
	}

	/**
	 * Is the daily period selected from the radio buttons ?
	 * 
	 * @return true if selected, false otherwise
	 */
	public boolean isDailyPeriodSelected() {
		return dailyPeriodRadio.isChecked();
	}

	/**
	 * Is the monthly period selected from the radio buttons ?
	 * 
	 * @return true if selected, false otherwise
	 */
	public boolean isMonthlyPeriodSelected() {
		return monthlyPeriodRadio.isChecked();
	}

	/**
	 * Called when the activity is first created.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.statistics_main);

		uidCountView = (TextView) findViewById(R.id.uidCount);
		activitiesView = (TextView) findViewById(R.id.accumulatedActivities);
		amountView = (TextView) findViewById(R.id.accumulatedAmount);
		activityGraphRadio = (RadioButton) findViewById(R.id.activityGraphRadioButton);
		redemptionGraphRadio = (RadioButton) findViewById(R.id.redemptionGraphRadioButton);
		dailyPeriodRadio = (RadioButton) findViewById(R.id.dailyPeriodRadioButton);
		monthlyPeriodRadio = (RadioButton) findViewById(R.id.monthlyPeriodRadioButton);
		graphViewButton = (Button) findViewById(R.id.graphViewButton);

		graphViewButton.setOnClickListener(new GraphButtonListener(this));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	public void onRadioButtonClicked(View view) {
	}

	@Override
	public void onStart() {
		super.onStart();
		refreshStatistics();
	}
}
