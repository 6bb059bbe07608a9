/*
 * Stand-in for the NFC tag hardware behind android.nfc.tech.Ndef (a Robolectric shadow, test
 * scope, registered in robolectric.properties): writeNdefMessage keeps the message with the tag
 * (by its id) so that the next tap of that tag carries it. Also makes tags and tap intents.
 */
package com.dalberix.ciloyalty.standin;

import android.content.Intent;
import android.nfc.NdefMessage;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.nfc.tech.TagTechnology;
import android.os.Bundle;
import android.os.Parcelable;

import java.util.HashMap;
import java.util.HexFormat;
import java.util.Map;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowBasicTagTechnology;

@Implements(Ndef.class)
public class ShadowNdef extends ShadowBasicTagTechnology {

	/** Room for an NDEF message on the tags made by newTag (an NTAG216 holds 868 bytes). */
	static final int MAX_SIZE = 868;

	/**
	 * What was written (or formatted) onto each tag, by tag id in hex. Like a real tag it keeps
	 * its content: for as long as the sandbox lives, across tests.
	 */
	private static final Map<String, NdefMessage> messages = new HashMap<>();

	@RealObject
	private Ndef realNdef;

	@Implementation
	protected void writeNdefMessage(NdefMessage msg) {
		if (!realNdef.isConnected()) {
			throw new IllegalStateException("Call connect() first!");
		}
		keep(realNdef.getTag(), msg);
	}

	static void keep(Tag tag, NdefMessage msg) {
		messages.put(HexFormat.of().formatHex(tag.getId()), msg);
	}

	/** The message last written onto the tag with this id, or null. */
	public static NdefMessage written(byte[] id) {
		return messages.get(HexFormat.of().formatHex(id));
	}

	/**
	 * A tag with this id and these techs (Ndef.class, NdefFormatable.class, IsoDep.class). An Ndef
	 * tag is writable and holds what was written onto this id, if anything.
	 */
	public static Tag newTag(byte[] id, Class<?>... techs) {
		int[] codes = new int[techs.length];
		Bundle[] extras = new Bundle[techs.length];
		for (int i = 0; i < techs.length; i++) {
			extras[i] = new Bundle();
			if (techs[i] == Ndef.class) {
				codes[i] = TagTechnology.NDEF;
				extras[i].putInt(Ndef.EXTRA_NDEF_MAXLENGTH, MAX_SIZE);
				extras[i].putInt(Ndef.EXTRA_NDEF_CARDSTATE, Ndef.NDEF_MODE_READ_WRITE);
				extras[i].putInt(Ndef.EXTRA_NDEF_TYPE, Ndef.TYPE_2);
				extras[i].putParcelable(Ndef.EXTRA_NDEF_MSG, written(id));
			} else if (techs[i] == NdefFormatable.class) {
				codes[i] = TagTechnology.NDEF_FORMATABLE;
			} else if (techs[i] == IsoDep.class) {
				codes[i] = TagTechnology.ISO_DEP;
			} else {
				throw new IllegalArgumentException("Unsupported tech " + techs[i]);
			}
		}
		return Tag.createMockTag(id, codes, extras, 0L);
	}

	/**
	 * The intent of a tap of this tag as foreground dispatch delivers it: EXTRA_TAG, EXTRA_ID and,
	 * when something was written onto it, EXTRA_NDEF_MESSAGES.
	 */
	public static Intent tapIntent(Tag tag) {
		Intent intent = new Intent(NfcAdapter.ACTION_TAG_DISCOVERED);
		intent.putExtra(NfcAdapter.EXTRA_TAG, tag);
		intent.putExtra(NfcAdapter.EXTRA_ID, tag.getId());
		NdefMessage msg = written(tag.getId());
		if (msg != null) {
			intent.putExtra(NfcAdapter.EXTRA_NDEF_MESSAGES, new Parcelable[] { msg });
		}
		return intent;
	}

	/**
	 * The next tap of the tag with this id: an Ndef tag holding what was written onto it, or a
	 * blank NdefFormatable tag when nothing was.
	 */
	public static Intent tapIntent(byte[] id) {
		return tapIntent(newTag(id, written(id) != null ? Ndef.class : NdefFormatable.class));
	}
}
