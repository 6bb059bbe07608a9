package com.dalberix.ciloyalty;

/**
 * Success Action that hands the coverage code, ignorePurchase flag and ad digest captured at
 * construction to onAdvertiseSuccess.
 */
public class AdvertisingStartCallback implements Action {
    private AdvertisingActivity advertisingActivity;
    private String coverageCode;
    private boolean ignorePurchase;
    private int digest;

    public AdvertisingStartCallback(AdvertisingActivity advertisingActivity, String coverageCode,
                                                                        boolean ignorePurchase, int digest){
        this.advertisingActivity = advertisingActivity;
        this.coverageCode = coverageCode;
        this.ignorePurchase = ignorePurchase;
        this.digest = digest;
    }

    @Override
    public void run() {
        advertisingActivity.onAdvertiseSuccess(coverageCode, ignorePurchase, digest);
    }

}
