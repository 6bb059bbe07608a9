/*
 * An Action whose run method does nothing at all.
 */
package com.dalberix.ciloyalty;

public class NoOpCompletionAction implements Action {

	@Override
	public void run() {
		// no-op
	}

}
