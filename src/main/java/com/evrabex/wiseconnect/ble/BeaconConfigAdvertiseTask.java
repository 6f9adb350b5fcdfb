/*
 * Builds the beacon configuration packet for the retry callback's current packet index and starts
 * advertising it. BeaconConfigRetryCallback schedules it on a timer after each acknowledged
 * packet, and it reads all its inputs from that callback's fields at run time.
 */
package com.evrabex.wiseconnect.ble;

import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.utility.Logger;

import java.util.TimerTask;

class BeaconConfigAdvertiseTask extends TimerTask {

    BeaconConfigRetryCallback retryCallback = null;

    BeaconConfigAdvertiseTask(BeaconConfigRetryCallback retryCallback) {
        this.retryCallback = retryCallback;
    }

    @Override
    public void run() {

        byte[] advertisingData =
            retryCallback.packetHandler.createBeaconConfigData3((WiSeBeaconData) retryCallback.beaconData, retryCallback.configValue1, retryCallback.packetIndex,
                retryCallback.configValue2, retryCallback.configValue3);
        retryCallback.configurator.scanState = -1;
        Logger.d(retryCallback.configurator.logTag3,
            "doConfigureBeaconOperation() : Advertising packet index ==> " + retryCallback.packetIndex);
        retryCallback.configurator.advertiser.startAdvertise(advertisingData);
    }
}
