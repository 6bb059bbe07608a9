/*
 * Dialog button listener whose only step is a debug log call, which DebugLog drops, so the click
 * has no effect here.
 */
package com.dalberix.ciloyalty;

import android.content.DialogInterface;

/**
 * Listener for intentionally no-op button.
 */
public class NoOpDialogClickListener implements DialogInterface.OnClickListener {

	@Override
	public void onClick(DialogInterface dialog, int which) {
		DebugLog.logDebug("NoOpButtonOnClickListener", "Button intentionally with no associated action is clicked") ;
	}

}
