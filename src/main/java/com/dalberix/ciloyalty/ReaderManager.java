/*
 * Keeps the USB state used to send commands: the list of supported devices, one-at-a-time
 * permission requests, the opened device and the slot to address. sendCommand packs a command, its
 * DataKey and a tag into a StatisticsSummary and runs it on a TransmissionTask. It uses
 * openedReader for UID, NEW_UID, CAN and the two light keys, and defaultReader for every other
 * key. openReader sets openedReader and targetSlot, which later sendCommand calls read.
 * sendCommand itself always returns null.
 */
package com.dalberix.ciloyalty;

import android.app.PendingIntent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

import java.util.Collection;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Vector;

public class ReaderManager
{
	
	private UsbManager usbManager;
	
	private ContactlessReaderOnStateChangeListener stateListener;
	
	private com.a.a.h defaultReader;
	
	private com.a.a.h openedReader;
	
	private UsbDevice openedDevice;
	
	private UsbDevice pendingDevice;
	
	private int targetSlot;
	
	
	public ReaderManager(UsbManager usbManager, ContactlessReaderOnStateChangeListener stateListener)
	{
		this.usbManager = usbManager;
		this.stateListener = stateListener;
		defaultReader = null;
		openedReader = null;
		openedDevice = null;
		pendingDevice = null;
		targetSlot = 0;
	}
	
	
	public String sendCommand(
		String command, DataKey key, int tag, DisplayManager display, PersistenceManager service, BytesCallback callback)
	{
		try
		{
			DebugLog.logDebug("ReaderManager", "Creating transmission params ...");
			StatisticsSummary params = new StatisticsSummary();
			params.slotNumber = targetSlot;
			// The five keys that get the 3500 timeout are the same five that select openedReader
			// below; every other key gets -1 and defaultReader.
			params.timeout =
					key.equals(DataKey.UID) ||
					key.equals(DataKey.NEW_UID) ||
					key.equals(DataKey.CAN) || 
					key.equals(DataKey.RED_LIGHT_ON) || 
					key.equals(DataKey.GREEN_LIGHT_ON) ? 
						3500 : 
						-1;
			params.command = command;
			params.key = key;
			params.tag = tag;
			
			DebugLog.logDebug("ReaderManager", "Command string is : " + params.command);
			DebugLog.logDebug("ReaderManager", "Creating transmission task ...");
			TransmissionTask task = new TransmissionTask(
				(
					key.equals(DataKey.UID) || 
					key.equals(DataKey.NEW_UID) || 
					key.equals(DataKey.CAN) ||
					key.equals(DataKey.RED_LIGHT_ON) || 
					key.equals(DataKey.GREEN_LIGHT_ON) ? 
						openedReader : 
						defaultReader), 
				display,
				service,
				callback);
			DebugLog.logDebug("ReaderManager", "Executing transmission task ...");
			task.execute(params);
		}
		catch (Exception e)
		{
			// Errors in creating or starting the task are only logged, so the caller sees the same
			// null return either way.
			DebugLog.logError("ReaderManager", "Transmission task creation or execution error", e);
		}
		return null;
	}
	
	
	public String sendCommand(
		String command, DataKey key, DisplayManager display, PersistenceManager service, BytesCallback callback)
	{
		// A tag of -1 is used when the caller supplies none.
		return sendCommand(command, key, -1, display, service, callback);
	}
	
	
	public String sendCommand(
		String command, DataKey key, DisplayManager display, PersistenceManager service)
	{
		// The task receives a null callback from this overload.
		return sendCommand(command, key, display, service, null);
	}
	
	
	public Collection<UsbDevice> getSupportedDevices()
	{
		// A separate instance runs the support check on each device in the UsbManager list. The
		// result is a new Vector that the caller may change, as requestNextPermission does.
		com.a.a.h reader = new com.a.a.h(usbManager);
		Collection<UsbDevice> result = new Vector<UsbDevice>();
		HashMap<String, UsbDevice> devices = usbManager.getDeviceList();
		for (UsbDevice device : devices.values())
		{
			DebugLog.logDebug("ReaderManager", "Is this a supported device ? " + device);
			if (reader.a(device))
			{
				DebugLog.logDebug("ReaderManager", "Yes, device supported");
				result.add(device);
			}
			else
			{
				DebugLog.logDebug("ReaderManager", "No, device not supported");
			}
		}
		return result;
	}
	
	
	public void openReader(UsbDevice device)
	{
		DebugLog.logDebug("ReaderManager", "Making reader manager ready ...");
		com.a.a.h reader = new com.a.a.h(usbManager);
		DebugLog.logDebug("ReaderManager", "Opening reader ...");
		reader.b(device);
		openedReader = reader;
		openedReader.a(stateListener);
		openedDevice = device;
		DebugLog.logDebug("ReaderManager", "Opened reader successfully, reader is " + reader.d());
		int count = reader.c();
		DebugLog.logDebug("ReaderManager", "Number of slots found in the reader is " + count);
		// A count of exactly 1 targets slot 0; any other count, including 0 or 3, targets slot 1.
		if (count == 1)
			targetSlot = 0;
		else
			targetSlot = 1;
		DebugLog.logDebug("ReaderManager", "Target slot number is " + targetSlot);
		if (defaultReader == null || openedReader == null)
			DebugLog.logDebug("ReaderManager", "Reader manager is only partially ready");
		else
			DebugLog.logDebug("ReaderManager", "Reader manager is now ready");
	}
	
	
	public void requestNextPermission(Collection<UsbDevice> devices, PendingIntent intent)
	{
		Iterator<UsbDevice> i = devices.iterator();
		if (!i.hasNext())
		{
			DebugLog.logDebug("ReaderManager", "No more device to request permission for");
			return;
		}
		UsbDevice device = i.next();
		// The device is removed from the caller's collection. Calling this again after each
		// permission result therefore works through the devices until the collection is empty.
		devices.remove(device);
		usbManager.requestPermission(device, intent);
		DebugLog.logDebug("ReaderManager", "Requesting for permission for this device : " + device);
	}
	
	
	public void closeReader()
	{
		// Each reference is nulled even if it was already null, and the null checks keep a second
		// closeReader call from calling a() on null.
		if (defaultReader != null)
			defaultReader.a();
		defaultReader = null;
		if (openedReader != null)
			openedReader.a();
		openedReader = null;
	}
	
}
