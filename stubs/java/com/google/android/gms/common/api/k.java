/*
 * Stand-in for the Play services location library (a service absent here): the callbacks of a
 * client (i) that has connected or whose connection is suspended.
 */
package com.google.android.gms.common.api;

import android.os.Bundle;

public interface k
{
	
	/** Connected; the hint may be null. */
	void a(Bundle connectionHint);
	
	/** Suspended. */
	void a(int cause);
	
}
