package com.galdara.boltahai.services;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.galdara.boltahai.reciever.DataUsageCalculatorService;
import com.galdara.boltahai.utils.DeviceUtils;

/**
 * Starts the free-data usage counter.
 */
public class DataUsageManager {

    /**
     * Starts DataUsageCalculatorService when the phone is on a mobile network. On any
     * other network, or none, it sets the service's stopped flag instead, so that traffic is not
     * counted.
     */
    public static void start(Context context) {
        // && short-circuits, so networkType is compared only when a network is available.
        if (DeviceUtils.isNetworkAvailable(context) && DeviceUtils.networkType == ConnectivityManager.TYPE_MOBILE) {
            // The flag is cleared before startService so the service does not begin stopped.
            DataUsageCalculatorService.stopped = false;
            context.startService(new Intent(context, DataUsageCalculatorService.class));
        } else {
            DataUsageCalculatorService.stopped = true;
        }
    }
}
