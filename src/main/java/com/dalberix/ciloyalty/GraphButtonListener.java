/*
 * Reads the graph and period choices from a StatisticsMainActivity, shows a toast if either is
 * missing, and otherwise opens StatisticsGraphActivity with both choices as extras.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.dalberix.ciloyalty.nfc.StatisticsGraphActivity;
import com.dalberix.ciloyalty.nfc.StatisticsMainActivity;

public class GraphButtonListener implements View.OnClickListener {

    private StatisticsMainActivity activity;

    public GraphButtonListener(StatisticsMainActivity activity) {

        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // The button stays disabled while the click is handled and is re-enabled on every path,
        // including the toast cases.
        v.setEnabled(false);
        GraphType graphType = null;
        // Activity is checked before redemption, so if both report selected, ACTIVITY wins; in the
        // same way DAILY wins over MONTHLY.
        if (activity.isActivityGraphSelected()) {
            graphType = GraphType.ACTIVITY;
        } else if (activity.isRedemptionGraphSelected()) {
            graphType = GraphType.REDEMPTION;
        }
        PeriodType periodType = null;
        if (activity.isDailyPeriodSelected()) {
            periodType = PeriodType.DAILY;
        } else if (activity.isMonthlyPeriodSelected()) {
            periodType = PeriodType.MONTHLY;
        }
        // A missing graph choice is reported before a missing period, so at most one toast shows
        // per click.
        if (graphType == null) {
            activity.showToast("Please choose deals or redemptions.");
        } else if (periodType == null) {
            activity.showToast("Please choose daily or monthly.");
        } else {
            Intent startGraphView = new Intent(activity,
                    StatisticsGraphActivity.class);
            Bundle extras = new Bundle();
            // Both enums are stored as Serializable extras under the keys GRAPH_TYPE and
            // PERIOD_TYPE.
            extras.putSerializable("GRAPH_TYPE", graphType);
            extras.putSerializable("PERIOD_TYPE", periodType);
            startGraphView.putExtras(extras);
            activity.startActivity(startGraphView);
        }
        v.setEnabled(true);
    }
}
