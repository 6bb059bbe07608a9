/*
 * Opens the advertisement preview screen and passes it the current text of the message and picture
 * fields as Bundle extras.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class AdvertisementPreviewListener implements View.OnClickListener {
    private AdvertisingActivity advertisingActivity;
    private TextView messageView;
    private TextView pictureView;

    public AdvertisementPreviewListener(AdvertisingActivity advertisingActivity,
                                        TextView messageView, TextView pictureView){
        this.advertisingActivity = advertisingActivity;
        this.messageView = messageView;
        this.pictureView = pictureView;
    }
    @Override
    public void onClick(View view) {
        // The button stays disabled only while the intent is built and started. startActivity
        // returns without waiting for the preview, so the button is re-enabled at once.
        view.setEnabled(false);
        Intent intent = new Intent(advertisingActivity, AdvertisementPreviewActivity.class);
        Bundle b = new Bundle();
        // The preview receives these under the keys PICTURE and MESSAGE. A blank field is sent as
        // an empty string, not omitted.
        b.putString("PICTURE", pictureView.getText().toString());
        b.putString("MESSAGE", messageView.getText().toString());
        intent.putExtras(b);
        advertisingActivity.startActivity(intent);
        view.setEnabled(true);
    }

}
