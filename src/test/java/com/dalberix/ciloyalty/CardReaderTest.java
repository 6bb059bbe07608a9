/*
 * Checks the USB card reader path into the launcher. It enables USB reading in preferences and
 * attaches a reader device with a CCID-class interface through the shadow UsbManager. It then
 * grants permission by the launcher's own permission broadcast and puts a card on the opened
 * reader. The UID must appear, masked, in the launcher's UID field.
 */
package com.dalberix.ciloyalty;

import static com.dalberix.ciloyalty.TestSupport.text;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbConfiguration;
import android.hardware.usb.IUsbSerialReader;
import android.hardware.usb.UsbConstants;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbInterface;
import android.hardware.usb.UsbManager;
import android.preference.PreferenceManager;

import com.dalberix.ciloyalty.nfc.LoyaltyNFCLauncher;
import com.dalberix.ciloyalty.nfc.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

@RunWith(com.dalberix.ciloyalty.standin.LoyaltyTestRunner.class)
public class CardReaderTest {

	@Test
	public void cardPutOnTheUsbReaderIsReadAsACard() {
		Context context = RuntimeEnvironment.getApplication();
		// The preference is committed before the launcher is created, so USB reading is already on
		// when it starts.
		PreferenceManager.getDefaultSharedPreferences(context).edit().putBoolean("usb_reading_checkbox", true).commit();
		UsbConfiguration configuration = new UsbConfiguration(1, "reader", 0, 50);
		// The single interface uses the smart-card class, the kind of interface the launcher looks
		// for on the device.
		configuration.setInterfaces(new UsbInterface[] { new UsbInterface(0, 0, "ccid", UsbConstants.USB_CLASS_CSCID, 0, 0) });
		UsbDevice device = new UsbDevice.Builder("/dev/bus/usb/001/002", 0x072F, 0x2200, 0, 0, 0, "ACS", "ACR122U", "1.0",
				new UsbConfiguration[] { configuration }, "1", false, false, false, false, false).build(new IUsbSerialReader.Stub() {
					@Override
					public String getSerial(String packageName) {
						return "1";
					}
				});
		// Passing true registers the device with permission already granted.
		shadowOf((UsbManager) context.getSystemService(Context.USB_SERVICE)).addOrUpdateUsbDevice(device, true);
		LoyaltyNFCLauncher launcher = TestSupport.launch().get();
		// The action string and extras match the launcher's permission receiver, so the launcher
		// treats this as the user having allowed access to the device.
		launcher.sendBroadcast(new Intent("com.android.example.USB_PERMISSION").putExtra(UsbManager.EXTRA_DEVICE, device)
				.putExtra(UsbManager.EXTRA_PERMISSION_GRANTED, true));
		// Lets the broadcast receiver run and open the reader before a card is placed on it.
		TestSupport.idle();
		com.a.a.h.lastOpened().putCard(new byte[] { 0x04, 0x11, 0x22, 0x33 });
		// Only the last two bytes are shown: 04 11 22 33 becomes "** ** 22 33 ". The read
		// completes later than the call above, so the field is awaited rather than asserted at
		// once.
		TestSupport.waitFor(() -> text(launcher, R.id.uidField).equals("** ** 22 33 "));
	}
}
