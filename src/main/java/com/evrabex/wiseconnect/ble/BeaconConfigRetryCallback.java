/*
 * Drives a five-packet beacon configuration from status callbacks. packetIndex starts at 1, and
 * each success schedules a BeaconConfigAdvertiseTask for the next packet; once packet 5 is
 * acknowledged, the caller gets a WiSeMeshBeacon built from the beacon data. Each failure
 * schedules a BeaconConfigRetryTask that re-advertises the same packet. Once retryCount reaches
 * StaticValues.MAX_RETRY_COUNT, the callback unsubscribes and reports error 555. Both task types
 * read packetIndex and retryCount from this object when they run, so these two fields hold the
 * progress of the whole configuration.
 */
package com.evrabex.wiseconnect.ble;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeBeaconData;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconConfigurationCallback;
import com.evrabex.wiseconnect.beacon.WiSeMeshBeacon;
import com.evrabex.wiseconnect.ble.packet.BeaconPacketHandler;
import com.evrabex.wiseconnect.utility.Logger;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

import java.util.Timer;

class BeaconConfigRetryCallback implements WiSeDeviceBeaconConfigurationCallback {

    final BeaconConfigurator configurator;
    final BeaconPacketHandler packetHandler;
    final WiSeBeaconData beaconData;
    final int configValue1;
    final int configValue2;
    final int configValue3;
    final WiSeDeviceBeaconConfigurationCallback callback;
    /**
     * Index of the packet being sent, set to 1 by the constructor and raised to at most 5 by
     * onSuccess.
     */
    int packetIndex = 0;
    /**
     * Failed attempts for the current packet; BeaconConfigRetryTask increments it after each
     * re-advertisement and onSuccess resets it to 0.
     */
    int retryCount = 0;



    BeaconConfigRetryCallback(BeaconConfigurator beaconConfigurator, BeaconPacketHandler beaconpacketHandler, WiSeBeaconData beaconData_, int configValue1_,int configValue2_,int configValue3_,
        WiSeDeviceBeaconConfigurationCallback configCallback) {
        this.configurator = beaconConfigurator;
        this.packetHandler = beaconpacketHandler;
        this.beaconData = beaconData_;
        this.configValue1 = configValue1_;
        this.configValue2=configValue2_;
        this.configValue3=configValue3_;
        this.callback = configCallback;
        this.packetIndex = 1;
        this.retryCount = 0;
    }


    @Override public void onSuccess(WiSeMeshDevice device, WiSeMeshBeacon beacon) {
        // if some more packet remining for configuring.. do it..

        retryCount = 0;

        Logger.i(configurator.logTag3,
            "doConfigureBeaconOperation() : Status received..Status received..Status received.." + "packet index ==> "
                + packetIndex);

        // Example: the status for packet 1 raises the index to 2 and advertises it after 120 ms;
        // the status for packet 5 fails this test and completes the configuration.
        if (packetIndex < 5) {
            packetIndex++;
            BeaconConfigAdvertiseTask task = new BeaconConfigAdvertiseTask(BeaconConfigRetryCallback.this);
            Timer timer = new Timer();
            timer.schedule(task, 120);
        } else {
            Logger.i(configurator.logTag3,
                "doConfigureBeaconOperation() : BEACON CONFIGURATION SUCCESS ||BEACON CONFIGURATION SUCCESS ||BEACON CONFIGURATION SUCCESS || packet index ==> " + packetIndex);

            WiSeMeshBeacon mesh=new WiSeMeshBeacon(beaconData);
            mesh.setPrefix(beaconData.getPrefix());
            if (callback != null) {
                callback.onSuccess(device,mesh);
            }
        }
    }

    @Override public void onFailure(WiSeMeshDevice device, WiSeBeaconData beaconData, WiSeMeshError error) {
        if (retryCount < StaticValues.MAX_RETRY_COUNT) {
            Logger.w(configurator.logTag3,
                "doConfigureBeaconOperation() : Operation failed..Operation failed..Operation failed.. " + "started retrying...started retrying...");

            Logger.d(configurator.logTag3,
                "doConfigureBeaconOperation() : Retrying information...retry count => " + retryCount + ": packet index ==> " + packetIndex
            );
            // The delay grows linearly: the first retry runs at once (0 ms), then 30 ms, then 60
            // ms, because the retry task increments retryCount only after it advertises.
            int retryDelay = 30 * retryCount;
            BeaconConfigRetryTask task = new BeaconConfigRetryTask(BeaconConfigRetryCallback.this);
            Timer timer = new Timer();
            timer.schedule(task, retryDelay);
        } else {
            Logger.e(configurator.logTag3,
                "doConfigureBeaconOperation() : Operation failed..Operation failed..Operation failed..");
            Logger.d(configurator.logTag3,
                "doConfigureBeaconOperation() : Retrying information...retry count => " + retryCount + ": packet index ==> " + packetIndex
            );
            // for timeout.
            configurator.removeSubscriber(device, BeaconConfigRetryCallback.this);
            WiSeMeshError err = new WiSeMeshError();
            err.setErrorCode(555);
            err.setErrorMessage("Device status scan time out.");

            if (callback != null) {
                // The caller receives the beacon data given at construction, because the parameter
                // of the same name shadows the field.
                callback.onFailure(device, this.beaconData, err);
            }
        }
    }
}
