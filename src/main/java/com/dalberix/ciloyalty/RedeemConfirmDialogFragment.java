/*
 * Asks "Redeem?" under the given title. OK runs a RedeemOkListener built from the stored activity
 * and DisplayManager, and Cancel gets a NoOpDialogClickListener. When the no-argument constructor
 * is used, hasContent stays false and onCreateDialog returns an empty dialog that has already had
 * dismiss called on it.
 */
package com.dalberix.ciloyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

public class RedeemConfirmDialogFragment
	extends DialogFragment
{
	private BaseReaderActivity context;
	
	private DisplayManager store;
	
	private String title;
	
	private boolean hasContent;
	
	
	public RedeemConfirmDialogFragment()
	{
		hasContent = false;
	}
	
	
	public RedeemConfirmDialogFragment(BaseReaderActivity context, DisplayManager store, String title)
	{
		this.context = context;
		this.store = store;
		this.title = title;
		hasContent = true;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog;
		// Only the three-argument constructor provides the context and store that the OK listener
		// needs.
		if (hasContent)
		{
			builder.setTitle(title);
			builder.setMessage("Redeem?");
			builder.setPositiveButton("OK", new RedeemOkListener(context, store));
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
