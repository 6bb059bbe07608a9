/*
 * Receives USB permission replies for the matching action string. When permission is granted and a
 * device is attached, it opens that device through the activity's readerManager and then calls the
 * activity's refreshReader.
 */
package com.dalberix.ciloyalty;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.hardware.usb.UsbDevice;
import android.hardware.usb.UsbManager;

class UsbPermissionReceiver extends BroadcastReceiver
{

	UsbPermissionReceiver(BaseReaderActivity activity)
	{
		this.activity = activity;
	}
	
    @Override
    public void onReceive(Context context, Intent intent)
    {
        String action = intent.getAction();
        if ("com.android.example.USB_PERMISSION".equals(action))
        {
            synchronized (this)
            {
                UsbDevice usbDevice = (UsbDevice) intent.getParcelableExtra(UsbManager.EXTRA_DEVICE);

                // A missing grant extra counts as denied, and a denied reply or a missing device
                // changes nothing.
                if (intent.getBooleanExtra(UsbManager.EXTRA_PERMISSION_GRANTED, false))
                {

                    if (usbDevice != null)
                    {
                        try {
                            // An open failure is only logged; refreshReader runs either way.
                            this.activity.readerManager.openReader(usbDevice);
                        } catch (Exception e) {
                            DebugLog.logError("BasicDisplayer", "Reader manager readiness problem", e);
                        }
                        this.activity.refreshReader();
                    }
                }
            }
        }
    }
    
    final BaseReaderActivity activity;

}
