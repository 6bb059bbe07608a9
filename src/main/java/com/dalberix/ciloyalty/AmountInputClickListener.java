package com.dalberix.ciloyalty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

public class AmountInputClickListener implements View.OnClickListener {

    private DisplayManager preferences;

    private ActivityRecord host;

    private ReaderManager session;

    public AmountInputClickListener(ActivityRecord host, DisplayManager p,
        ReaderManager session) {
        this.host = host;
        preferences = p;
        this.session = session;
    }

    /**
     * Does nothing unless a non-blank UID is stored and the activity index is above 0.
     */
    public void startAmountInput(View view, boolean autoMode){
        String uid = preferences.getValue(DataKey.UID);
        if(uid != null && uid.trim().length() > 0
                                && host.getMinimumAmount() > 0){
            // Disabled around the launch so repeated taps are ignored; startActivityForResult
            // returns at once.
            view.setEnabled(false);
            Bundle b = new Bundle();
            b.putLong("ACTIVITY_INDEX_NUMBER", host.getMinimumAmount());
            b.putBoolean("AUTO", autoMode);
            Intent i = new Intent(host, AmountInputActivity.class);
            i.putExtras(b);
            // request code for the amount input result
            host.startActivityForResult(i, 117);
            view.setEnabled(true);
        }
    }

    @Override
    public void onClick(View view) {
        // A manual tap always passes autoMode as false.
        startAmountInput(view, false);
    }

}
