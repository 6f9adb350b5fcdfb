/*
 * Runs after the minimum advertising interval posted by
 * BeaconOperationAdvertiseCallback.onStartSuccess. It hands the advertiser the callback that
 * started the advertisement, stops advertising, and then subscribes for the device's operation
 * status with the caller's callback and scan timeout. The status subscription starts only after
 * the advertisement is stopped.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.le.AdvertiseCallback;

import com.evrabex.wiseconnect.utility.Logger;

class BeaconOperationAdvertiseTask implements Runnable {

    final AdvertiseCallback advertiseCallback;
    final  BeaconOperationAdvertiseCallback outer;

    BeaconOperationAdvertiseTask(BeaconOperationAdvertiseCallback outer, AdvertiseCallback callback) {
        this.outer=outer;
        this.advertiseCallback = callback;
    }

    @Override public void run() {

        Logger.v(outer.configurator.logTag3, "doBeaconOperation() : Advertisement Success.. " + "Subscribed for scanning... ");
        outer.configurator.advertiser.setStopAdvertiseCallback(advertiseCallback);

        // stop advertising.
        outer.configurator.advertiser.stopAdvertise();

        //subscribe also here...
        // start scanning
        outer.configurator.subscriberManager.subscribeOperationStatus(outer.device, outer.callback, outer.scanTimeout);
    }
}
