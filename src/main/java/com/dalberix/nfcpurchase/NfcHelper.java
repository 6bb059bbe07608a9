package com.dalberix.nfcpurchase;

import android.content.Context;
import android.content.Intent;
import android.nfc.FormatException;
import android.nfc.NdefMessage;
import android.nfc.NdefRecord;
import android.nfc.NfcAdapter;
import android.nfc.Tag;
import android.nfc.TagLostException;
import android.nfc.tech.IsoDep;
import android.nfc.tech.Ndef;
import android.nfc.tech.NdefFormatable;
import android.os.Parcelable;

import com.dalberix.ciloyalty.DebugLog;

import java.io.IOException;

/*
 * Static helpers for reading and writing NDEF data on NFC tags.
 */
public class NfcHelper {
	
	/**
	 * Read the payload of the first record of the first NDEF message in the intent, or null when
	 * the intent carries no NDEF message.
	 */
    public static String readNdefText(Context context, Intent intent) {
    	String payloadText = null;

    	DebugLog.logDebug("NfcHelper", "type is " + intent.getType());
    	
    	Parcelable[] msgs = intent.getParcelableArrayExtra(NfcAdapter.EXTRA_NDEF_MESSAGES);
    	if (msgs == null || msgs.length == 0) {
    	    return null;
    	}
    	
		NdefMessage msg = (NdefMessage)msgs[0];
		NdefRecord record = msg.getRecords()[0];
	    DebugLog.logDebug("NfcHelper", "Ndef type is " + new String(record.getType()));
	    DebugLog.logDebug("NfcHelper", "Ndef ID   is " + new String(record.getId()));
	    DebugLog.logDebug("NfcHelper", "Ndef payload is " + new String(record.getPayload()));
	    payloadText = new String(record.getPayload());
	    logNfcMessage(context, "Data found in tag is " + payloadText);

    	return(payloadText);
    }

	/**
	 * Log the message if it is non null.
	 */
	private static void logNfcMessage(Context context, String message) {
    	if (message != null) {
    		DebugLog.logDebug("NfcHelper", message);
    	}
	}	
    
	public static boolean writeNdefTag(Context ctx, Tag tag, String text) {
		boolean writeCompleted = false;

		
		NdefRecord.createApplicationRecord(ctx.getPackageName());
		NdefRecord record = new NdefRecord(
    			NdefRecord.TNF_MIME_MEDIA, 	/* type name format */
    			("application/" + ctx.getPackageName()).getBytes(),     /* MIME type */
    			"DalbeRix".getBytes(), 	/* id */
    			text.getBytes());					/* payload */
		NdefMessage ndefMessage = new NdefMessage(new NdefRecord[] {record});
		
		try {
			Ndef ndef = Ndef.get(tag);
			
			// write the message to tag if it is a NDEF tag
			if (ndef != null) {
				ndef.connect();
	    		if (ndef.isWritable() == false) {					
	    			logNfcMessage(ctx, "Tag is not writable");
	    		}
	    		else {
	    			// check tag size
		    		int tagSize = ndefMessage.toByteArray().length;		    		
		    		if (ndef.getMaxSize() < tagSize) {
		    			logNfcMessage(ctx, "No enough space on tag");
		    		}
		    		else {
		    			try {
		    				ndef.writeNdefMessage(ndefMessage);
		    				logNfcMessage(ctx, "Successfully written " + text);
		    				writeCompleted = true;
		    			} catch (TagLostException e) {
		    				logNfcMessage(ctx, e.toString());
		    			} catch (IOException e) {
		    				logNfcMessage(ctx, e.toString());
		    			} catch (FormatException e) {
		    				logNfcMessage(ctx, e.toString());						
						}
		    		}
	    		}
	    		ndef.close();
			}
			// attempt to format the tag with the NDEF message if it is not
			else {
				NdefFormatable ndefFormatable = NdefFormatable.get(tag);
				
				if (ndefFormatable != null) {
					try 
					{
						ndefFormatable.connect();
						ndefFormatable.format(ndefMessage);
						logNfcMessage(ctx, "Tag formatting done, data written : " + text);
						writeCompleted = true;
					} catch (TagLostException e) {
						logNfcMessage(ctx, e.toString());
					} catch (IOException e) {
						logNfcMessage(ctx, e.toString());
					} catch (FormatException e) {
						logNfcMessage(ctx, e.toString());
					}
					ndefFormatable.close();
				}
				else {
					logNfcMessage(ctx, "No Ndef");
				}			
			}
		}
		catch (Exception e) {
			logNfcMessage(ctx, e.toString());
		}
	    
	    return(writeCompleted);
	}
    
	public static boolean isIsoDepTag(Tag tag) {
		return(tag != null && IsoDep.get(tag) != null);
	}
	
}
