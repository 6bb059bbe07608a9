/*
 * No-argument callback, passed to dialogs as positive and negative actions.
 */
package com.dalberix.ciloyalty;

public interface Action
{
	
	public void run();
	
}
