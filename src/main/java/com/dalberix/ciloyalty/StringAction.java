package com.dalberix.ciloyalty;

/**
 * Action that passes a fixed card UID to saveCardUid when it runs.
 */
public class StringAction implements Action
{

	public StringAction(ActivityRecord launcher, String uid)
	{
		this.launcher = launcher;
		this.uid = uid;
	}
	
	@Override
	public void run()
	{
		this.launcher.saveCardUid(this.uid);
	}
	
	private ActivityRecord launcher;
	private String uid;

}
