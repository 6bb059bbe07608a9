package com.dalberix.ciloyalty;

import com.dalberix.ciloyalty.nfc.PhotoDisplayer;

/**
 * Success Action of UID sharing: shows the share code for the customer to type in.
 */
public class PhotoDisplayCallback implements Action {

	private PhotoDisplayer photoDisplayer;
	private String merchantName;
	private int code;

	public PhotoDisplayCallback(PhotoDisplayer photoDisplayer, String merchantName, int code) {
		this.photoDisplayer = photoDisplayer;
		this.merchantName = merchantName;
		this.code = code;
	}

	@Override
	public void run() {
		photoDisplayer.showShareCodeScreen(merchantName, code);
	}

}
