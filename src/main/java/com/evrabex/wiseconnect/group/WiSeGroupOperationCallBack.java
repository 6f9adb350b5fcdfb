package com.evrabex.wiseconnect.group;

import android.bluetooth.BluetoothDevice;

/**
 * This interface makes you notify about certain states and callbacks associated with the sdk group operations.
 */
public interface WiSeGroupOperationCallBack {
	/**
	 *  This API is called when we manage to perform the operations successfully.
	 * @param wiseGroup reference to the group on which operation was performed successfully
	 * @param operationCompletionTime Expected time taken by the group to perform the same operation.
	 */
    @Deprecated
	public void onSuccess(WiSeMeshGroup wiseGroup,long operationCompletionTime);

	/**
	 * This API is called to notify that the given operation failed to get completed
	 * @param wiseGroup reference to the group on which operation has failed 
	 * @param errorCode {@code Integer} Return integer, indicating the error occurred
	 */
    @Deprecated
	public void onFailure(WiSeMeshGroup wiseGroup,int errorCode);

	/**
	 * Callback provided to modify the bluetooth Advertisement search target to a particular {byte[]}
	 *  
	 * @param bluetoothDevice the bluetooth device currently being scanned
	 * 
	 * @param requestTime the request time associated, to get the same request as triggered.
	 * 
	 * @param requestFor Basis of request, for which the byte[] changes are requested.
	 * 
	 * @return {@code byte[]} denoting the advertisement data to be scanned pattern for the device attached.
	 */
	public byte[] gotDeviceToConnect(BluetoothDevice bluetoothDevice,long requestTime, int requestFor);
	
	
	
}
