/*
 * Click handler that starts the picture advertisement demo activity from the advertising screen,
 * with a plain intent that carries no extras and expects no result.
 */
package com.dalberix.ciloyalty;

import android.content.Intent;
import android.view.View;

import com.dalberix.ciloyalty.nfc.PictureAdDemoActivity;

class PictureAdDemoListener implements View.OnClickListener {

    final AdvertisingActivity advertisingActivity;

    PictureAdDemoListener(AdvertisingActivity advertisingActivity){
        this.advertisingActivity = advertisingActivity;
    }


    @Override
    public void onClick(View v) {
        Intent intent = new Intent(advertisingActivity, PictureAdDemoActivity.class);
        advertisingActivity.startActivity(intent);
    }
}
