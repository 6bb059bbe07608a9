/*
 * Click handler that empties the TextView given at construction by setting its text to an empty
 * string.
 */
package com.dalberix.ciloyalty;

import android.view.View;
import android.widget.TextView;

public class ClearTextListener implements View.OnClickListener {
    private TextView targetText;
    public ClearTextListener(TextView targetText){
        this.targetText = targetText;
    }
    @Override
    public void onClick(View view) {
        targetText.setText("");
    }
}
