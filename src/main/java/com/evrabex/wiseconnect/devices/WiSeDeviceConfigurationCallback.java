package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * <p>
 * This interface is used to configure any device to the mesh network.
 * </p>
 */

public interface WiSeDeviceConfigurationCallback {


    /**
     * Gives the Bluetooth device found for the configuration step and expects back the bytes to
     * send to it.
     */
    byte[] gotDeviceToConnect(BluetoothDevice device, long position, int operationType);

    /**
     *This method is invoked if operation on device is completed successfully.
     * @param device The device on which the operation was performed
     * @param operation The operation performed.
     * @param timeStamp The time stamp at which operation was completed
     *
     */

    void onSuccess(WiSeMeshDevice device, int operation, long timeStamp);


    /**
     * This method is invoked if some error has occurred while performing operation with the device.
     * @param device The device on which the operation was performed
     * @param status The error status code.
     *
     */
    void onFailure(WiSeMeshDevice device, int status);

    /**
     * Delivers raw bytes received from a device during configuration, together with a position
     * value.
     */
    void onDataReceived(WiSeMeshDevice device, byte[] data, long position);
}
