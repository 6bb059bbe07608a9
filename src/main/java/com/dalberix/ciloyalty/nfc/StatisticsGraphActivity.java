/*
 * Draws a line chart of periodic statistics chosen by the GRAPH_TYPE and PERIOD_TYPE extras.
 * onCreate only reads the extras and finds the chart view. onStart, which runs each time the
 * activity becomes visible, queries either activity or redemption summaries from the
 * Loyalty/default store and hands them to drawStatistics. drawStatistics turns each summary into
 * one label plus one value in each of three series: cards, visits and amount. If either extra is
 * missing, nothing is queried and no data is set on the chart.
 */
package com.dalberix.ciloyalty.nfc;

import android.app.Activity;
import android.os.Bundle;

import com.dalberix.ciloyalty.DebugLog;
import com.dalberix.ciloyalty.GraphType;
import com.dalberix.ciloyalty.PeriodSummary;
import com.dalberix.ciloyalty.PeriodType;
import com.dalberix.ciloyalty.PersistenceManager;
import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.charts.LineChart;

import java.util.ArrayList;
import java.util.Collection;

public class StatisticsGraphActivity extends Activity {

	private LineChart lineChart;
	private GraphType graphType;
	private PeriodType periodType;

	protected void drawStatistics(LineChart chart, Collection<PeriodSummary> summaries) {
		ArrayList<String> labels = new ArrayList<String>();
		ArrayList<com.github.mikephil.charting.a.d> cardValues = new ArrayList<com.github.mikephil.charting.a.d>();
		ArrayList<com.github.mikephil.charting.a.d> visitValues = new ArrayList<com.github.mikephil.charting.a.d>();
		ArrayList<com.github.mikephil.charting.a.d> amountValues = new ArrayList<com.github.mikephil.charting.a.d>();

		// counter is the summary's position in iteration order; with three summaries, the values
		// get 0, 1 and 2, the same as the index of each summary's label in labels.
		int counter = 0;
		for (PeriodSummary summary : summaries) {
			labels.add(String.valueOf(summary.getPeriod()));

			{
				com.github.mikephil.charting.a.d value = new com.github.mikephil.charting.a.d(summary.getCards(), counter);
				cardValues.add(value);
			}
			{
				com.github.mikephil.charting.a.d value = new com.github.mikephil.charting.a.d(summary.getVisits(), counter);
				visitValues.add(value);
			}
			{
				com.github.mikephil.charting.a.d value = new com.github.mikephil.charting.a.d(summary.getAmount(), counter);
				amountValues.add(value);
			}
			counter++;
		}

		com.github.mikephil.charting.a.b cardBarDataSet = new com.github.mikephil.charting.a.b(cardValues, "Cards");
		com.github.mikephil.charting.a.b visitBarDataSet = new com.github.mikephil.charting.a.b(visitValues, "Visits");
		com.github.mikephil.charting.a.b amountBarDataSet = new com.github.mikephil.charting.a.b(amountValues, "Amount");
		// The sets enter this list as Cards, Amount, Visits, not in the order they were built, and
		// the color array below also has three entries.
		ArrayList<com.github.mikephil.charting.a.b> dataSets = new ArrayList<com.github.mikephil.charting.a.b>();
		dataSets.add(cardBarDataSet);
		dataSets.add(amountBarDataSet);
		dataSets.add(visitBarDataSet);
		a_2 data = new a_2(labels, dataSets);

		com.github.mikephil.charting.e.a colorTemplate = new com.github.mikephil.charting.e.a();
		colorTemplate.b(new int[] { R.color.pastel_3, R.color.magenta, R.color.green}, this);

		chart.setColorTemplate(colorTemplate);

		// Remove the description
		chart.setDescription("");

		chart.setData(data);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.statistics_graph);

		lineChart = (LineChart) findViewById(R.id.graph);

		Bundle extras = getIntent().getExtras();

		// Without extras, both types stay null and onStart draws nothing.
		if (extras != null) {
			this.graphType = (GraphType) extras.getSerializable("GRAPH_TYPE");
			this.periodType = (PeriodType) extras.getSerializable("PERIOD_TYPE");
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onStart() {
		super.onStart();

		String activityName = null;
		Collection<PeriodSummary> summaries = null;
		// Both extras are needed; a GraphType outside the two cases also leaves summaries null.
		if (this.graphType != null && this.periodType != null) {
			switch (this.graphType) {
			case ACTIVITY:
				activityName = "Deal Statistics";
				// This runs on every onStart, so returning to the screen reads the data again and
				// sets it on the chart again.
				summaries = PersistenceManager.getPeriodicActivityStatistics("Loyalty", "default", this.periodType);
				DebugLog.logDebug("StatisticsGraphActivity", "Activity statistics : " + summaries);
				break;
			case REDEMPTION:
				activityName = "Redemption Statistics";
				summaries = PersistenceManager.getPeriodicRedemptionStatistics("Loyalty", "default", this.periodType);
				DebugLog.logDebug("StatisticsGraphActivity", "Redemption statistics : " + summaries);
				break;
			}
		}

		// The title and chart change only when a collection came back; a null result leaves both
		// untouched.
		if (summaries != null) {

			// Use the statistics name as the activity title
			setTitle(activityName);

			drawStatistics(lineChart, summaries);
		}
	}
}
