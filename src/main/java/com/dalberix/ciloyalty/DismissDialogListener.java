/*
 * Dialog button handler whose onClick only dismisses the clicked dialog, whatever button index it
 * receives.
 */
package com.dalberix.ciloyalty;

import android.content.DialogInterface;

class DismissDialogListener implements DialogInterface.OnClickListener {
    final AdvertisingActivity advertisingActivity;

    DismissDialogListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.dismiss();
    }

}
