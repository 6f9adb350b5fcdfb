/*
 * Callback contract for advanced operation results: success reports either one result with its
 * mesh id or an array of results, and failure reports either a result or a WiSeMeshError.
 */
package com.evrabex.wiseconnect.scan.status;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.utility.WiSeMeshError;

/**
 * Call library call back.
 */
public interface WiSeAdvancedOperationCallback {
    void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult deviceAdvancedOperationResult, long meshId);
    void onOperationSuccess(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult[] bleDeviceResult);
    void onOperationFailed(WiSeMeshDevice wiSeMeshDevice, WiSeAdvancedOperationResult deviceAdvancedOperationResult, long meshId);
    void onOperationFailed(WiSeMeshDevice deviceAdvancedOperationResult, WiSeMeshError deviceError, long meshId);

    /**
     * Implementations receive each candidate Bluetooth device with its mesh id and signal strength
     * and return a byte array.
     */
    byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long meshId,int rssi);
}
