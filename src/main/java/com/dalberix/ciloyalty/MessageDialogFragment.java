/*
 * Dialog fragment that supplies a title and message to its superclass by overriding getTitle and
 * getMessage, and leaves building the dialog to the superclass's onCreateDialog.
 */
package com.dalberix.ciloyalty;

import android.app.Dialog;
import android.os.Bundle;

public class MessageDialogFragment 
	extends ConfirmationDialogFragment
{
	private String title;
	
	private String message;
	
	
	/**
	 * Title and message stay null here until onCreateDialog reads them from the arguments of a
	 * recreated fragment.
	 */
	public MessageDialogFragment()
	{
		title = null;
	}
	
	
	public MessageDialogFragment(String title, String message)
	{
		this.title = title;
		this.message = message;
		setArguments(textArguments(title, message));
	}
	
	
	@Override
	protected String getTitle()
	{
		return title;
	}
	
	
	@Override
	protected String getMessage()
	{
		return message;
	}
	
	
	@Override
	public Dialog onCreateDialog(Bundle savedInstanceState)
	{
		// When arguments exist they overwrite both fields before delegating; without arguments the
		// values set by the constructor are kept.
		if (getArguments() != null) {
			title = getArguments().getString("title");
			message = getArguments().getString("message");
		}
		return super.onCreateDialog(savedInstanceState);
	}
	
}
