/*
 * Dialog button handler with an empty onClick, so any closing of the dialog is left to the dialog
 * itself.
 */
package com.dalberix.ciloyalty;

import android.content.DialogInterface;

class NoOpDialogListener implements DialogInterface.OnClickListener {
    final AdvertisingActivity advertisingActivity;

    NoOpDialogListener(final AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        // no op
    }
}
