package com.evrabex.wiseconnect.scan.routefinder;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/*
 * This will intimate the user about the route finding process
 * 
 */

public interface WiSeRouteFindingCallback {

    /**
     * This method will give information to user about successful route finding for the
     * device.
     *
     * @param device
     * @param responseData - Finding bytes.
     * @param timestamp
     */
    void onSuccess(WiSeMeshDevice device, byte[] responseData, long timestamp);

    /**
     * This method will give information to user about failed route finding for the
     * device.
     *
     * @param device
     * @param errorCode
     */
    void onFailure(WiSeMeshDevice device, int errorCode);

    /**
     * Notified with a Bluetooth device found to connect with.
     *
     * @param device    - device found.
     * @param timestamp - Timestamp to intimate latest time.
     * @param rssi      - signal strength of the device.
     */
    byte[] gotDeviceToConnect(BluetoothDevice device, long timestamp, int rssi);


}
