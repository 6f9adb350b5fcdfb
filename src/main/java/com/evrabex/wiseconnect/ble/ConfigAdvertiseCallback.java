package com.evrabex.wiseconnect.ble;

import android.bluetooth.le.AdvertiseCallback;
import android.bluetooth.le.AdvertiseSettings;
import android.os.Handler;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.beacon.WiSeDeviceBeaconConfigurationCallback;
import com.evrabex.wiseconnect.utility.StaticValues;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Advertiser callback which is used to perform beacon configuration.
 */
class ConfigAdvertiseCallback extends AdvertiseCallback {

    final BeaconConfigurator configurator;
    final WiSeMeshDevice device;
    final WiSeDeviceBeaconConfigurationCallback callback;

    /**
     * Initializes advertise callback.
     *
     * @param centralBeaconHandler instance of the BeaconConfigurator.
     */
    ConfigAdvertiseCallback(BeaconConfigurator centralBeaconHandler, WiSeMeshDevice device_,
        WiSeDeviceBeaconConfigurationCallback callback_) {
        this.configurator = centralBeaconHandler;
        this.device = device_;
        this.callback = callback_;
    }

    /**
     * After the minimum advertising interval, stops advertising and subscribes for the device status.
     */
    @Override public void onStartSuccess(AdvertiseSettings settingsInEffect) {
        // The Handler is bound to the looper of the thread that delivers this callback. That
        // thread must have a looper, or the Handler constructor throws.
        super.onStartSuccess(settingsInEffect);
        // This object is passed both as the outer reference and as the AdvertiseCallback to stop.
        new Handler().postDelayed(new ConfigAdvertiseSuccessTask(ConfigAdvertiseCallback.this, ConfigAdvertiseCallback.this),
            StaticValues.MIN_ADVERTISING_INTERVAL);
    }

    /**
     * A start failure stops the advertiser, which counts itself as advertising until stopped, and
     * goes to the configuration callback, which retries and finally reports the failure.
     */
    @Override public void onStartFailure(int errorCode) {
        super.onStartFailure(errorCode);
        configurator.advertiser.setStopAdvertiseCallback(this);
        configurator.advertiser.stopAdvertise();
        callback.onFailure(device, null, new WiSeMeshError(errorCode, "Beacon configuration advertisement could not be started."));
    }
}
