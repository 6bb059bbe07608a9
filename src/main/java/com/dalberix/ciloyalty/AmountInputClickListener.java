/*
 * Launches the amount input screen for a result, passing the host's activity index number and an
 * auto-mode flag. It does so only when a UID is displayed and the index is positive. A tap always
 * uses manual mode; callers of startAmountInput can pass true for auto mode.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AmountInputClickListener implements View.OnClickListener {

    private DisplayManager displayManager;

    private ActivityRecord host;

    private ReaderManager readerManager;

    public AmountInputClickListener(ActivityRecord host, DisplayManager displayManager,
        ReaderManager readerManager) {
        this.host = host;
        this.displayManager = displayManager;
        this.readerManager = readerManager;
    }

    public void startAmountInput(View view, boolean autoMode){
        String uid = displayManager.getValue(DataKey.UID);
        // A null, empty or whitespace-only UID, or an index of zero or less, makes the call do
        // nothing, and no message is shown.
        if(uid != null && uid.trim().length() > 0
                                && host.getActivityIndexNumber() > 0){
            view.setEnabled(false);
            Bundle extras = new Bundle();
            extras.putLong("ACTIVITY_INDEX_NUMBER", host.getActivityIndexNumber());
            extras.putBoolean("AUTO", autoMode);
            Intent intent = new Intent(host, AmountInputActivity.class);
            intent.putExtras(extras);
            // request code for the amount input result
            host.startActivityForResult(intent, 117);
            view.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        startAmountInput(view, false);
    }

}
