/*
 * Click handler that closes the activity passed to its constructor by calling finish, whichever
 * view was clicked.
 */
package com.dalberix.ciloyalty;

import android.app.Activity;
import android.view.View;

public class FinishClickListener
	implements View.OnClickListener
{

	private Activity activity;
	
	
	public FinishClickListener(Activity activity)
	{
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View button)
	{
		activity.finish();
	}
}
