package com.dalberix.ciloyalty;

import android.nfc.Tag;
import android.nfc.tech.IsoDep;
import android.os.AsyncTask;
import android.util.Log;

import java.io.IOException;
import java.util.Arrays;

/**
 * Reads a card UID from a tag: a card that answers the probe with HCE_SELECT_RESPONSE sends its
 * UID on command, and any other tag yields its Tag ID.
 */
public class IsoDepTransceiveTask extends AsyncTask<Tag, Void, byte[]> {
    private CardUidCallback listener;
    /**
     * Written in doInBackground and read in onPostExecute; AsyncTask makes the background write
     * visible on the UI thread.
     */
    private boolean hceCard;

    public IsoDepTransceiveTask(CardUidCallback listener) {
        this.listener = listener;
    }

    private static final byte[] SELECT_HEADER = new byte[]{
            0x00, // CLA Class
            (byte) 0xA4, // INS Instruction
            0x04, // P1  Parameter 1
            0x00 // P2  Parameter 2
    };
    // AID selected to check for an HCE loyalty card
    private static final byte[] PROBE_COMMAND = new byte[]{
            (byte) 0xF0,
            0x01,
            0x01,
            0x01,
            0x02,
            0x02,
            0x02
    };

    private static final byte[] HCE_SELECT_RESPONSE = new byte[]{
            0x11, 0x22, 0x11, (byte) 0x90, 0x00 // response for selection of HCE AID
    };
    private static final byte[] GET_HCE_UID_COMMAND = new byte[]{
            (byte) 0xFF, (byte) 0xFE, (byte) 0xFF // APDU command FF FE FF for getting HCE card UID
    };
    private static final byte[] GET_DATA_COMMAND = new byte[] {(byte) 0xFF, (byte) 0xCA, 0x00, 0x00, 0x00};
    private static final byte[] READ_RECORD_COMMAND = new byte[] {0x00, 0x32, 0x03, 0x00, 0x00};
    private static final byte[] SELECT_PAY_AID_COMMAND = new byte[] {
        (byte) 0x00, (byte) 0xA4, 0x04, 0x00, 0x0e,
        0x31, 0x50, 0x41, 0x59, 0x2e, 0x53, 0x59, 0x53, 0x2e, 0x44, 0x44, 0x46, 0x30, 0x31
    };

    /**
     * Builds SELECT header, Lc, data and a trailing Le of 0. For the 7-byte probe this is 4 + 1 +
     * 7 + 1 = 13 bytes. Data must be at most 255 bytes to fit Lc.
     */
    private byte[] wrapApdu(byte[] originalApdu) {
        byte[] wrappedApdu = new byte[SELECT_HEADER.length + originalApdu.length + 2];
        System.arraycopy(SELECT_HEADER, 0, wrappedApdu, 0, SELECT_HEADER.length);

        // Copy the AID length and the AID into the wrapped APDU
        wrappedApdu[SELECT_HEADER.length] = (byte) originalApdu.length;
        System.arraycopy(originalApdu, 0, wrappedApdu, SELECT_HEADER.length + 1, originalApdu.length);

        wrappedApdu[wrappedApdu.length - 1] = 0;

        return wrappedApdu;
    }

    /**
     * Produces uppercase hex with a space after each byte, so {0x0A, (byte) 0xFF} gives "0A FF ".
     * The & 0xFF stops negative bytes from printing with a sign-extended ffffff prefix.
     */
    private String toHexString(byte[] data) {
        String s = "";
        for (int i = 0; i < data.length; i++) {
            String hex = Integer.toHexString(data[i] & 0xFF);
            if (hex.length() == 1) hex = "0" + hex;
            s += hex.toUpperCase() + " ";
        }
        return s;
    }

    @Override
    protected byte[] doInBackground(Tag... params) {
        byte[] result;
        IsoDep isoDep;
        try {
            isoDep = IsoDep.get(params[0]);
            isoDep.connect();
            byte[] wrappedApdu = wrapApdu(PROBE_COMMAND);
            result = isoDep.transceive(wrappedApdu);
            Log.i("IsoDepTransceiveTask", "AID selection response : " + toHexString(result));
            // Only an exact match of the whole response counts as an HCE card; any other reply
            // falls back to the Tag ID.
            if (Arrays.equals(result, HCE_SELECT_RESPONSE)) {
                Log.i("IsoDepTransceiveTask", "It is an HCE loyalty card, going to get HCE loyalty card UID ...");
                result = isoDep.transceive(GET_HCE_UID_COMMAND);
                Log.i("IsoDepTransceiveTask", "HCE loyalty card UID retrieval response : " + toHexString(result));
                hceCard = true;
            } else {
                // Get card type and UID
                Log.i("IsoDepTransceiveTask", "Not an HCE loyalty card, so using an alternative way ...");
                result = params[0].getId();
                Log.i("IsoDepTransceiveTask", "Normal card UID : " + toHexString(result));
                hceCard = false;
            }
            isoDep.close();
        } catch (IOException e) {
            // On an I/O failure the listener receives a null UID with hceCard false.
            result = null;
            hceCard = false;
            Log.e("IsoDepTransceiveTask", "isoDep transceive error", e);
        }
        return result;
    }

    @Override
    protected void onPostExecute(byte[] uid) {
        onCardUidReady(uid);
    }

    protected void onCardUidReady(byte[] uid) {
        this.listener.onUidRead(uid, this.hceCard);
    }
}
