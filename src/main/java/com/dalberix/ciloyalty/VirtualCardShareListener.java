/*
 * Shares the configured merchant as a virtual card. It builds an install URL carrying a SHA-1 hash
 * of the merchant ID and the merchant's name, phone and coordinates. It then opens PhotoDisplayer
 * with either a PNG QR code of that URL or the URL as text. onClick loads the merchant, picks the
 * mode from the activity's selection, and closes the screen only when PhotoDisplayer was started;
 * every failure ends in a toast.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.dalberix.ciloyalty.nfc.PhotoDisplayer;
import com.google.zxing.BarcodeFormat;

import java.io.ByteArrayOutputStream;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.util.Formatter;

public class VirtualCardShareListener implements View.OnClickListener {
    private VirtualCardActivity activity;
    public VirtualCardShareListener(VirtualCardActivity activity){
        this.activity = activity;
    }
    /**
     * Writes each byte as two lowercase hex digits. Negative bytes print as their unsigned value,
     * so -1 becomes "ff", and a 20-byte digest gives 40 characters.
     */
    protected String toHex(byte[] bytes) {
        Formatter formatter = new Formatter();
        for (byte b : bytes) {
            formatter.format("%02x", b);
        }
        String hex = formatter.toString();
        formatter.close();

        return hex;
    }
    protected void showToast(String msg){
        Toast.makeText(activity, msg, Toast.LENGTH_LONG).show();
    }
    /**
     * Returns true once PhotoDisplayer is started. Any exception is logged rather than rethrown,
     * and the method returns false.
     */
    protected boolean createShareContent(MerchantInfo mi, boolean isQRCode){

        try{
            // Each field is URL-encoded, the fields are joined with "&", and the whole string is
            // encoded again. The separators therefore arrive as %26, and a name "A B" becomes
            // "A+B" and then "A%2BB". A null hash from sha1Hex makes encode throw, which ends in
            // the catch.
            String installUrl = "http://SERVER_ADDRESS/ls/r/sm/install/".replace("SERVER_ADDRESS", "server.example")
                   + URLEncoder.encode(URLEncoder.encode("VirtualCard", "UTF-8")
                    + "&" + URLEncoder.encode(sha1Hex(mi.getMerchantId()), "UTF-8")
                    + "&" + URLEncoder.encode(mi.getMerchantName(), "UTF-8")
                    + "&" + URLEncoder.encode(mi.getPhoneNumber(), "UTF-8")
                    + "&" + URLEncoder.encode(String.valueOf(mi.getLatitude()), "UTF-8")
                    + "&" + URLEncoder.encode(String.valueOf(mi.getLongitude()), "UTF-8"), "UTF-8");

            Intent intent = new Intent(activity, PhotoDisplayer.class);
            Bundle extras = new Bundle();

            if(isQRCode) {
                com.c.a.b.a encoder = new com.c.a.b.a(installUrl, null,
                        "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 256);
                Bitmap qrBitmap = encoder.a();

                ByteArrayOutputStream bitmapBytes = new ByteArrayOutputStream();
                // PNG is lossless, so the quality argument 50 is ignored.
                qrBitmap.compress(Bitmap.CompressFormat.PNG, 50, bitmapBytes);

                extras.putString("TITLE", "Virtual Card QR Code");
                extras.putByteArray("PHOTO", bitmapBytes.toByteArray());
                extras.putString("IMAGE_TYPE", "png");
            }
            else{
                extras.putString("TITLE", "Virtual Card URL");
                extras.putString("TEXT", installUrl);
            }
            intent.putExtras(extras);
            activity.startActivity(intent);
            return true;
        }
        catch (Exception e) {
            DebugLog.logError("VirtualCardQRCodeGeneratorOnClickListener", "Cannot generate the virtual card", e);
        }
        return false;
    }
    /**
     * Returns the lowercase hex SHA-1 of the text's UTF-8 bytes. It returns null if hashing fails,
     * and null text also gives null.
     */
    protected String sha1Hex(String text) {
        String hash = null;
        try {
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.reset();
            md.update(text.getBytes("UTF-8"));

            byte[] sha1hash = md.digest();
            hash = toHex(sha1hash);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return hash;
    }
    @Override
    public void onClick(View v) {
        MerchantInfo mi = activity.loadMerchantConfig();
        if(mi == null){
            showToast("Please configure merchant first.");
        }
        else{
            // The QR check comes first, so QR wins if both options report selected. closeScreen
            // runs only after a successful start.
            if(activity.isQrCodeSelected()){
                if(createShareContent(mi, true))
                    activity.closeScreen();
                else
                    showToast("Cannot generate virtual card QR code.");
            }
            else if(activity.isUrlSelected()){
                if(createShareContent(mi, false))
                    activity.closeScreen();
                else
                    showToast("Cannot generate virtual card URL.");
            }
            else{
                showToast("Please choose QR code or URL.");
            }
        }
    }
}
