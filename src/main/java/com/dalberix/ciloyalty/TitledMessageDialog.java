package com.dalberix.ciloyalty;

import android.app.Dialog;
import android.os.Bundle;

/**
 * The title and message given here reach ConfirmationDialogFragment through getTitle and
 * getMessage; the no-argument constructor leaves both null until onCreateDialog reads them from
 * the arguments of a recreated fragment.
 */
public class TitledMessageDialog extends ConfirmationDialogFragment {

    private String title = null;
    private String message;

    public TitledMessageDialog(String dialogTitle, String dialogMessage) {

        title = dialogTitle;
        message = dialogMessage;
        setArguments(textArguments(dialogTitle, dialogMessage));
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
        if (getArguments() != null) {
            title = getArguments().getString("title");
            message = getArguments().getString("message");
        }

        return super.onCreateDialog(savedInstanceState);
    }
}
