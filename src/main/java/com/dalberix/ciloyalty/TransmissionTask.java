package com.dalberix.ciloyalty;

import android.os.AsyncTask;

import java.util.Arrays;

/**
 * Sends one reader command in the background. The reply data, without the status word 90 00, is
 * stored in the display under the parameters' key as hex text and handed to the callback; any
 * failure yields an empty array.
 */
public class TransmissionTask extends AsyncTask<StatisticsSummary, Void, byte[]>
{
	private com.a.a.h reader;
	
	private DisplayManager display;
	
	private BytesCallback callback;
	
	/**
	 * Written in doInBackground and read in onPostExecute.
	 */
	private DataKey key;
	
	
	/**
	 * The service is not needed to transmit; PersistenceManager passes null for it.
	 */
	public TransmissionTask(com.a.a.h reader, DisplayManager display, PersistenceManager service, BytesCallback callback)
	{
		this.reader = reader;
		this.display = display;
		this.callback = callback;
	}
	
	
	/**
	 * Turns hex text such as "FFCA000000" or "FF CA 00 00 00" into bytes.
	 */
	private byte[] hexToBytes(String hex)
	{
		hex = hex.replace(" ", "");
		byte[] bytes = new byte[hex.length() / 2];
		for (int i = 0; i < bytes.length; i++)
		{
			bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
		}
		return bytes;
	}
	
	
	@Override
	protected byte[] doInBackground(StatisticsSummary... params)
	{
		StatisticsSummary transmission = params[0];
		key = transmission.key;
		byte[] data = new byte[0];
		if (reader == null)
		{
			DebugLog.logError("TransmissionTask", "No reader to send the command to : " + transmission.command, null);
			return data;
		}
		try
		{
			byte[] command = hexToBytes(transmission.command);
			// A short reply holds up to 256 data bytes and the two status bytes.
			byte[] response = new byte[258];
			int length = reader.a(transmission.slotNumber, command, command.length, response, response.length);
			if (length >= 2 && response[length - 2] == (byte) 0x90 && response[length - 1] == 0x00)
			{
				data = Arrays.copyOf(response, length - 2);
			}
			else
			{
				// A negative length is a reader error; a reply without 90 00 carries no data.
				DebugLog.logError("TransmissionTask", "Command " + transmission.command + " failed, reply length " + length
					+ (length > 0 ? ", reply " + ActivityRecord.bytesToHex(Arrays.copyOf(response, length)) : ""), null);
			}
		}
		catch (Exception e)
		{
			DebugLog.logError("TransmissionTask", "Cannot transmit the command " + transmission.command, e);
		}
		return data;
	}
	
	
	@Override
	protected void onPostExecute(byte[] data)
	{
		display.setValue(key, ActivityRecord.bytesToHex(data));
		display.refreshDisplay(true);
		if (callback != null)
		{
			callback.onResult(data);
		}
	}
	
}
