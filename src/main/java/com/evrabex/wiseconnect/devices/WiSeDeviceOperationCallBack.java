package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * <p>
 * This interface is used to operate any device associated to the mesh network.
 * </p>
 */


@Deprecated
public interface WiSeDeviceOperationCallBack {


    /**
     * Function will be given the BluetoothDevice to connect to.
     *
     * @param device device to be connected
     * @return the bytes for the device
     */
    byte[] gotDeviceToConnect(BluetoothDevice device, long id, int publishOpcode);

    /**
     * Function will inform the application callback when specific operation(OPERATION_WRITE_ONLY) is performed successfully
     */

    @Deprecated
    void onSuccess(WiSeMeshDevice device, long timeStamp);

    /**
     * Function will inform the application callback when specific operation(OPERATION_WRITE_ONLY) has failed
     */
    @Deprecated
    void onFailure(WiSeMeshDevice device, int errorCode);


}
