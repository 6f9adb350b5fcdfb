package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * This call back will notifies the status of Route finding in the Mesh network. 
 * 
 *
 */
public interface WiSeDeviceRouteFinderCallback {


    /**
     * function to trigger on success
     *
     * @param meshDevice
     *            to implement action based on this.
     * @param data
     *            incoming data in bytes[] format.
     * @param errorMesageTimeStamp
     *            time stamp of the message.
     */
    public void onSuccess(WiSeMeshDevice meshDevice, byte[] data, long errorMesageTimeStamp);
	/**
	 * Any failure results thwn this call back will give the error.
	 * @param meshDevice
	 * @param errorCode - error code of the failure
	 */
	public void onFailure(WiSeMeshDevice meshDevice, int errorCode);

    /**
     * This will call before actual process starts,which give the address of the device to be connected inorder to perform an operation
     *
     * @param bluetoothDevice
     *            to be connected
     * @param MessageObjectTimeStamp
     *            for messages.
     * @param tid
     *            transaction id.
     * @return data bytes
     */
    public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long MessageObjectTimeStamp, int tid);
	
}
