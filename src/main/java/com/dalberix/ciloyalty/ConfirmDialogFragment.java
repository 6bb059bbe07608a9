/*
 * Builds an OK/Cancel alert dialog from the title and message given to the three-argument
 * constructor, with a NoOpDialogClickListener on both buttons. When the no-argument constructor is
 * used, hasContent stays false and onCreateDialog returns an empty dialog that has already had
 * dismiss called on it.
 */
package com.dalberix.ciloyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class ConfirmDialogFragment
	extends DialogFragment
{
	private BaseReaderActivity source;
	
	
	private String title;
	
	
	private String message;
	
	
	/**
	 * True only after the three-argument constructor; it picks which branch onCreateDialog takes.
	 */
	private boolean hasContent;
	
	
	public ConfirmDialogFragment()
	{
		hasContent = false;
	}
	
	
	public ConfirmDialogFragment(BaseReaderActivity source, String title, String message)
	{
		this.source = source;
		this.title = title;
		this.message = message;
		hasContent = true;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// Create the dialog
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog;
		if (hasContent)
		{
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("OK", new NoOpDialogClickListener());
			builder.setNegativeButton("Cancel", new NoOpDialogClickListener());
			dialog = builder.create();
		}
		else
		{
			dialog = builder.create();
			dialog.dismiss();
		}
		return dialog;
	}
	
}
