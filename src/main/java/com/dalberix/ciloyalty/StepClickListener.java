package com.dalberix.ciloyalty;

import android.view.View;

/**
 * Button listener that starts the controller's action.
 */
public class StepClickListener implements View.OnClickListener {

    private NfcActionController controller;

    public StepClickListener(NfcActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // prevent duplicate clicking
        view.setEnabled(false);

        // If startAction throws, the view stays disabled; otherwise it is enabled again as soon as
        // the call returns.
        this.controller.startAction();

        view.setEnabled(true);
    }

}
