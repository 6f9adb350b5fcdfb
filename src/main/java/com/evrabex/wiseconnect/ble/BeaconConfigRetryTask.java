/*
 * Re-advertises the retry callback's current packet with the current retry count passed to the
 * packet builder, then increments that count. The next onFailure therefore sees one more attempt
 * and waits 30 ms longer.
 */
package com.evrabex.wiseconnect.ble;

import java.util.TimerTask;

class BeaconConfigRetryTask extends TimerTask {

    BeaconConfigRetryCallback retryCallback = null;

    BeaconConfigRetryTask(BeaconConfigRetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {

        byte[] advertisingData =
            retryCallback.packetHandler.createBeaconConfigData2(retryCallback.beaconData, retryCallback.configValue1, retryCallback.packetIndex,
                retryCallback.configValue2,retryCallback.configValue3,retryCallback.retryCount);
        retryCallback.configurator.advertiser.startAdvertise(advertisingData);
        retryCallback.retryCount++;
    }
}
