/*
 * Shows an alert, titled by the caller, telling the user the demo's usage limit has been reached,
 * with an OK button that does nothing beyond closing it.
 */
package com.dalberix.ciloyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class DemoLimitDialog extends DialogFragment {

    private boolean hasLimitMessage = false;
    private BaseReaderActivity owner;
    private String title;

    public DemoLimitDialog(BaseReaderActivity thisActivity, String dialogTitle) {

        owner = thisActivity;
        title = dialogTitle;
        hasLimitMessage = true;
    }

    public DemoLimitDialog() {
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog result = null;
        // Only the two-argument constructor sets hasLimitMessage. A fragment made with the
        // no-argument constructor builds a bare dialog and dismisses it at once.
        if (hasLimitMessage) {
            builder.setTitle(title);
            builder.setMessage("Usage limit of this demo edition has been reached.  Please install the non-demo edition.  Thank you.");
            builder.setPositiveButton("OK", new NoOpDialogClickListener());
            result = builder.create();
        } else {
            result = builder.create();
            result.dismiss();
        }
        return result;
    }
}
