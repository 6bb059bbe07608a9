/*
 * Appends the clicked keypad button's label to a display TextView; with "12" shown, pressing "3"
 * gives "123".
 */
package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.TextView;

public class KeypadButtonListener implements View.OnClickListener {

    private TextView display;

    public KeypadButtonListener(TextView display) {

        this.display = display;
    }

    @Override
    public void onClick(View v) {

        // The clicked view must be a TextView, or this cast throws.
        TextView textView = (TextView) v;
        v.setEnabled(false);
        String newText = display.getText().toString()
                + textView.getText().toString();
        display.setText(newText);
        v.setEnabled(true);
    }
}
