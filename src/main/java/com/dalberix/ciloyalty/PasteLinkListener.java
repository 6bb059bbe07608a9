/*
 * Copies a link from the first item of the clipboard's primary clip into the advertising
 * activity's details field, and reports each outcome with a toast. Text is preferred over a URI.
 * Text is accepted only if it starts with http in any letter case, while a URI item is taken as it
 * is.
 */
package com.dalberix.ciloyalty;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;

class PasteLinkListener implements View.OnClickListener {
    final AdvertisingActivity advertisingActivity;

    PasteLinkListener(final AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }


    @Override
    public void onClick(View v) {
        ClipboardManager clipboardManager =
                (ClipboardManager)advertisingActivity.getSystemService(
                        Context.CLIPBOARD_SERVICE);
        // getSystemService can return null, so this check comes before any clipboard call.
        if(clipboardManager == null){
            advertisingActivity.showToast("Clipboard not available.");
        }
        else{
            if(clipboardManager.hasPrimaryClip()){
                // Only item 0 is read; any further items in the clip are ignored.
                ClipData.Item clipItem =  clipboardManager.getPrimaryClip().getItemAt(0);
                if(clipItem == null){
                    advertisingActivity.showToast("No data item in clipboard.  Copy link first.");
                }
                else{
                    if(clipItem.getText() != null){
                        if(clipItem.getText().toString().toLowerCase().startsWith("http")){
                            // The CharSequence is set as it is, so its original case and any
                            // styling are kept.
                            advertisingActivity.detailsField.setText(clipItem.getText());
                            advertisingActivity.showToast("Link pasted as details URL.");
                        }
                        else
                            advertisingActivity.showToast("Data in clipboard is not a URL");
                    }
                    else if(clipItem.getUri() != null){
                        // A URI item gets here only when the item has no text, and its scheme is
                        // not checked.
                        advertisingActivity.detailsField.setText(clipItem.getUri().toString());
                        advertisingActivity.showToast("Link pasted as details URL.");
                    }
                    else
                        advertisingActivity.showToast("Data in clipboard is not recognized.");
                }
            }
            else{
                advertisingActivity.showToast("No data in clipboard.  Copy link first.");
            }
        }
    }
}
