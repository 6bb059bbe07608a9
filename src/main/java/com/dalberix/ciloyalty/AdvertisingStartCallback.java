package com.dalberix.ciloyalty;

/**
 * Success Action that hands the text, repeat flag and delayMs captured at construction to
 * onAdvertiseSuccess.
 */
public class AdvertisingStartCallback implements Action {
    private AdvertisingActivity advertisingActivity;
    private String text;
    private boolean repeatEnabled;
    private int delayMs;

    public AdvertisingStartCallback(AdvertisingActivity advertisingActivity, String text,
                                                                        boolean repeatEnabled, int delayMs){
        this.advertisingActivity = advertisingActivity;
        this.text = text;
        this.repeatEnabled = repeatEnabled;
        this.delayMs = delayMs;
    }

    @Override
    public void run() {
        advertisingActivity.onAdvertiseSuccess(text, repeatEnabled, delayMs);
    }

}
