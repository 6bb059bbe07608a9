package com.dalberix.ciloyalty;

/**
 * Element for storing an NFC transaction request and response.
 *
 */
public class NfcTransaction {
	/**
	 * Status and lengths start at 0, and error at null, until filled in.
	 */
	public int statusCode = 0;
	public DataKey type = null;
	public byte[] request;
	public byte[] response;
	public int requestLength = 0;
	public int responseLength = 0;
	
	public Exception error = null;
}
