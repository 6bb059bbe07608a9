/*
 * Shows statistics for one UID: four text fields bound through a DisplayManager, plus a pie chart
 * and a line chart built from PersistenceManager data. onCreateView keeps the inflated view in
 * fragmentView, so refreshView, refresh and onResume can later run updateDisplay, which registers
 * the text views and then calls updateGraph. updateGraph reads the UID's period summaries, median
 * and maximum, and the stored all-UIDs median, starting MedianWorker when that median is older
 * than 12 hours. It then passes the numbers to drawAmountGraph and drawActivityGraph. Until
 * setDisplayManager has been called, updateDisplay draws nothing.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dalberix.ciloyalty.nfc.MedianWorker;
import com.dalberix.ciloyalty.nfc.R;
import com.github.mikephil.charting.a.a_2;
import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.charts.PieChart;

import java.util.ArrayList;
import java.util.Collection;

public class StatisticsFragment extends BaseRefreshFragment  {
	
	/**
	 * Supplies the UID and owns the registered text views; TabAdapter sets it through
	 * setDisplayManager.
	 */
	private DisplayManager displayManager;
	/**
	 * Null until onCreateView runs; while it is null, refreshView does nothing and onResume only
	 * logs inside updateDisplay.
	 */
	private View fragmentView = null;
	
	
	/**
	 * Registers the four text views and redraws the charts, but does not fill in the text values;
	 * refresh() does that afterwards through refreshDisplay. Registration runs again on every
	 * call.
	 */
	private void updateDisplay(View view) {
		if (displayManager == null) {
			DebugLog.logDebug("StatisticsFragment", "updateDisplayManager() finds display manager is null !!!");
		}
		if (view == null) {
			DebugLog.logDebug("StatisticsFragment", "updateDisplayManager() finds fragment view is null !!!");
		}

		// Either null stops the method here, before any findViewById, addTextView or chart call
		// could fail on it.
		if (view == null) {
			DebugLog.logDebug("StatisticsFragment", "updateDisplayManager() is invoked with a null fragment view, so will not set views");
			return;
		}
		if (displayManager == null) {
			DebugLog.logDebug("StatisticsFragment", "updateDisplayManager() is invoked with a null display manager, so will not set views");
			return;
		}
		
		// Register the text views with the display manager
		displayManager.addTextView(DataKey.ACCUMULATED_AMOUNT, (TextView) view.findViewById(R.id.accumulatedAmount));
		displayManager.addTextView(DataKey.ACCUMULATED_ACTIVITIES, (TextView) view.findViewById(R.id.accumulatedActivities));
		displayManager.addTextView(DataKey.PAST_AMOUNT, (TextView) view.findViewById(R.id.pastAmount));
		displayManager.addTextView(DataKey.PAST_ACTIVITIES, (TextView) view.findViewById(R.id.pastActivities));
		
		DebugLog.logDebug("StatisticsFragment", "updateDisplayManager() has updated the display manager");

		// updateGraph reads the UID through displayManager, so it runs only after the null checks
		// above have passed.
		updateGraph(view);
		DebugLog.logDebug("StatisticsFragment", "updateDisplayManager() has updated the graph");
	}
	
	
	/**
	 * Entry point for callers that hold no view, such as TabAdapter; nothing happens before
	 * onCreateView has stored fragmentView.
	 */
	public void refreshView() {
		if (fragmentView != null) {
			updateDisplay(fragmentView);
		}
	}
	
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The last two arguments ensure LayoutParams are inflated
	    // properly.
		View view = inflater.inflate(R.layout.statistics_fragment, container, false);
		
		// Kept so that refreshView and onResume() can redraw outside onCreateView.
		fragmentView = view;
		
		DebugLog.logDebug("StatisticsFragment", "Statistics fragment has inflated its fragment view");
		
		// Only the line chart is configured here, once per inflation; the pie chart's settings are
		// reapplied on every drawAmountGraph call.
		LineChart activityGraph = (LineChart) view.findViewById(R.id.activityGraph);
		// Prevent interactions with the graph
		activityGraph.setTouchEnabled(false);
		// Hides values, both grids, the border and both label sets, leaving only the plotted
		// lines.
		activityGraph.setDrawYValues(false);
		activityGraph.setDrawGridBackground(false);
		activityGraph.setBackgroundColor(Color.TRANSPARENT);
		activityGraph.setDrawHorizontalGrid(false);
		activityGraph.setDrawVerticalGrid(false);
		activityGraph.setDrawBorder(false);
		activityGraph.setDrawXLabels(false);
		activityGraph.setDrawYLabels(false);
		
		return view;
	}


	/**
	 * Unlike updateDisplay, this does not check displayManager, so setDisplayManager must run
	 * first. refreshView registers the views before the display is refreshed.
	 */
	@Override
	public void refresh() {
		DebugLog.logDebug("StatisticsFragment", "Statistics fragment takes over display manager");
		refreshView();
		displayManager.refreshDisplay(true);
	}


	/**
	 * Draws the amount and activity graphs for the UID in the display manager, or hides them
	 * when there is no UID.
	 */
	protected void updateGraph(View view) {
		DebugLog.logDebug("StatisticsFragment", "Updating graph ...");
		
		// Both charts depend on this UID; a null value is handled the same way as an empty one
		// below.
		String uid = displayManager.getValue(DataKey.UID);
		
		PieChart amountGraph = (PieChart) view.findViewById(R.id.amountGraph);
		LineChart activityGraph = (LineChart) view.findViewById(R.id.activityGraph);
		
		// An empty or whitespace-only UID hides both charts and shows the icon background. A full
		// update shows both charts again and sets the background back to transparent.
		if (uid == null || uid.trim().length() == 0) {
			DebugLog.logDebug("StatisticsFragment", "No UID in display manager, so graph update aborted");
			amountGraph.setVisibility(View.INVISIBLE);
			activityGraph.setVisibility(View.INVISIBLE);
			
			view.findViewById(R.id.innerLowerGraphFieldGroup).setBackgroundResource(R.drawable.customized_view_icon);
			return;
		}

		// Every query in this method uses the fixed "Loyalty" and "default" arguments together
		// with the UID.
		Collection<PeriodSummary> periodStatisticsList = PersistenceManager.getUidPeriodSummaries("Loyalty", "default", uid);
		DebugLog.logDebug("StatisticsFragment", "UID activity statistics retrieval.  periodStatisticsList.size() is " + periodStatisticsList.size());

		int uidMedian = PersistenceManager.getUidMedianAmount("Loyalty", "default", uid);
		int maxUidAmount = PersistenceManager.getMaxUidAmount("Loyalty", "default", uid);
		// Negative results are clamped to 0. For example, a median of -1 is drawn as 0 in the pie
		// slice, the median line and the center text.
		if (uidMedian < 0) {
			uidMedian = 0;
		}
		if (maxUidAmount < 0) {
			maxUidAmount = 0;
		}
		

		// The property is stored as a string. A null value or text that cannot be parsed, such as
		// "12.5", leaves allUidsMedianAmount at 0, which draws the all-median line flat at 0.
		String allUidsMedianAmountString = PersistenceManager.getProperty("Loyalty", "default", DataKey.MEDIAN_AMOUNT);
		// The all median amount may be missing from the database
		int allUidsMedianAmount = 0;
		if (allUidsMedianAmountString == null) {
			DebugLog.logDebug("StatisticsFragment", "No all median amount in the database, assuming 0");
		} else {
			try {
				allUidsMedianAmount = Integer.parseInt(allUidsMedianAmountString);
			} catch (Exception e) {
				DebugLog.logError("StatisticsFragment", "Cannot parse the all median amount string, assuming 0", e);
			}
		}
		
		// If the all median amount is too old, ask the median worker to refresh it
		long medianAmountAge =
			PersistenceManager.getPropertyAgeSeconds("Loyalty", "default", DataKey.MEDIAN_AMOUNT);
		
		DebugLog.logDebug("StatisticsFragment", "All median amount was updated " + medianAmountAge + " seconds ago");
			
		
		// 12 hours, asking to update values after
		if (medianAmountAge > 43200) {
			DebugLog.logDebug("StatisticsFragment", "All median amount is too old, so asking the median worker to update it ...");
			
			Intent medianIntent = new Intent(getActivity(), MedianWorker.class);
			getActivity().startService(medianIntent);
		}
		
		drawAmountGraph(amountGraph, uidMedian, maxUidAmount);
		DebugLog.logDebug("StatisticsFragment", "Amount graph updated");
		
		drawActivityGraph(activityGraph, periodStatisticsList, uidMedian, allUidsMedianAmount);
		DebugLog.logDebug("StatisticsFragment", "Activity graph updated");
		
		// Undoes the no-UID branch above, so a UID that reappears after an empty one shows both
		// charts again.
		amountGraph.setVisibility(View.VISIBLE);
		activityGraph.setVisibility(View.VISIBLE);
		view.findViewById(R.id.innerLowerGraphFieldGroup).setBackgroundColor(Color.TRANSPARENT);
	}
	

	/**
	 * TabAdapter calls this for every fragment it creates or gets back from the pager.
	 */
	public void setDisplayManager(DisplayManager displayManager) {
		this.displayManager = displayManager;
	}
	
	
	// Plots the amount per period, with flat lines for the UID median and the all median
	protected void drawActivityGraph(LineChart activityGraph, Collection<PeriodSummary> periodStatisticsList, int uidMedian, int allUidsMedian) {
		
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<com.github.mikephil.charting.a.d> amountDataEntries = new ArrayList<com.github.mikephil.charting.a.d>();
		ArrayList<com.github.mikephil.charting.a.d> uidMedianEntries = new ArrayList<com.github.mikephil.charting.a.d>();
		ArrayList<com.github.mikephil.charting.a.d> allUidsMedianEntries = new ArrayList<com.github.mikephil.charting.a.d>();
		com.github.mikephil.charting.a.d barEntry;
		// After the loop this equals the number of periods, and it decides how many median points
		// are added.
		int periodIndex = 0;
		// One point per period, in iteration order, at x = 0..n-1. The period is the label and the
		// amount is the y value.
		for (PeriodSummary amountData : periodStatisticsList) {
			// The period values, as text, are the chart's only x labels; the x position is simply
			// the iteration index.
			xVals.add(String.valueOf(amountData.getPeriod()));
			barEntry = new com.github.mikephil.charting.a.d(amountData.getAmount(), periodIndex);
			amountDataEntries.add(barEntry);
			periodIndex++;
		}
		
		// A flat line needs its two end points. An empty list adds no median points, a single
		// period adds one point at x = 0, and more periods add points at x = 0 and x = n-1. With 5
		// periods, the UID median runs from (0, uidMedian) to (4, uidMedian).
		if (periodIndex >= 1) {
			uidMedianEntries.add(new com.github.mikephil.charting.a.d(uidMedian, 0));
			allUidsMedianEntries.add(new com.github.mikephil.charting.a.d(allUidsMedian, 0));
			if (periodIndex >= 2) {
				uidMedianEntries.add(new com.github.mikephil.charting.a.d(uidMedian, periodIndex - 1));
				allUidsMedianEntries.add(new com.github.mikephil.charting.a.d(allUidsMedian, periodIndex - 1));
			}
		}
		
		// The sets go into dataSets in this order: amount, then UID median, then all median. The
		// colour array below lists three ids, the same count as the sets.
		com.github.mikephil.charting.a.b amountBarDataSet = new com.github.mikephil.charting.a.b(amountDataEntries, "Amount");
		com.github.mikephil.charting.a.b uidMedianBarDataSet = new com.github.mikephil.charting.a.b(uidMedianEntries, "UID median");
		com.github.mikephil.charting.a.b allUidsMedianBarDataSet = new com.github.mikephil.charting.a.b(allUidsMedianEntries, "All median");
		ArrayList<com.github.mikephil.charting.a.b> dataSets = new ArrayList<com.github.mikephil.charting.a.b>();
		dataSets.add(amountBarDataSet);
		dataSets.add(uidMedianBarDataSet);
		dataSets.add(allUidsMedianBarDataSet);
		a_2 barData = new a_2(xVals, dataSets);


		com.github.mikephil.charting.e.a colorTemplate = new com.github.mikephil.charting.e.a();
		
		colorTemplate.b(new int[] { R.color.magenta, R.color.red, R.color.pastel_3 }, getActivity());
		activityGraph.setColorTemplate(colorTemplate);
		
		// With an empty description and no legend, only the lines show.
		activityGraph.setDescription("");
		activityGraph.setDrawLegend(false);
		
		activityGraph.setData(barData);
		// Android's invalidate() schedules a redraw so the new data appears.
		activityGraph.invalidate();
	}

	
	/**
	 * Draws two slices, so the whole circle stands for maxUidAmount: slice 0 is the UID median and
	 * slice 1 is the gap up to the maximum. With a median of 30 and a maximum of 100, the slices
	 * are 30 and 70 and the center text reads 100, a blank line, then 30. The chart settings are
	 * reapplied on every call.
	 */
	protected void drawAmountGraph(PieChart amountGraph, int uidMedian, int maxUidAmount) {
		
		amountGraph.setDrawYValues(false);
		amountGraph.setDrawCenterText(true);
		amountGraph.setDescription("");
		amountGraph.setDrawHoleEnabled(true);
		amountGraph.setDrawXValues(false);
		amountGraph.setTouchEnabled(false);
		amountGraph.a(null);
	
		
		ArrayList<String> xVals = new ArrayList<String>();
		ArrayList<com.github.mikephil.charting.a.d> pieEntries = new ArrayList<com.github.mikephil.charting.a.d>();
		xVals.add("Median");
		xVals.add("Diff");
		
		pieEntries.add(new com.github.mikephil.charting.a.d(uidMedian, 0));
		pieEntries.add(new com.github.mikephil.charting.a.d(maxUidAmount - uidMedian, 1));
		
		com.github.mikephil.charting.a.b amountBarDataSet = new com.github.mikephil.charting.a.b(pieEntries, "Amount");

		ArrayList<com.github.mikephil.charting.a.b> dataSets = new ArrayList<com.github.mikephil.charting.a.b>();
		dataSets.add(amountBarDataSet);
		
		a_2 amountData = new a_2(xVals, dataSets);
		
		// Two colour ids, the same count as the slices.
		int[] colorArray = {
				R.color.red,
				R.color.black
		};
		com.github.mikephil.charting.e.a colorTemplate = new com.github.mikephil.charting.e.a();
		colorTemplate.a(colorArray, getActivity());
		amountGraph.setColorTemplate(colorTemplate);
		amountGraph.setDrawLegend(false);
		amountGraph.setData(amountData);

		// Maximum amount above the UID median
		amountGraph.setCenterText(maxUidAmount + "\n\n" + uidMedian);  
		amountGraph.invalidate();
	}

	
	/**
	 * Redraws on every resume, so values stored while the fragment was paused appear again.
	 */
	@Override
	public void onResume() {
		DebugLog.logDebug("StatisticsFragment", "Statistics fragment doing onResume() ...");
		super.onResume();
		updateDisplay(fragmentView);
	}

}
