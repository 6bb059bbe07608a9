/*
 * Reads the checked row of a single-choice coverage dialog, maps it to a one-letter coverage code
 * and passes that code to checkCoverage.
 */
package com.dalberix.ciloyalty;

import android.app.AlertDialog;
import android.content.DialogInterface;

class ChoiceDialogListener implements DialogInterface.OnClickListener {
    final AdvertisingActivity advertisingActivity;

    ChoiceDialogListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        AlertDialog alertDialog = (AlertDialog)dialog;
        // getCheckedItemPosition returns ListView.INVALID_POSITION (-1) when no row is checked,
        // which matches no case.
        int selectedPos = alertDialog.getListView().getCheckedItemPosition();
        String coverage = null;
        switch(selectedPos){
            case 0:
                coverage = "n";
                break;
            case 1:
                coverage = "c";
                break;
            case 2:
                coverage = "p";
                break;
        }
        // With no valid row, checkCoverage and dismiss are both skipped. For example, row 1 sends
        // "c".
        if(coverage != null){
            advertisingActivity.checkCoverage(coverage);
            dialog.dismiss();
        }
    }

}
