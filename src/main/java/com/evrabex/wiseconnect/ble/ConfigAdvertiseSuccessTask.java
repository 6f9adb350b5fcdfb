/*
 * Runs after the minimum advertising interval posted by ConfigAdvertiseCallback.onStartSuccess. It
 * hands the advertiser the callback that started the configuration advertisement, stops
 * advertising, and subscribes for the device's configuration status. Unlike the operation variant,
 * the subscription always uses a fixed value of 200 rather than a caller-supplied timeout.
 */
package com.evrabex.wiseconnect.ble;

import android.bluetooth.le.AdvertiseCallback;

import com.evrabex.wiseconnect.utility.Logger;

class ConfigAdvertiseSuccessTask implements Runnable {

    final AdvertiseCallback advertiseCallback;
    final ConfigAdvertiseCallback outer;

    ConfigAdvertiseSuccessTask(ConfigAdvertiseCallback outer, AdvertiseCallback callback) {
        this.outer = outer;
        this.advertiseCallback = callback;
    }

    @Override public void run() {

        Logger.v(outer.configurator.logTag3, Thread.currentThread().getStackTrace()[1].getMethodName() + "() : Advertisement Success.. " + "Trying for the next one... ");
        outer.configurator.advertiser.setStopAdvertiseCallback(advertiseCallback);

        // stop advertising.
        outer.configurator.advertiser.stopAdvertise();

        //subscribe also here...

        // start scanning
        outer.configurator.subscriberManager.subscribeConfigurationStatus(outer.device, outer.callback, 200);
    }
}
