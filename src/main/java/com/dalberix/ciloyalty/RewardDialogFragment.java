package com.dalberix.ciloyalty;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.DialogFragment;
import android.os.Bundle;

/**
 * Confirms the chosen reward: OK finishes the reward list with it, and Cancel only closes the
 * dialog.
 */
public class RewardDialogFragment
	extends DialogFragment
{
	private RewardListActivity activity;
	
	
	private String title;
	
	
	private String message;
	
	
	private boolean hasContent;
	
	
	/**
	 * The framework uses this constructor when it recreates the fragment; with no activity, title
	 * or message kept, an empty dialog is built and dismissed.
	 */
	public RewardDialogFragment()
	{
		hasContent = false;
	}
	
	
	public RewardDialogFragment(RewardListActivity activity, String title, String message)
	{
		this.activity = activity;
		this.title = title;
		this.message = message;
		hasContent = true;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		Dialog dialog;
		if (hasContent)
		{
			builder.setTitle(title);
			builder.setMessage(message);
			builder.setPositiveButton("OK", new RewardOkListener(activity));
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
