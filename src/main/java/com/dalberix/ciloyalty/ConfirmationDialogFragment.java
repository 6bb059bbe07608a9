package com.dalberix.ciloyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Dialog fragment for action confirmation.
 */
public abstract class ConfirmationDialogFragment extends DialogFragment {
	private Action positiveAction ;
	private Action negativeAction ;

	protected abstract String getTitle() ;
	protected abstract String getMessage() ;

	/**
	 * Title and message as fragment arguments, which the framework hands back to a fragment that
	 * it recreates, e.g. after a rotation.
	 */
	protected static Bundle textArguments(String title, String message) {
		Bundle arguments = new Bundle();
		arguments.putString("title", title);
		arguments.putString("message", message);
		return arguments;
	}

	/**
	 * Must be called before the dialog is created. Actions are held only in fields, so a fragment
	 * recreated by the system shows no buttons.
	 */
	public void setActions(Action positiveAction, Action negativeAction) {
		this.positiveAction = positiveAction ;
		this.negativeAction = negativeAction ;
	}
	
    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Use the Builder class for convenient dialog construction
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        Dialog dialog ;
		if (getTitle() != null) {
			builder.setTitle(getTitle());
			builder.setMessage(getMessage());
			// A button appears only for a non-null action, so with neither action set the dialog
			// has no buttons.
			if (this.positiveAction != null) {
				DialogButtonListener positiveListener = new DialogButtonListener();	// actions on positive clicking
				positiveListener.setCallback(this.positiveAction);
				builder.setPositiveButton("OK", positiveListener);
			}
			if (this.negativeAction != null) {
				DialogButtonListener negativeListener = new DialogButtonListener();	// actions on negative clicking
				negativeListener.setCallback(this.negativeAction);
				builder.setNegativeButton("Cancel", negativeListener);
			}
			dialog = builder.create() ;
		} else {	// bypass popup
			// With a null title, no message or buttons are set and the empty dialog is dismissed
			// before it is returned.
			dialog = builder.create() ;
			dialog.dismiss() ;
		}
		
		return dialog;
    }
}
