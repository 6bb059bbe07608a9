package com.dalberix.ciloyalty;

import android.content.Intent;
import android.view.View;

/**
 * A tap on the UID field opens the history of the card shown. With no UID shown, nothing happens.
 */
public class ActionListClickListener
	implements View.OnClickListener
{
	private DisplayManager store;
	
	private ActivityRecord activity;
	
	
	public ActionListClickListener(DisplayManager store, ActivityRecord activity)
	{
		this.store = store;
		this.activity = activity;
	}
	
	
	@Override
	public void onClick(View uidField)
	{
		String uid = store.getValue(DataKey.UID);
		if (uid == null || uid.trim().length() == 0)
		{
			return;
		}
		Intent intent = new Intent(activity, ActionListActivity.class);
		intent.putExtra("UID", uid);
		activity.startActivity(intent);
	}
	
}
