package com.evrabex.wiseconnect.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Handler;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconOperationCallback;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Advertiser callback which is used to perform beacon operations.
 */
class BeaconOperationAdvertiseCallback extends AdvertiseCallback {

    final BeaconConfigurator configurator;
    final WiSeMeshDevice device;
    final WiSeDeviceBeaconOperationCallback callback;
    /**
     * This is passed unchanged to subscribeOperationStatus once advertising stops.
     */
    final int scanTimeout;

    /**
     * Initializes advertise callback.
     *
     * @param centralBeaconHandler instance of the BeaconConfigurator.
     */
    BeaconOperationAdvertiseCallback(BeaconConfigurator centralBeaconHandler, WiSeMeshDevice device_,
        WiSeDeviceBeaconOperationCallback callback_, int scanTimeout_) {
        this.configurator = centralBeaconHandler;
        this.device = device_;
        this.callback = callback_;
        this.scanTimeout = scanTimeout_;
    }

    /**
     * After the minimum advertising interval, stops advertising and subscribes for the device status.
     */
    @Override public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        super.onStartSuccess(settingsInEffect);
        // The task is delayed by MIN_ADVERTISING_INTERVAL, so the device has had a chance to
        // receive the packet before the scan starts. The Handler needs a looper on the calling
        // thread.
        new Handler().postDelayed(new BeaconOperationAdvertiseTask(BeaconOperationAdvertiseCallback.this, BeaconOperationAdvertiseCallback.this),
            StaticValues.MIN_ADVERTISING_INTERVAL);
    }

    /**
     * A start failure stops the advertiser, which counts itself as advertising until stopped, and
     * goes to the operation callback, which retries and finally reports the failure.
     */
    @Override public void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        configurator.advertiser.setStopAdvertiseCallback(this);
        configurator.advertiser.stopAdvertise();
        callback.onFailure(device, null, new WiSeMeshError(errorCode, "Beacon operation advertisement could not be started."), scanTimeout);
    }


}
