package com.dalberix.ciloyalty;

/**
 * Action that passes a fixed message to saveCardUid when it runs.
 */
public class StringAction implements Action
{

	public StringAction(ActivityRecord manager, String message)
	{
		this.manager = manager;
		this.payload = message;
	}
	
	@Override
	public void run()
	{
		this.manager.saveCardUid(this.payload);
	}
	
	private ActivityRecord manager;
	private String payload;

}
