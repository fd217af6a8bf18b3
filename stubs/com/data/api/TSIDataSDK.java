package com.data.api;

import android.app.Activity;

import com.lhcit.game.api.connector.ITeenRequest;

/**
 * Stand-in for TSIDataSDK (the TianCity minor-protection SDK, not served): its server decides rest time,
 * kick-off and curfew; here it only holds the listener those decisions would reach.
 */
public class TSIDataSDK {
    private static TSIDataSDK instance;
    public ITeenRequest callbackListener;

    public static synchronized TSIDataSDK getInstance(Activity activity) {
        if (instance == null) instance = new TSIDataSDK();
        return instance;
    }

    public void setCallbackListener(ITeenRequest listener) {
        callbackListener = listener;
    }
}
