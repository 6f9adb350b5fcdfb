package com.evrabex.wiseconnect.ble;

import android.content.Context;

/**
 * Resumes the background advertisement after an operation that gets no status scan:
 * removeSubscription sets the advertise interval and scheduleScan starts the advertisement,
 * through BleAdvertiseHelper.
 */
public class ScanSubscriptionHandler {

    /**
     * Sets the interval, in milliseconds, of the next background advertisement.
     */
    public static void removeSubscription(int interval) {
        // Call before scheduleScan so the next advertisement starts with this interval;
        // stopScanService follows the same order.
        BleAdvertiseHelper.setAdvertiseInterval(interval);
    }

    /**
     * Starts the background advertisement.
     */
    public static void scheduleScan(Context context) {
        BleAdvertiseHelper.startAdvertising(context);
    }
}
