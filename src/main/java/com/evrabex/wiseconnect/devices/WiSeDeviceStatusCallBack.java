package com.evrabex.wiseconnect.devices;

import android.bluetooth.BluetoothDevice;

import com.evrabex.wiseconnect.WiSeMeshDevice;

/**
 * This call back will notifies the status read from a device in the Mesh network. 
 * 
 *
 */
public interface WiSeDeviceStatusCallBack {

	


    /**
     * function to trigger on success
     *
     * @param meshDevice
     *            - implements @{@link WiSeMeshDevice}.
     * @param data
     *            incoming data in bytes[] format.
     * @param readMessageTimeStamp
     *            time stamp of the read message.
     */
    public void onSuccess(WiSeMeshDevice meshDevice, byte[] data, long readMessageTimeStamp);
	/**
	 * Any failure results thwn this call back will give the error.
	 * @param meshDevice
	 * @param errorCode - error code of the failure
	 */
	public void onFailure(WiSeMeshDevice meshDevice, int errorCode);

    /**
     * This will call before actual process starts,which give the address of the device to be connected inorder to perform an operation
     *     @param bluetoothDevice
     *            to be connected.
     *     @param MessageObjectTimeStamp
     *            time stamp of the message.
     * @param tid
     *            transaction id.
     * @return data bytes
     */
    public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice, long MessageObjectTimeStamp, int tid);
	
}
