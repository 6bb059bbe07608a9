/*
 * Dialog button handler that runs an optional Action set through setCallback. With no callback set
 * it does nothing, and it ignores which button was pressed.
 */
package com.dalberix.ciloyalty;

import android.content.DialogInterface;

public class DialogButtonListener implements DialogInterface.OnClickListener {

    private Action callback = null;

    public void setCallback(Action callback) {

        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {

        if (callback != null) {
            callback.run();
        }
    }
}
