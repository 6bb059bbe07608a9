package com.dalberix.ciloyalty;

import android.view.View;

/**
 * Click listener that passes the click on to the launcher activity.
 */
public class ActionClickListener implements View.OnClickListener {

    private ActivityRecord launcher;

    public ActionClickListener(ActivityRecord launcher) {
        this.launcher = launcher;
    }

    @Override
    public void onClick(View view) {
        // Forwards each click to the launcher's showAmountInput; the clicked view is ignored.
        launcher.showAmountInput();
    }
}
