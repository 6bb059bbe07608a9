/*
 * Stand-in for the USB smart-card reader library (a device): the listener the reader tells when
 * the state of one of its slots changes.
 */
package com.a.a;

/**
 * Told by {@link h} when a slot changes state. State 1 means no card in the slot, 2 a card
 * present.
 */
public interface i
{
	
	void a(int slot, int oldState, int newState);
	
}
