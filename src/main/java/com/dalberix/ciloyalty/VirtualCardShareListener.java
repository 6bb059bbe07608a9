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
     * Writes each byte as two lowercase hex digits, so a 20-byte SHA-1 digest gives 40 characters;
     * byte -1 becomes "ff", not "-1".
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
     * Builds the share payload and opens PhotoDisplayer with it; returns false on any failure so
     * onClick can show a toast.
     */
    protected boolean createShareContent(MerchantInfo mi, boolean isQRCode){

        try{
            // Each field is encoded, joined with "&", and the whole string is encoded again, so
            // fields end up encoded twice and separators once. For example, a name "A&B" goes to
            // "A%26B" and then "A%2526B", while the joining "&" becomes "%26". Fields are
            // positional, so keep this order.
            String configJson = "http://SERVER_ADDRESS/ls/r/sm/install/".replace("SERVER_ADDRESS", "server.example")
                   + URLEncoder.encode(URLEncoder.encode("VirtualCard", "UTF-8")
                    + "&" + URLEncoder.encode(sha1Hex(mi.getMerchantId()), "UTF-8")
                    + "&" + URLEncoder.encode(mi.getMerchantName(), "UTF-8")
                    + "&" + URLEncoder.encode(mi.getMerchantCity(), "UTF-8")
                    + "&" + URLEncoder.encode(String.valueOf(mi.getLatitude()), "UTF-8")
                    + "&" + URLEncoder.encode(String.valueOf(mi.getLongitude()), "UTF-8"), "UTF-8");

            Intent intent = new Intent(activity, PhotoDisplayer.class);
            Bundle b = new Bundle();

            if(isQRCode) {
                com.c.a.b.a bitMatrix = new com.c.a.b.a(configJson, null,
                        "TEXT_TYPE", BarcodeFormat.QR_CODE.toString(), 256);
                Bitmap bx = bitMatrix.a();

                ByteArrayOutputStream bs = new ByteArrayOutputStream();
                // PNG is lossless, so the quality value 50 is ignored.
                bx.compress(Bitmap.CompressFormat.PNG, 50, bs);

                b.putString("TITLE", "Virtual Card QR Code");
                b.putByteArray("PHOTO", bs.toByteArray());
                b.putString("IMAGE_TYPE", "png");
            }
            else{
                b.putString("TITLE", "Virtual Card URL");
                b.putString("TEXT", configJson);
            }
            intent.putExtras(b);
            activity.startActivity(intent);
            return true;
        }
        catch (Exception e) {
            DebugLog.logError("VirtualCardQRCodeGeneratorOnClickListener", "Cannot generate the virtual card", e);
        }
        return false;
    }
    /**
     * Returns null instead of throwing when hashing fails, for example on a null key.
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
    public void onClick(View paramView) {
        MerchantInfo mi = activity.loadMerchantConfig();
        if(mi == null){
            showToast("Please configure merchant first.");
        }
        else{
            // QR code is checked before URL, so it wins if both report selected.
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
