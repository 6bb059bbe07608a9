/*
 * Stand-in for the USB smart-card reader library (a device): one contactless reader on a USB
 * device with a smart-card class interface. No reader hardware is attached to these machines, so a
 * card is put on or taken off the reader by a call (putCard / removeCard, for the start and tests),
 * and commands are answered from that card.
 */
package com.a.a;

import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbDeviceConnection;
import android.hardware.usb.UsbManager;

/**
 * A reader with one slot (slot 0). State 1 is "no card", 2 is "card present". GET DATA for the
 * UID (FF CA 00 00 00) answers the card's UID followed by 90 00; any other command answers the
 * status 6A 81 (function not supported).
 */
public class h
{
	
	/** The most recently opened reader, for the start and tests (the app creates its readers itself). */
	private static h lastOpened;
	
	private final UsbManager usbManager;
	
	private UsbDevice device;
	
	private UsbDeviceConnection connection;
	
	private i listener;
	
	private int state = 1;
	
	private byte[] cardUid;
	
	
	public h(UsbManager usbManager)
	{
		this.usbManager = usbManager;
	}
	
	
	/**
	 * For the start and tests: the reader most recently opened with {@link #b(UsbDevice)}, or null.
	 */
	public static h lastOpened()
	{
		return lastOpened;
	}
	
	
	/**
	 * True when the device has an interface of the smart-card (CCID) class, 0x0B.
	 */
	public boolean a(UsbDevice device)
	{
		for (int k = 0; k < device.getInterfaceCount(); k++)
		{
			if (device.getInterface(k).getInterfaceClass() == UsbConstants.USB_CLASS_CSCID)
				return true;
		}
		return false;
	}
	
	
	/**
	 * Opens the reader on the device through the UsbManager. The reader still opens when
	 * openDevice gives null (no USB host service), since it talks to no hardware.
	 */
	public void b(UsbDevice device)
	{
		if (!a(device))
			throw new IllegalArgumentException("Not a smart-card reader: " + device.getDeviceName());
		connection = usbManager.openDevice(device);
		this.device = device;
		lastOpened = this;
	}
	
	
	public void a(i listener)
	{
		this.listener = listener;
	}
	
	
	/**
	 * The product name of the opened device, or its device name when it has none.
	 */
	public String d()
	{
		String name = device.getProductName();
		return name != null ? name : device.getDeviceName();
	}
	
	
	public int c()
	{
		return 1;
	}
	
	
	public void a()
	{
		if (connection != null)
			connection.close();
		connection = null;
		device = null;
	}
	
	
	/**
	 * Sends the first commandLength bytes of command to the card in the slot and writes the reply
	 * into response. Returns the reply length, or -1 when no card is present or the reply does not
	 * fit into responseLength bytes.
	 */
	public int a(int slot, byte[] command, int commandLength, byte[] response, int responseLength) throws Exception
	{
		if (device == null)
			throw new IllegalStateException("The reader is not open");
		if (slot < 0 || slot >= c())
			throw new IllegalArgumentException("No slot " + slot);
		byte[] uid = cardUid;
		if (uid == null)
			return -1;
		byte[] reply;
		if (commandLength == 5 && command[0] == (byte) 0xFF && command[1] == (byte) 0xCA
				&& command[2] == 0 && command[3] == 0 && command[4] == 0)
		{
			reply = new byte[uid.length + 2];
			System.arraycopy(uid, 0, reply, 0, uid.length);
			reply[uid.length] = (byte) 0x90;
			reply[uid.length + 1] = 0x00;
		}
		else
		{
			reply = new byte[] { 0x6A, (byte) 0x81 };
		}
		if (reply.length > responseLength)
			return -1;
		System.arraycopy(reply, 0, response, 0, reply.length);
		return reply.length;
	}
	
	
	/**
	 * For the start and tests: puts a card with this UID on the reader (replacing any card there)
	 * and tells the listener of the change of slot 0 to state 2.
	 */
	public void putCard(byte[] uid)
	{
		cardUid = uid.clone();
		changeState(2);
	}
	
	
	/**
	 * For the start and tests: takes the card off the reader and tells the listener of the change
	 * of slot 0 to state 1.
	 */
	public void removeCard()
	{
		cardUid = null;
		changeState(1);
	}
	
	
	private void changeState(int newState)
	{
		int oldState = state;
		state = newState;
		if (listener != null)
			listener.a(0, oldState, newState);
	}
	
}
