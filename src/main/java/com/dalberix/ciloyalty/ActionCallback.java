package com.dalberix.ciloyalty;

/**
 * Callback run by ActionClickListener2 while the clicked view is disabled.
 */
public interface ActionCallback
{

	/**
	 * Method invoked when the action is requested.
	 */
	public void onAction();
	
}
