package com.evrabex.wiseconnect.commissioning;

import android.support.annotation.RequiresPermission;

import com.evrabex.wiseconnect.WiSeMeshDevice;
import com.evrabex.wiseconnect.ble.WiSeBulkPairService;
import com.evrabex.wiseconnect.utility.WiSeMeshStatus;

import java.util.ArrayList;

/**
 * Scanning returns a status and also reports through WiSeDeviceScanCallBack. A null callback
 * throws IllegalArgumentException. Each callback instance can drive only one scan at a time, and
 * the scan must be stopped with that same instance.
 */
public interface WiSeDeviceCommissioningInterface<T> {

	/**
	 * When use this method app will scan devices without a scan period
	 */
	@RequiresPermission(allOf = { "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION" })
	WiSeMeshStatus startWiseDeviceScan(WiSeDeviceScanCallBack wiseDeviceScanCallBack) throws IllegalArgumentException;

	/**
	 * @param scanPeriod scanning period in milliseconds
	 */
	@RequiresPermission(allOf = { "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION" })
	WiSeMeshStatus startWiseDeviceScan(WiSeDeviceScanCallBack wiseDeviceScanCallBack, int scanPeriod)
			throws IllegalArgumentException;

	/**
	 * It will fillter out duplicate packets sent from the same device
	 * UUID.Default it will be false.
	 * 
	 * @param enable
	 *            - boolean
	 */
	void setAvoidDuplicatePacket(boolean enable);

	/**
	 * To know status of the scanning
	 */
	boolean isScanning();

	/**
	 * Stops the scan started with this callback. An unknown callback returns an error status and
	 * also triggers its onFailure.
	 */
	@RequiresPermission(allOf = { "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION" })
	WiSeMeshStatus stopWiSeDeviceScanning(WiSeDeviceScanCallBack result) throws IllegalArgumentException;

	/**
	 * To pair a list of devices in bulk
	 */
	@RequiresPermission(allOf = { "android.permission.BLUETOOTH_ADMIN", "android.permission.ACCESS_FINE_LOCATION" })
	WiSeMeshStatus startBulkPairing(ArrayList<WiSeMeshDevice> listOfDevices,
			WiSeBulkPairService.WiSeBulkPairingCallback result) throws IllegalArgumentException;

}
