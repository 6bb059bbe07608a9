package com.dalberix.ciloyalty;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The title and message given here reach ConfirmationDialogFragment through getTitle and
 * getMessage; the no-argument constructor leaves both null.
 */
public class TitledMessageDialog extends ConfirmationDialogFragment {

    private String title = null;
    private String message;

    public TitledMessageDialog(String dialogTitle, String dialogMessage) {

        title = dialogTitle;
        message = dialogMessage;
    }

    public TitledMessageDialog() {
    }

    @Override
    protected String getTitle() {

        return title;
    }

    @Override
    protected String getMessage() {

        return message;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {

        Dialog result = super.onCreateDialog(savedInstanceState);
        return result;
    }
}
