/*
 * Stand-in for the Play services location library (a service absent here): the callback of a
 * client (i) whose connection failed.
 */
package com.google.android.gms.common.api;

public interface l
{
	
	void a(com.google.android.gms.common.a result);
	
}
