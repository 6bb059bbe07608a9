package com.dalberix.ciloyalty;

import android.app.Dialog;
import android.os.Bundle;

/**
 * Passes its title and message to the base dialog through getTitle and getMessage.
 */
public class MessageDialogFragment 
	extends ConfirmationDialogFragment
{
	private String title;
	
	private String message;
	
	
	/**
	 * Title and message both stay null here.
	 */
	public MessageDialogFragment()
	{
		title = null;
	}
	
	
	public MessageDialogFragment(String title1, String msg)
	{
		title = title1;
		message = msg;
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
		return super.onCreateDialog(savedInstanceState);
	}
	
}
