package com.evrabex.wiseconnect.ota;

import android.bluetooth.BluetoothGatt;

/**
 * Receives the outcome of each characteristic write made while pushing OTA data to a device.
 */
public interface DeviceWriteCallback
{
	/**
	 * To notify if last data has been written successfully into the characteristic.
	 * @param bluetoothGatt		BluetoothGatt instance associated with the device, for writing data.
	 */
	void writeLastSuccess(BluetoothGatt bluetoothGatt);

	/**
	 * To notify if the data has been written successfully into the characteristic.
	 * @param address	The address for which data has been written
	 */
	void writeSuccess(byte[] address);

	/**
	 * To notify if the data has failed to write into the characteristic.
	 */
	void writeFailed();

	/**
	 * To notify if the data has failed to write into the characteristic with null BluetoothGattCharacteristic.
	 */
	void writeFailedForNullCharacter(BluetoothGatt bluetoothGatt);
}
