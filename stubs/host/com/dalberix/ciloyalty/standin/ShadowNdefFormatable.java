/*
 * Stand-in for the NFC tag hardware behind android.nfc.tech.NdefFormatable (a Robolectric shadow,
 * test scope, registered in robolectric.properties): format keeps the message with the tag, as
 * ShadowNdef does for a write, so that the next tap of that tag carries it.
 */
package com.dalberix.ciloyalty.standin;

import android.nfc.NdefMessage;
import android.nfc.tech.NdefFormatable;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(NdefFormatable.class)
public class ShadowNdefFormatable extends ShadowBasicTagTechnology {

	@RealObject
	private NdefFormatable realNdefFormatable;

	@Implementation
	protected void format(NdefMessage firstMessage) {
		if (!realNdefFormatable.isConnected()) {
			throw new IllegalStateException("Call connect() first!");
		}
		ShadowNdef.keep(realNdefFormatable.getTag(), firstMessage);
	}
}
