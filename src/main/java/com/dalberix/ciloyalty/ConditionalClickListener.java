package com.dalberix.ciloyalty;

import android.view.View;

/**
 * Button listener that confirms the controller's action when the controller is ready.
 */
public class ConditionalClickListener implements View.OnClickListener {

    private NfcActionController controller;

    public ConditionalClickListener(NfcActionController controller) {
        this.controller = controller;
    }

    @Override
    public void onClick(View view) {
        // prevent duplicate clicking
        view.setEnabled(false);

        // When the controller is not ready the click is dropped without feedback; the view is
        // re-enabled either way.
        if (controller.isReady()) {
            controller.onConfirm();
        }

        view.setEnabled(true);
    }
}
