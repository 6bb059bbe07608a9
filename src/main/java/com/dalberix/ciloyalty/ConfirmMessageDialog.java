package com.dalberix.ciloyalty;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Supplies a fixed title and message to ConfirmationDialogFragment, which builds the dialog; when
 * created without arguments, both stay null until onCreateDialog reads them from the arguments of
 * a recreated fragment.
 */
public class ConfirmMessageDialog extends ConfirmationDialogFragment {

    private String title = null;
    private String message;

    public ConfirmMessageDialog(String dialogTitle, String dialogMessage) {

        title = dialogTitle;
        message = dialogMessage;
        setArguments(textArguments(dialogTitle, dialogMessage));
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
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }

        return super.onCreateDialog(savedInstanceState);
    }
}
