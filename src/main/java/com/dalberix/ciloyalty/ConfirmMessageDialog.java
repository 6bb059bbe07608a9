package com.dalberix.ciloyalty;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Supplies a fixed title and message to ConfirmationDialogFragment, which builds the dialog; when
 * created without arguments, both stay null.
 */
public class ConfirmMessageDialog extends ConfirmationDialogFragment {

    private String title = null;
    private String message;

    public ConfirmMessageDialog(String dialogTitle, String dialogMessage) {

        title = dialogTitle;
        message = dialogMessage;
    }

    public ConfirmMessageDialog() {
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
