package com.dalberix.ciloyalty;

/**
 * An interface to serve as a callback for accepting the result of a command. 
 */
public interface BytesCallback
{

	/**
	 * Method invoked for receiving command result.
	 * 
	 * @param response
	 *            <code>byte</code> array containing the result
	 */
	public void onResult(byte[] response);
	
	
}
